package com.brisaro.common.platform.responses;

/**
 * Result of the balance call. The code field is decoded through GeneralResponseCode.
 */
public class UserBalanceResponse {

	public int code;
	public long chips, diamonds;
	public int feedfm_enabled, feedfm_privilege;
}

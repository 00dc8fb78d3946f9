package com.brisaro.common.platform.responses;

import java.util.List;

/**
 * <p/>
 *  The IQ price points response.
 * <p/>
 */
@SuppressWarnings("unused")
public class IQPricePointsResponse {
	/**
	 * Null until assigned, because neither constructor creates a list.
	 */
	public List<IQPricePointResponse> iQPricePointsResponse;
	public int code;

	public IQPricePointsResponse() {
	}

	public IQPricePointsResponse(final int code) {
		this.code = code;
	}
}

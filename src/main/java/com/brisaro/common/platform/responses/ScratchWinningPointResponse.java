/*
 * One amount with its description; ScratchResponse holds a list of them.
 */
package com.brisaro.common.platform.responses;

public class ScratchWinningPointResponse {

	public long amount;
	public String description;
}

package com.brisaro.common.platform.responses;

/**
 * Statistics common to all games; each game extends it with its own.
 */
public class StatisticsResponse {

	public long chips;
	public int level;
	/**
	 * From 0 to 1 within the level.
	 */
	public float progress;
}

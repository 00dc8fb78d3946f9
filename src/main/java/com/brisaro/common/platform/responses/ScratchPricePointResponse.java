package com.brisaro.common.platform.responses;

/**
 * The price in diamonds of a pack of scratch tickets.
 */
public class ScratchPricePointResponse {

	public long id, price;
	public int tickets;
}

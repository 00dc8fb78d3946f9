/*
 * Each constant carries an int id read through getId(); CRAZY_OFFER's id is 1.
 */
package com.brisaro.common.platform.responses.enumerations;

/**
 * Compared by id with CheckoutPricePointResponse.price_point_type.
 */
public enum PricePointType {
	CRAZY_OFFER(1);

	private final int id;

	PricePointType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}

/*
 * Plain mutable holder for one price point's numeric, text and price fields, with no code or
 * behaviour.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The IQpricePoint response
 * <p/>
 */
@SuppressWarnings("unused")
public class IQPricePointResponse {
	public int id, price_point_id, amount, game_id, game_sub_id, value, initial_value, users_choice, other_value,
					best_value, the_type, includes_bonus_value, includes_bonus_percentage;
	public String currency, description, mixed_price_point_id;
	/**
	 * price is a float, so decimal amounts are approximate.
	 */
	public float price;
}

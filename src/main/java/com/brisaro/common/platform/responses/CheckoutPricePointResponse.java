/*
 * A plain, mutable holder for one purchasable price point. The Amazon and Fortumo price point
 * types are stored in lists of this type.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;

public class CheckoutPricePointResponse {
	
	public int id, game_id, game_sub_id, price_point_id, price_point_type, users_choice, best_value, bonus_months_gold_membership, includes_bonus_percentage;
	/**
	 * Both prices are floats, so amounts are binary approximations.
	 */
	public float price, xprice;
	public long value, expires_in, amount, includes_bonus_value;
	public VirtualGoodType virtual_good_type; 
	public String description, mixed_price_point_id;
}

/*
 * Public fields for a gift: id, price, name, category id and category name.
 */
package com.brisaro.common.platform.responses;

public class VirtualGiftResponse {

	public long id, price;
	public int category_id;
	public String name, category_name;
}

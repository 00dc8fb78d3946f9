/*
 * A code and main_category_id alongside a list of VirtualGiftResponse entries.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class VirtualGiftsResponse {

	public int code;
	public int main_category_id;
	public List<VirtualGiftResponse> virtualGiftsResponse;
}

package com.brisaro.common.platform.responses;

import java.util.List;

public class YCoinsCheckoutPricePointsResponse {

	public int code;
	public List<CheckoutPricePointResponse> yCoinsCheckoutPricePointsResponse;

	/**
	 * CheckoutPricePointsResponse can be built only in this package, hence this wrapper.
	 */
	public CheckoutPricePointsResponse getCheckoutPricePointsResponse() {
		return new CheckoutPricePointsResponse(code, yCoinsCheckoutPricePointsResponse);
	}
}

/*
 * Holds a result code and a list of price points, and can rewrap them as a general
 * CheckoutPricePointsResponse. The nested enum decodes the integer code.
 */
package com.brisaro.common.platform.responses;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * The general responses to a Google checkout price points call.
 * <p/>
 */
@SuppressWarnings("unused")
public class GoogleCheckoutPricePointsResponse {
	public int code;
	public List<GoogleCheckoutPricePointResponse> googleCheckoutPricePointsResponse;
	/**
	 * Copies each element into a new ArrayList typed as the general price point and pairs it with
	 * the same code. An empty list gives an empty copy, and a null list throws
	 * NullPointerException in the loop. The copy is a new list, but the element objects are
	 * shared, not cloned.
	 */
	public CheckoutPricePointsResponse getCheckoutPricePointsResponse() {
		final ArrayList<CheckoutPricePointResponse> arrayList = new ArrayList<CheckoutPricePointResponse>();
		for (final GoogleCheckoutPricePointResponse googleCheckoutPricePointResponse : googleCheckoutPricePointsResponse) {
			arrayList.add(googleCheckoutPricePointResponse);
		}
		return new CheckoutPricePointsResponse(code, arrayList);
	}
	public enum GoogleCheckoutPricePointsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;

		/**
		 * For example, 102 gives AUTHENTICATION_FAILED and 202 gives UNRECOGNIZED.
		 */
		public static GoogleCheckoutPricePointsResponseCode valueOf(final int code) {
			final GoogleCheckoutPricePointsResponseCode googleCheckoutPricePointsResponseCode;
			switch (code) {
				case 200:
					googleCheckoutPricePointsResponseCode = SUCCESS;
					break;
				case 201:
					googleCheckoutPricePointsResponseCode = MISSING_FIELDS;
					break;
				case 102:
					googleCheckoutPricePointsResponseCode = AUTHENTICATION_FAILED;
					break;
				default:
					googleCheckoutPricePointsResponseCode = UNRECOGNIZED;
					break;
			}
			return googleCheckoutPricePointsResponseCode;
		}
	}
}

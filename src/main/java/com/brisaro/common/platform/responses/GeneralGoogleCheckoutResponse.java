/*
 * Carries a checkout result as a raw integer code plus two price-point objects, one bonus and one
 * purchased, all fixed at construction. The nested enum turns that integer into a named outcome.
 * Callers pass code to GeneralGoogleCheckoutResponseCode.valueOf and branch on the result.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The general responses to a Google checkout call.
 * <p/>
 */
@SuppressWarnings("unused")
public class GeneralGoogleCheckoutResponse {
	public final int code;
	/**
	 * The constructor stores whatever it is given, null included, and nothing here checks either
	 * price point.
	 */
	public final GoogleCheckoutPricePointResponse bonusGoogleCheckoutPricePoint, purchasedGoogleCheckoutPricePoint;
	public GeneralGoogleCheckoutResponse(final int code,
					final GoogleCheckoutPricePointResponse bonusGoogleCheckoutPricePoint,
					final GoogleCheckoutPricePointResponse purchasedGoogleCheckoutPricePoint) {
		this.code = code;
		this.bonusGoogleCheckoutPricePoint = bonusGoogleCheckoutPricePoint;
		this.purchasedGoogleCheckoutPricePoint = purchasedGoogleCheckoutPricePoint;
	}
	public enum GeneralGoogleCheckoutResponseCode {
		SUCCESS,
		MAIN_API_CALL_OBJECT_IS_NOT_FOUND,
		PURCHASE_STATE_CHANGED_HAS_ALREADY_PROCESSED, AUTHENTICATION_FAILED,
		MISSING_FIELDS, UNRECOGNIZED;

		/**
		 * Adds an int overload beside the enum's built-in valueOf(String). For example, 103 gives
		 * PURCHASE_STATE_CHANGED_HAS_ALREADY_PROCESSED.
		 */
		public static GeneralGoogleCheckoutResponseCode valueOf(final int code) {
			final GeneralGoogleCheckoutResponseCode generalGoogleCheckoutResponseCode;
			switch (code) {

				case 200:
					generalGoogleCheckoutResponseCode = SUCCESS;
					break;
				case 201:
					generalGoogleCheckoutResponseCode = MISSING_FIELDS;
					break;
				case 101:
					generalGoogleCheckoutResponseCode = MAIN_API_CALL_OBJECT_IS_NOT_FOUND;
					break;
				case 102:
					generalGoogleCheckoutResponseCode = AUTHENTICATION_FAILED;
					break;
				case 103:
					generalGoogleCheckoutResponseCode = PURCHASE_STATE_CHANGED_HAS_ALREADY_PROCESSED;
					break;
				// Any code not listed, such as 500 or a negative number, becomes UNRECOGNIZED
				// instead of throwing.
				default:
					generalGoogleCheckoutResponseCode = UNRECOGNIZED;
					break;
			}
			return generalGoogleCheckoutResponseCode;
		}
	}
}

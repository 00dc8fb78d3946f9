/*
 * Carries a checkout result as an integer code plus the purchased price point, both fixed at
 * construction. The nested enum maps that integer to a named outcome for callers to branch on.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The general responses to a Playphone checkout call.
 * <p/>
 */
@SuppressWarnings("unused")
public class GeneralPlayphoneCheckoutResponse {
	public final int code;
	/**
	 * There is only one price point here, with no bonus counterpart, and it is stored as given,
	 * null included.
	 */
	public final PlayphoneCheckoutPricePointResponse purchasedPlayphoneCheckoutPricePoint;
	public GeneralPlayphoneCheckoutResponse(final int code,
					final PlayphoneCheckoutPricePointResponse purchasedPlayphoneCheckoutPricePoint) {
		this.code = code;
		this.purchasedPlayphoneCheckoutPricePoint = purchasedPlayphoneCheckoutPricePoint;
	}
	public enum GeneralPlayphoneCheckoutResponseCode {
		SUCCESS,
		MAIN_API_CALL_OBJECT_IS_NOT_FOUND,
		VERIFICATION_IS_ALREADY_PROCESSED, VERIFICATION_FAILED,
		MISSING_FIELDS, UNRECOGNIZED;

		/**
		 * The int-to-enum lookup uses the same numbers as the other checkout responses, but 102
		 * and 103 mean verification failures here. For example, 102 gives VERIFICATION_FAILED.
		 */
		public static GeneralPlayphoneCheckoutResponseCode valueOf(final int code) {
			final GeneralPlayphoneCheckoutResponseCode generalCheckoutPlayphoneResponseCode;
			switch (code) {

				case 200:
					generalCheckoutPlayphoneResponseCode = SUCCESS;
					break;
				case 201:
					generalCheckoutPlayphoneResponseCode = MISSING_FIELDS;
					break;
				case 101:
					generalCheckoutPlayphoneResponseCode = MAIN_API_CALL_OBJECT_IS_NOT_FOUND;
					break;
				case 102:
					generalCheckoutPlayphoneResponseCode = VERIFICATION_FAILED;
					break;
				case 103:
					generalCheckoutPlayphoneResponseCode = VERIFICATION_IS_ALREADY_PROCESSED;
					break;
				// Unlisted codes fall back to UNRECOGNIZED, so callers never get null or an
				// exception.
				default:
					generalCheckoutPlayphoneResponseCode = UNRECOGNIZED;
					break;
			}
			return generalCheckoutPlayphoneResponseCode;
		}
	}
}

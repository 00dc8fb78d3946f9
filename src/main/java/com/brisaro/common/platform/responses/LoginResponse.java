/*
 * Carries a login or registration result as a code and an access code string, both fixed at
 * construction. The nested enum decodes the code into outcomes for credentials, duplicate
 * accounts, Facebook and Tango login, and Facebook upgrade failures.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The general login response.
 * <p/>
 */
@SuppressWarnings("unused")
public class LoginResponse {
	public final int code;
	/**
	 * The access code is stored as given. On a failing code it may be null or empty, and nothing
	 * here checks it.
	 */
	public final String access_code;
	public LoginResponse(final int code, final String access_code) {
		this.code = code;
		this.access_code = access_code;
	}
	public enum LoginResponseCode {
		SUCCESS, WRONG_PASSWORD, WRONG_USERNAME,
		USERNAME_EXISTS,
		EMAIL_EXISTS,
		UDID_IS_ALREADY_REGISTERED, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, FACEBOOK_LOGIN_CURRENTLY_UNAVAILABLE,
		FACEBOOK_UPGRADE_IS_ONLY_FOR_GUEST_AND_ABZORBA, FACEBOOK_UPGRADE_AUTHENTICATION_FAILED_ACCESS_CODE_NOT_EXISTS,
		FACEBOOK_UPGRADE_THIS_FACEBOOK_ACCOUNT_IS_ALREADY_ASSOCIATED_WITH_ANOTHER_ACCOUNT_IN_OUR_PLATFORM, TANGO_CORRUPTED_ACCESS_TOKEN, TANGO_LOGIN_FAILED_OUT_OF_VALID_TIME_RANGE,
		MISSING_FIELDS, UNRECOGNIZED;

		/**
		 * Codes 101 to 113 each map to a distinct failure, except 105, which has no case. For
		 * example, 111 gives the account-already-associated upgrade failure.
		 */
		public static LoginResponseCode valueOf(final int code) {
			final LoginResponseCode loginResponseCode;
			switch (code) {
				case 200:
					loginResponseCode = SUCCESS;
					break;
				case 201:
					loginResponseCode = MISSING_FIELDS;
					break;
				case 101:
					loginResponseCode = WRONG_PASSWORD;
					break;
				case 102:
					loginResponseCode = WRONG_USERNAME;
					break;
				case 103:
					loginResponseCode = USERNAME_EXISTS;
					break;
				case 104:
					loginResponseCode = EMAIL_EXISTS;
					break;
				// 105 is skipped between 104 and 106, so 105 reaches the default branch and
				// becomes UNRECOGNIZED.
				case 106:
					loginResponseCode = UDID_IS_ALREADY_REGISTERED;
					break;
				case 107:
					loginResponseCode = FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID;
					break;
				case 108:
					loginResponseCode = FACEBOOK_LOGIN_CURRENTLY_UNAVAILABLE;
					break;
				case 109:
					loginResponseCode = FACEBOOK_UPGRADE_IS_ONLY_FOR_GUEST_AND_ABZORBA;
					break;
				case 110:
					loginResponseCode = FACEBOOK_UPGRADE_AUTHENTICATION_FAILED_ACCESS_CODE_NOT_EXISTS;
					break;
				case 111:
					loginResponseCode = FACEBOOK_UPGRADE_THIS_FACEBOOK_ACCOUNT_IS_ALREADY_ASSOCIATED_WITH_ANOTHER_ACCOUNT_IN_OUR_PLATFORM;
					break;
				case 112:
					loginResponseCode = TANGO_CORRUPTED_ACCESS_TOKEN;
					break;
				case 113:
					loginResponseCode = TANGO_LOGIN_FAILED_OUT_OF_VALID_TIME_RANGE;
					break;
				// Any number without a case, such as 105 or 114, returns UNRECOGNIZED.
				default:
					loginResponseCode = UNRECOGNIZED;
					break;
			}
			return loginResponseCode;
		}
	}
}

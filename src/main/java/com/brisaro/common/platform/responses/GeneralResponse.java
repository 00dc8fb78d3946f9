/*
 * Holds a bare result code for calls that return no other data, plus a mutable bonus-chip count.
 * The nested enum translates the integer code into named outcomes. It covers authentication,
 * account, Facebook, ticket and server-side failures.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The general response.
 * <p/>
 */
@SuppressWarnings("unused")
public class GeneralResponse {
	/**
	 * Unlike code, this field is not final and starts at 0, so it stays 0 unless a caller assigns
	 * it after construction.
	 */
	public long secret_bonus_chips = 0;
	public final int code;
	public GeneralResponse(final int code) {
		this.code = code;
	}
	public enum GeneralResponseCode {
		SUCCESS, MISSING_FIELDS,
    AUTHENTICATION_FAILED,
		USER_NOT_ELIGIBLE_FOR_DAILY_BONUS,
		GENERAL_USER_NOT_FOUND,
		EMAIL_DOESNT_EXIST,
		THERE_IS_NOT_ANY_ANDROID_C2DM_REGISTRATION_WHILE_REGISTER_EDIT, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID,
    FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE,
		INVALID_USER_NAME, NOT_ENOUGH_DIAMONDS, TICKET_NOT_AVAILABLE,
		SERVER_ERROR,
		UNRECOGNIZED;

    public static GeneralResponseCode valueOf(final int code) {
      final GeneralResponseCode generalResponseCode;
      switch (code) {

        case 200:
          generalResponseCode = SUCCESS;
          break;
        case 201:
          generalResponseCode = MISSING_FIELDS;
          break;
        // 500 is the only mapped value outside the 1xx and 2xx ranges, and it maps to
        // SERVER_ERROR.
        case 500:
          generalResponseCode = SERVER_ERROR;
          break;
        // 204 maps to TICKET_NOT_AVAILABLE. 202 and 203 have no case, so they fall through to
        // UNRECOGNIZED.
        case 204:
          generalResponseCode = TICKET_NOT_AVAILABLE;
          break;
        case 101:
          generalResponseCode = GENERAL_USER_NOT_FOUND;
          break;
        case 102:
          generalResponseCode = AUTHENTICATION_FAILED;
          break;
        case 105:
          generalResponseCode = EMAIL_DOESNT_EXIST;
          break;
        case 106:
          generalResponseCode = THERE_IS_NOT_ANY_ANDROID_C2DM_REGISTRATION_WHILE_REGISTER_EDIT;
          break;
        case 107:
          generalResponseCode = FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID;
          break;
        case 108:
          generalResponseCode = FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE;
          break;
        case 109:
          generalResponseCode = INVALID_USER_NAME;
          break;
        case 110:
          generalResponseCode = NOT_ENOUGH_DIAMONDS;
          break;
        // Covers every number without a case, for example 103 or 104, returning UNRECOGNIZED.
        default:
          generalResponseCode = UNRECOGNIZED;
          break;
      }
      return generalResponseCode;
    }
	}
}

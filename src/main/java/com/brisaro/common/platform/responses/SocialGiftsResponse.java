/*
 * Holds a status code and a list of social gift entries as public mutable fields, with a nested
 * enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class SocialGiftsResponse {

    public int code;
    public List<SocialGiftResponse> socialGiftsResponse;

    public enum SocialGiftsResponseCode {
        SUCCESS, MISSING_FIELDS, GENERAL_USER_NOT_FOUND, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, UNRECOGNIZED;

        /**
         * Here 101 is GENERAL_USER_NOT_FOUND and 107 is FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID;
         * RankingResponseCode names the same 107 NOT_VALID_FACEBOOK_TOKEN. Unlisted codes, such as
         * 102, give UNRECOGNIZED.
         */
        public static SocialGiftsResponseCode valueOf(int code) {
            SocialGiftsResponseCode socialGiftsResponseCode;
            switch (code) {
                case 200:
                    socialGiftsResponseCode = SUCCESS;
                    break;
                case 201:
                    socialGiftsResponseCode = MISSING_FIELDS;
                    break;
                case 101:
                    socialGiftsResponseCode = GENERAL_USER_NOT_FOUND;
                    break;
                case 107:
                    socialGiftsResponseCode = FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID;
                    break;
                default:
                    socialGiftsResponseCode = UNRECOGNIZED;
            }

            return socialGiftsResponseCode;
        }
    }
}

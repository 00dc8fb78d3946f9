/*
 * Holds a status code and six int flags named is_..., all final and set in one constructor, with a
 * nested enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

public class SpyAccountsResponse {

    public final int code;
    /**
     * The flags are ints rather than booleans, and this class applies no rule to them, so any int
     * value is kept exactly as passed.
     */
    public final int is_abzorba;
    public final int is_facebook;
    public final int is_guest;
    public final int is_papaya;
    public final int is_tango;
    public final int is_new_user;

    public SpyAccountsResponse(int code, int is_abzorba, int is_facebook, int is_guest, int is_papaya, int is_tango, int is_new_user) {
        this.code = code;
        this.is_abzorba = is_abzorba;
        this.is_facebook = is_facebook;
        this.is_guest = is_guest;
        this.is_papaya = is_papaya;
        this.is_tango = is_tango;
        this.is_new_user = is_new_user;
    }

    public enum SpyAccountsResponseCode {
        SUCCESS, MISSING_FIELDS, UNRECOGNIZED;

        /**
         * Recognizes only 200 and 201. Even 102, which several other replies read as
         * AUTHENTICATION_FAILED, maps to UNRECOGNIZED here.
         */
        public static SpyAccountsResponseCode valueOf(int spyAccountsResponseCode) {
            SpyAccountsResponseCode spyAccountsResponseCodeEnum;

            switch (spyAccountsResponseCode) {
                case 200:
                    spyAccountsResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    spyAccountsResponseCodeEnum = MISSING_FIELDS;
                    break;
                default:
                    spyAccountsResponseCodeEnum = UNRECOGNIZED;
            }

            return spyAccountsResponseCodeEnum;
        }
    }
}

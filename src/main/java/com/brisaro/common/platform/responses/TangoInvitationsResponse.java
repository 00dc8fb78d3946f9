/*
 * Holds a status code and a list of TangoInvitationResponse entries as mutable fields, with a
 * nested enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class TangoInvitationsResponse {

    public int code;
    public List<TangoInvitationResponse> tangoInvitationsResponse;

    public enum TangoInvitationsResponseCode {

        SUCCESS, MISSING_FIELDS, MAIN_API_CALL_OBJECT_NOT_FOUND, AUTHENTICATION_FAILED, UNRECOGNIZED;

        /**
         * Here 101 is MAIN_API_CALL_OBJECT_NOT_FOUND, so the same number names a different failure
         * in different reply enums of this package. Any value other than 200, 201, 102 and 101
         * gives UNRECOGNIZED.
         */
        public static TangoInvitationsResponseCode valueOf(int tangoInvitationsResponseCode) {

            TangoInvitationsResponseCode tangoInvitationsResponseCodeEnum;

            switch (tangoInvitationsResponseCode) {
                case 200:
                    tangoInvitationsResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    tangoInvitationsResponseCodeEnum = MISSING_FIELDS;
                    break;
                case 102:
                    tangoInvitationsResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                case 101:
                    tangoInvitationsResponseCodeEnum = MAIN_API_CALL_OBJECT_NOT_FOUND;
                    break;
                default:
                    tangoInvitationsResponseCodeEnum = UNRECOGNIZED;
            }

            return tangoInvitationsResponseCodeEnum;
        }
    }
}

/*
 * Holds a status code and a list of TangoFriendResponse entries as mutable fields, with a nested
 * enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class TangoFriendsResponse {

    public int code;
    public List<TangoFriendResponse> tangoFriendsResponse;

    public enum TangoFriendsResponseCode {

        SUCCESS, MISSING_FIELDS, UNRECOGNIZED;

        /**
         * Only 200 and 201 are named. Any other number, including 102, returns UNRECOGNIZED.
         */
        public static TangoFriendsResponseCode valueOf(int tangoFriendsResponseCode) {

            TangoFriendsResponseCode tangoFriendsCodeEnum;

            switch (tangoFriendsResponseCode) {
                case 200:
                    tangoFriendsCodeEnum = SUCCESS;
                    break;
                case 201:
                    tangoFriendsCodeEnum = MISSING_FIELDS;
                    break;
                default:
                    tangoFriendsCodeEnum = UNRECOGNIZED;
            }

            return tangoFriendsCodeEnum;
        }
    }
}

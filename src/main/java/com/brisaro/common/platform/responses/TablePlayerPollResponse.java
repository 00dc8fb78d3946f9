/*
 * Wraps a single status code from a table player poll, fixed at construction and decoded through
 * the nested enum.
 */
package com.brisaro.common.platform.responses;

public class TablePlayerPollResponse {

    public final int code;

    public TablePlayerPollResponse(int code) {
        this.code = code;
    }

    public enum TablePlayerPollResponseCode {
        TABLE_PLAYER_FOUND, TABLE_PLAYER_NOT_FOUND, MISSING_FIELDS, UNRECOGNIZED;

        /**
         * Unlike the other replies, the positive result is 100, not 200. 100 gives
         * TABLE_PLAYER_FOUND, 101 gives TABLE_PLAYER_NOT_FOUND and 201 gives MISSING_FIELDS, while
         * 200 itself falls to UNRECOGNIZED.
         */
        public static TablePlayerPollResponseCode valueOf(int tablePlayerPollResponseCode) {

            TablePlayerPollResponseCode tablePlayerPollResponseCodeEnum;

            switch (tablePlayerPollResponseCode) {
                case 100:
                    tablePlayerPollResponseCodeEnum = TABLE_PLAYER_FOUND;
                    break;
                case 101:
                    tablePlayerPollResponseCodeEnum = TABLE_PLAYER_NOT_FOUND;
                    break;
                case 201:
                    tablePlayerPollResponseCodeEnum = MISSING_FIELDS;
                    break;
                default:
                    tablePlayerPollResponseCodeEnum = UNRECOGNIZED;
            }

            return tablePlayerPollResponseCodeEnum;
        }
    }
}

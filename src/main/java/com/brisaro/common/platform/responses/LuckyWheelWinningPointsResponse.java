/*
 * Holds a lucky wheel reply as public mutable fields: a raw int status code, a list of integer
 * bulk bonuses and a list of winning point entries, with a nested enum that turns the code into a
 * named outcome.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class LuckyWheelWinningPointsResponse {

    /**
     * Raw status code; read it through LuckyWheelWinningPointsResponseCode.valueOf rather than
     * comparing numbers inline.
     */
    public int code;

    public List<Integer> bulkBonus;

    public List<LuckyWheelWinningPointResponse> luckyWheelWinningPointsResponse;

    public enum LuckyWheelWinningPointsResponseCode {
        SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, UNRECOGNIZED;

        /**
         * This int overload sits beside the enum's built-in valueOf(String). 200, 201 and 102 map
         * to named codes, and any other number, such as 500, falls to UNRECOGNIZED instead of
         * throwing.
         */
        public static LuckyWheelWinningPointsResponseCode valueOf(int code) {
            LuckyWheelWinningPointsResponseCode luckyWheelWinningPointsResponseCode;
            switch (code) {
                case 200:
                    luckyWheelWinningPointsResponseCode = SUCCESS;
                    break;
                case 201:
                    luckyWheelWinningPointsResponseCode = MISSING_FIELDS;
                    break;
                case 102:
                    luckyWheelWinningPointsResponseCode = AUTHENTICATION_FAILED;
                    break;
                default:
                    luckyWheelWinningPointsResponseCode = UNRECOGNIZED;
            }

            return luckyWheelWinningPointsResponseCode;
        }
    }

}

/*
 * Wraps a status code and a list of PayPal price point entries in one immutable reply, with a
 * nested enum that turns the code into a named outcome.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class PaypalPricePointsResponse {

    public final int code;
    /**
     * The reference is final, but the constructor stores the caller's list as passed, so the
     * list's contents can still change.
     */
    public final List<PaypalPricePointResponse> paypalPricePointsResponse;

    public PaypalPricePointsResponse(int code, List<PaypalPricePointResponse> paypalPricePointsResponse) {
        this.code = code;
        this.paypalPricePointsResponse = paypalPricePointsResponse;
    }

    public enum PaypalPricePointsResponseCode {
        SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;

        /**
         * Uses the same numbers as the playphone price point reply: 200 is SUCCESS, 102 is
         * AUTHENTICATION_FAILED, 201 is MISSING_FIELDS, and anything else is UNRECOGNIZED.
         */
        public static PaypalPricePointsResponseCode valueOf(int paypalPricePointsResponseCode) {
            PaypalPricePointsResponseCode paypalPricePointsResponseCodeEnum;

            switch (paypalPricePointsResponseCode) {
                case 200:
                    paypalPricePointsResponseCodeEnum = SUCCESS;
                    break;
                case 102:
                    paypalPricePointsResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                case 201:
                    paypalPricePointsResponseCodeEnum = MISSING_FIELDS;
                    break;
                default:
                    paypalPricePointsResponseCodeEnum = UNRECOGNIZED;
            }

            return paypalPricePointsResponseCodeEnum;
        }
    }

}

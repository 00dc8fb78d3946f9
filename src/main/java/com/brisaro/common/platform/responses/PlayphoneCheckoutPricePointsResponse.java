/*
 * Holds a code and a list of playphone price points as mutable fields.
 * getCheckoutPricePointsResponse converts them into the base CheckoutPricePointsResponse so
 * callers can work with that type. A nested enum decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.ArrayList;
import java.util.List;

public class PlayphoneCheckoutPricePointsResponse {

    public int code;
    public List<PlayphoneCheckoutPricePointResponse> playphoneCheckoutPricePointsResponse;

    public CheckoutPricePointsResponse getCheckoutPricePointsResponse() {

        // A new list is built because, under Java generics, a List of the subclass is not a List
        // of CheckoutPricePointResponse. The elements themselves are shared references, not
        // copies. An empty source list gives an empty result, and a null one throws
        // NullPointerException in the loop.
        List<CheckoutPricePointResponse> checkoutPricePointsResponse = new ArrayList<CheckoutPricePointResponse>();
        for (CheckoutPricePointResponse checkoutPricePointResponse : playphoneCheckoutPricePointsResponse) {
            checkoutPricePointsResponse.add(checkoutPricePointResponse);
        }

        // The int code is passed through unchanged into the new reply.
        return new CheckoutPricePointsResponse(code, checkoutPricePointsResponse);
    }

    public enum PlayphoneCheckoutPricePointsResponseCode {
        SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;

        public static PlayphoneCheckoutPricePointsResponseCode valueOf(int playphoneCheckoutPricePointsResponseCode) {
            PlayphoneCheckoutPricePointsResponseCode playphoneCheckoutPricePointsResponseCodeEnum;

            switch (playphoneCheckoutPricePointsResponseCode) {
                case 200:
                    playphoneCheckoutPricePointsResponseCodeEnum = SUCCESS;
                    break;
                case 102:
                    playphoneCheckoutPricePointsResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                case 201:
                    playphoneCheckoutPricePointsResponseCodeEnum = MISSING_FIELDS;
                    break;
                default:
                    playphoneCheckoutPricePointsResponseCodeEnum = UNRECOGNIZED;
            }

            return playphoneCheckoutPricePointsResponseCodeEnum;
        }
    }
}

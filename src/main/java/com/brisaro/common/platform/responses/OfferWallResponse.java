/*
 * Holds one immutable offer wall entry: a code plus the virtual good type and the quantity it
 * grants. A nested enum decodes the status code.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;

public class OfferWallResponse {

    public final int code;
    public final VirtualGoodType virtual_good_type;
    public final long quantity;

    public OfferWallResponse(int code, VirtualGoodType virtual_good_type, long quantity) {
        this.code = code;
        this.virtual_good_type = virtual_good_type;
        this.quantity = quantity;
    }


    public enum OfferWallResponseCode {
        SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, UNRECOGNIZED;

        /**
         * Maps 200, 201 and 102 to named outcomes. Any other int, for example 404, gives
         * UNRECOGNIZED, so callers can switch on the result without handling an exception.
         */
        public static OfferWallResponseCode valueOf(int offerWallResponseCode) {
            OfferWallResponseCode offerWallResponseCodeEnum;

            switch (offerWallResponseCode) {
                case 200:
                    offerWallResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    offerWallResponseCodeEnum = MISSING_FIELDS;
                    break;
                case 102:
                    offerWallResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                default:
                    offerWallResponseCodeEnum = UNRECOGNIZED;
            }

            return offerWallResponseCodeEnum;
        }
    }

}

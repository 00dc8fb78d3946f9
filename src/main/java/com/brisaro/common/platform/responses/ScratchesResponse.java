/*
 * Holds a scratch reply as mutable fields: a status code, one scratch price point and a list of
 * scratch entries, with a nested enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class ScratchesResponse {

    public int code;
    public ScratchPricePointResponse scratchPricePointResponse;
    public List<ScratchResponse> scratchesResponse;

    public enum ScratchesResponseCode {
        SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, NOT_ENOUGH_DIAMONDS, UNRECOGNIZED;

        /**
         * Adds 203 as NOT_ENOUGH_DIAMONDS to the usual 200, 201 and 102. Any other number becomes
         * UNRECOGNIZED rather than throwing.
         */
        public static ScratchesResponseCode valueOf(int code) {
            ScratchesResponseCode scratchesResponseCode;
            switch (code) {
                case 200:
                    scratchesResponseCode = SUCCESS;
                    break;
                case 201:
                    scratchesResponseCode = MISSING_FIELDS;
                    break;
                case 102:
                    scratchesResponseCode = AUTHENTICATION_FAILED;
                    break;
                case 203:
                    scratchesResponseCode = NOT_ENOUGH_DIAMONDS;
                    break;
                default:
                    scratchesResponseCode = UNRECOGNIZED;
            }

            return scratchesResponseCode;
        }
    }

}

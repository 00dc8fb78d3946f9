/*
 * Describes one popup item as public mutable fields: expiry, pending claim count, reward amount,
 * schedule id and the enums that classify it, with a nested enum that decodes the status code.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.PopupItemCategory;
import com.brisaro.common.platform.responses.enumerations.PopupItemThirdParty;
import com.brisaro.common.platform.responses.enumerations.PopupItemType;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;

public class PopupItemResponse {
    public int code;
    public long expiresInMillis;// in milliseconds
    public int pendingClaims;
    public int rewardAmount;
    public long scheduleId;
    public VirtualGoodType virtualGoodType;
    public PopupItemType popupItemType;
    public PopupItemCategory category;
    public PopupItemThirdParty thirdParty;

    public enum PopupItemResponseResponseCode {
        SUCCESS, NO_ITEMS;

        /**
         * Only 200 yields SUCCESS. 404 and every other code, for example 500, yield NO_ITEMS, so a
         * failed or unknown reply is treated exactly like an empty one, and this enum has no
         * UNRECOGNIZED value.
         */
        public static PopupItemResponseResponseCode valueOf(int code) {
            PopupItemResponseResponseCode priceResponse;
            switch (code) {
                case 404:
                    priceResponse = NO_ITEMS;
                    break;
                case 200:
                    priceResponse = SUCCESS;
                    break;
                default:// same thing as no items
                    priceResponse = NO_ITEMS;
                    break;
            }
            return priceResponse;
        }
    }
}

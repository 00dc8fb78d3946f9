/*
 * Pairs a raw status code with the list of themes returned.
 */
package com.brisaro.slots.responses;

import java.util.List;

public class ThemesResponse {
    public final int code;
    public final List<ThemeResponse> themesResponse;

    public ThemesResponse(int code, List<ThemeResponse> themesResponse) {
        this.code = code;
        // The list is stored by reference.
        this.themesResponse = themesResponse;
    }

    public enum ThemesResponseCode {
        SUCCESS, MISSING_FIELDS, UNRECOGNIZED;

        /**
         * Only 200 and 201 are known; any other int, such as 500, yields UNRECOGNIZED.
         */
        public static ThemesResponseCode valueOf(int code) {
            switch (code) {
                case 200:
                    return SUCCESS;
                case 201:
                    return MISSING_FIELDS;
                default:
                    return UNRECOGNIZED;
            }
        }
    }
}

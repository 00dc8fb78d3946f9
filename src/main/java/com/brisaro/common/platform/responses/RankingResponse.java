/*
 * Holds a ranking reply as immutable fields: a status code, a total ranking count and the list of
 * user profiles returned, with a nested enum that decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class RankingResponse {

    public final int code;
    /**
     * total_rankings is stored separately from the list, and nothing here ties it to
     * generalUserProfilesResponse.size().
     */
    public final int total_rankings;
    public final List<GeneralUserProfileResponse> generalUserProfilesResponse;


    public RankingResponse(int code, int total_rankings, List<GeneralUserProfileResponse> generalUserProfilesResponse) {
        this.code = code;
        this.total_rankings = total_rankings;
        this.generalUserProfilesResponse = generalUserProfilesResponse;
    }


    public enum RankingResponseCode {
        SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, NOT_VALID_FACEBOOK_TOKEN, UNRECOGNIZED;

        /**
         * Besides 200, 201 and 102, code 107 maps to NOT_VALID_FACEBOOK_TOKEN. Anything else, such
         * as 101, is UNRECOGNIZED.
         */
        public static RankingResponseCode valueOf(int rankingResponseCode) {

            RankingResponseCode rankingResponseCodeEnum;
            switch (rankingResponseCode) {
                case 200:
                    rankingResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    rankingResponseCodeEnum = MISSING_FIELDS;
                    break;
                case 102:
                    rankingResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                case 107:
                    rankingResponseCodeEnum = NOT_VALID_FACEBOOK_TOKEN;
                    break;
                default:
                    rankingResponseCodeEnum = UNRECOGNIZED;
            }

            return rankingResponseCodeEnum;
        }
    }

}

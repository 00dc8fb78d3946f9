/*
 * Carries the main account and configuration reply in one flat object of public mutable fields:
 * balances and level, links, reward amounts, feature switches, timers, purchase offers, counters
 * and nested lists. Nothing here validates or computes anything. The numeric code field says which
 * outcome the reply reports and is decoded by the nested MainResponseCode enum.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.CrossAdResponse;
import com.brisaro.common.platform.responses.enumerations.InviteFriendsFacebookStatus;
import com.brisaro.common.platform.responses.enumerations.OnOrOffStatus;

import java.util.List;

public class MainResponse {

    /**
     * Raw status code; decode it with MainResponseCode.valueOf, where 200 is SUCCESS and 204 is
     * BANNED_USER.
     */
    public int code;
    public long general_uid;
    public long diamonds;
    public long chips;
    public long leaderboardPoints;
    public int level;
    public String name;
    public String facebook_page_url;
    public String game_download_url;
    public String game_landing_url;
    public String game_market_url;
    public String more_games_url;
    public String facebook_page_id;
    public String terms_url;
    public String privacy_url;
    public String feedback_email;
    public int reward_chips_facebook_page_like;
    public long reward_chips_facebook_upgrade;
    public int reward_chips_invite_friend;
    public int reward_chips_operator_invite_friend;
    public int update_version;
    public int pic_version;
    public int facebook_install_reward;
    /**
     * Feature switches use OnOrOffStatus, except invite_friends_facebook_status, which uses
     * InviteFriendsFacebookStatus instead.
     */
    public OnOrOffStatus ads_status;
    public InviteFriendsFacebookStatus invite_friends_facebook_status;
    public OnOrOffStatus invite_friends_status;
    public OnOrOffStatus winchips_status;
    public OnOrOffStatus build_your_avatar_status;
    public OnOrOffStatus hourly_bonus_status;
    public OnOrOffStatus offerwalls_status;
    public List<OfferWallResponse> offerWallsResponse;
    public OnOrOffStatus low_end_device;
    public int user_type_int;
    public long hourly_bonus_row_claims;
    public long hourly_bonus_next_global_time;
    public long invite_facebook_friends_interval;
    public long daily_bonus_next_global_time;
    public long gift_friends_interval;
    public long offline_instant_offer_interval;
    /**
     * Offline instant offers take four fields: chips and diamonds, each held once as an
     * AmazonCheckoutPricePointResponse and once as a GoogleCheckoutPricePointResponse, so a reader
     * must pick the field of the matching type. instant_offer_amazon and instant_offer_google
     * below follow the same pairing.
     */
    public AmazonCheckoutPricePointResponse offline_instant_offer_chips_amazon;
    public GoogleCheckoutPricePointResponse offline_instant_offer_chips_google;
    public AmazonCheckoutPricePointResponse offline_instant_offer_diamonds_amazon;
    public GoogleCheckoutPricePointResponse offline_instant_offer_diamonds_google;
    public List<ReleasedAppResponse> releasedAppsResponse;
    public AmazonCheckoutPricePointResponse instant_offer_amazon;
    public GoogleCheckoutPricePointResponse instant_offer_google;
    public int new_private_messages;
    public int new_notifications;
    public int new_friend_requests;
    public long lucky_wheel_max_win;
    public long lucky_wheel_cost_for_spinning;
    public int lucky_wheel_balance;
    public long my_timestamp;
    public List<MenuOptionResponse> menuOptionsResponse;
    public long scratch_max_win;
    public int scratch_balance;
    public int weekly_draw_prize;
    public String access_code;
    public String popup_text;
    public int show_popup;

    public String tango_banner_url_invite_friends;
    public String tango_banner_url_social_gifts;
    public String tango_banner_url_challenge;
    public List<GameServerResponse> gameServersResponse;
    public long social_gifts_counter;
    /**
     * From here down, several on/off settings are plain ints rather than OnOrOffStatus, such as
     * eligible_for_interstitial, cross_ads_enabled, gold_member and breadcrumbs_enabled. Their
     * meaning therefore rests on the numeric values the sender uses.
     */
    public int eligible_for_interstitial;
    public long banExpiresInMillis;
    public CrossAdResponse crossAdResponse;
    public int cross_ads_enabled;
    public SeasonalResourcesResponse seasonalResourcesResponse;
    public int gold_member;
    public int interstitial_id;
    public int breadcrumbs_enabled;
    public List<InvitationAcceptedResponse> invitationsAcceptedResponse;
    public AccessoryTypesResponse accessoryTypesResponse;
    public IQPricePointResponse iQPricePointResponse;
    public int test_fb_user;

    public int feedfm_privilege;

    public int feedfm_enabled;

    /**
     * progress is the only float field; every other number in this class is an int or a long.
     */
    public float progress;

    public int vip_level;

    public long vip_reward;

    public enum MainResponseCode {
        SUCCESS, MISSING_FIELDS, GENERAL_USER_NOT_FOUND, BANNED_USER, UNRECOGNIZED;

        /**
         * This int overload sits beside the built-in valueOf(String). 200, 201, 101 and 204 map to
         * named codes, and any other value, for example 102, yields UNRECOGNIZED instead of an
         * exception. Here 101 means GENERAL_USER_NOT_FOUND, while other reply enums in this
         * package give 101 a different meaning, so each code must be decoded by the enum of its
         * own reply.
         */
        public static MainResponseCode valueOf(int mainResponseCode) {
            MainResponseCode mainResponseCodeEnum;

            switch (mainResponseCode) {
                case 200:
                    mainResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    mainResponseCodeEnum = MISSING_FIELDS;
                    break;
                case 101:
                    mainResponseCodeEnum = GENERAL_USER_NOT_FOUND;
                    break;
                case 204:
                    mainResponseCodeEnum = BANNED_USER;
                    break;
                default:
                    mainResponseCodeEnum = UNRECOGNIZED;
            }

            return mainResponseCodeEnum;
        }
    }
}

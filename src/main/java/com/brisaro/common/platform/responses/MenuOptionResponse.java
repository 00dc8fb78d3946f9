/*
 * Describes one menu entry as an immutable triple of id, position and text, and maps numeric menu
 * ids to MenuOptionResponseEnum values through fromId. fromId is a stateless lookup, and unknown
 * ids come back as IGNORE rather than failing.
 */
package com.brisaro.common.platform.responses;

public class MenuOptionResponse {

    /**
     * All three fields are final and set only in the constructor, so an instance cannot change
     * after it is created.
     */
    public final int option_id;
    public final int index;
    public final String description;

    public MenuOptionResponse(int option_id, int index, String description) {
        this.option_id = option_id;
        this.index = index;
        this.description = description;
    }

    public enum MenuOptionResponseEnum {
        IGNORE, CROSS_ADS, BUILD_AVATAR, LUCKY_WHEEL, TANGO, SCRATCH,
        POKER_PLAY_TEXAS, POKER_PLAY_OMAHA, POKER_EXPLORE_TABLES, POKER_PLAY_SIT_N_GO_TOURNAMENT,
        ROULETTE_PLAY_EUROPEAN, ROULETTE_EXPLORE_TABLES, ROULETTE_EXPLORE_STRATEGIES,
        SLOTS_PLAY, BACCARAT_PLAY, BACCARAT_EXPLORE_TABLES, BLACKJACK_PLAY_LIVE, BLACKJACK_PLAY_TOURNAMENT, BLACKJACK_EXPLORE_TABLES;

        /**
         * The hundreds digit of an id matches the game prefix in the enum names: 1xx poker, 2xx
         * roulette, 3xx slots, 8xx baccarat and 9xx blackjack. The endings 10, 11 and 12 mean
         * LUCKY_WHEEL, TANGO and SCRATCH under any of those five prefixes, so 310 and 910 both
         * give LUCKY_WHEEL. Ending 13 is not shared: 113 is the poker sit and go tournament and
         * 213 is the roulette strategies.
         */
        public static MenuOptionResponseEnum fromId(int id) {
            MenuOptionResponseEnum responseEnum;
            switch (id) {
                case 112:
                case 212:
                case 312:
                case 812:
                case 912: {
                    responseEnum = SCRATCH;
                    break;
                }
                case 101: {
                    responseEnum = POKER_PLAY_TEXAS;
                    break;
                }
                case 102: {
                    responseEnum = POKER_PLAY_OMAHA;
                    break;
                }
                case 113: {
                    responseEnum = POKER_PLAY_SIT_N_GO_TOURNAMENT;
                    break;
                }
                case 201: {
                    responseEnum = ROULETTE_PLAY_EUROPEAN;
                    break;
                }
                case 301: {
                    responseEnum = SLOTS_PLAY;
                    break;
                }
                case 801: {
                    responseEnum = BACCARAT_PLAY;
                    break;
                }
                case 901: {
                    responseEnum = BLACKJACK_PLAY_LIVE;
                    break;
                }
                case 902: {
                    responseEnum = BLACKJACK_PLAY_TOURNAMENT;
                    break;
                }
                case 104: {
                    responseEnum = POKER_EXPLORE_TABLES;
                    break;
                }
                case 204: {
                    responseEnum = ROULETTE_EXPLORE_TABLES;
                    break;
                }
                case 804: {
                    responseEnum = BACCARAT_EXPLORE_TABLES;
                    break;
                }
                case 908: {
                    responseEnum = BLACKJACK_EXPLORE_TABLES;
                    break;
                }
                case 111:
                case 211:
                case 311:
                case 811:
                case 911: {
                    responseEnum = TANGO;
                    break;
                }
                case 110:
                case 210:
                case 310:
                case 810:
                case 910: {
                    responseEnum = LUCKY_WHEEL;
                    break;
                }
                case 213: {
                    responseEnum = ROULETTE_EXPLORE_STRATEGIES;
                    break;
                }
                // Every id not listed, such as 410 or 103, lands here as IGNORE. A new menu id
                // therefore needs its own case, or it is ignored without any error.
                default: {
                    responseEnum = IGNORE;
                }

            }
            return responseEnum;
        }
    }

}

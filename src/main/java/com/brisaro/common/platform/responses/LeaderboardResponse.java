/*
 * Holds a leaderboard result: a code, the total count, the user's rank and points, start and end
 * values, and lists of entries and prizes. Fields are public and mutable, and the nested enum
 * decodes the code.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.LeaderboardEntry;
import com.brisaro.common.platform.responses.enumerations.LeaderboardPrize;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 *  The Leaderboard response
 * <p/>
 */
@SuppressWarnings("unused")
public class LeaderboardResponse {
        /**
         * With no constructor, these ints start at 0. A rank of 0 can therefore mean not set.
         */
        public int code,total,userRank,userPoints;
        /**
         * Start and end are stored as longs, not Date objects. Their unit is not fixed by this
         * class.
         */
        public long currentLeaderboardStarted;
        public long currentLeaderboardEnds;
        /**
         * Both lists start empty, not null. Callers can add to them directly, and they are never
         * null unless reassigned.
         */
        public List<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
        public List<LeaderboardPrize> prizes = new ArrayList<LeaderboardPrize>();

        public enum LeaderboardResponseCode {
            SUCCESS, MISSING_FIELDS,
            AUTHENTICATION_FAILED,
            UNRECOGNIZED;

            /**
             * For example, 102 gives AUTHENTICATION_FAILED and 500 gives UNRECOGNIZED.
             */
            public static LeaderboardResponseCode valueOf(final int code) {
                final LeaderboardResponseCode leaderboardResponseCode;
                switch (code) {
                    case 200:
                        leaderboardResponseCode = SUCCESS;
                        break;
                    case 201:
                        leaderboardResponseCode = MISSING_FIELDS;
                        break;
                    case 102:
                        leaderboardResponseCode = AUTHENTICATION_FAILED;
                        break;
                    default:
                        leaderboardResponseCode = UNRECOGNIZED;
                        break;
                }
                return leaderboardResponseCode;
            }
        }
}

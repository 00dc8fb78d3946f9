package com.brisaro.common.platform.responses.enumerations;

import com.brisaro.common.platform.responses.GeneralUserLightResponse;

/**
 * One player's place in a weekly leaderboard.
 */
public class LeaderboardEntry {
	public int rank;
	public long points;
	public GeneralUserLightResponse generalUserLightResponse;
}

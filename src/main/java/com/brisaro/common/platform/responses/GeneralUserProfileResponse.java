/*
 * Groups a user's light account data, statistics and relationship statuses into one mutable
 * profile. It has no constructor, so callers fill its public fields directly. The nested enum
 * decodes the result code.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.FavoriteStatus;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import com.brisaro.common.platform.responses.enumerations.GoldMemberStatus;
import com.brisaro.common.platform.responses.enumerations.OnlineOfflineStatus;

/**
 * <p/>
 * The general User Profile response
 * <p/>
 */
@SuppressWarnings("unused")
public class GeneralUserProfileResponse {
	/**
	 * All fields start at Java defaults: false, 0 or null. They stay that way until a caller
	 * assigns them.
	 */
	public boolean checked;
	public int code, blocked;
	/**
	 * The nested light response and the statistics object are plain references and may be null.
	 */
	public GeneralUserLightResponse generalUserLightResponse;
	public OnlineOfflineStatus onlineOfflineStatus;
	public GoldMemberStatus gold_member_status;
	public FavoriteStatus favorite_status;
	public FriendshipStatus friendship_status;
	public StatisticsResponse statisticsResponse;

	public enum GeneralUserProfileResponseCode {
		SUCCESS, NO_STATISTICS, MISSING_FIELDS, UNRECOGNIZED;

		public static GeneralUserProfileResponseCode valueOf(final int code) {
			final GeneralUserProfileResponseCode generalUserProfileResponseCode;
			switch (code) {
				case 200:
					generalUserProfileResponseCode = SUCCESS;
					break;
				case 201:
					generalUserProfileResponseCode = MISSING_FIELDS;
					break;
				// 101 maps to NO_STATISTICS. In that case statisticsResponse may not have been
				// filled.
				case 101:
					generalUserProfileResponseCode = NO_STATISTICS;
					break;
				default:
					generalUserProfileResponseCode = UNRECOGNIZED;
					break;
			}
			return generalUserProfileResponseCode;
		}
	}
}

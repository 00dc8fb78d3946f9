/*
 * Holds the outcome of an hourly bonus request: a code, the bonus value, the next global time, the
 * claims in a row and a mega-bonus type. It has no constructor, so fields are filled directly.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The HourlyBonus response
 * <p/>
 */
@SuppressWarnings("unused")
public class HourlyBonusResponse {
	public int code, hourly_mega_bonus_type;
	public long hourly_bonus_next_global_time, hourly_bonus_value, hourly_bonus_row_claims;

	public enum HourlyBonusResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS,
    NOT_ELIGIBLE_FOR_BONUS,
		UNRECOGNIZED;

		public static HourlyBonusResponseCode valueOf(final int code) {
			final HourlyBonusResponseCode hourlyBonusResponseCode;
			switch (code) {
				case 200:
					hourlyBonusResponseCode = SUCCESS;
					break;
				case 201:
					hourlyBonusResponseCode = MISSING_FIELDS;
					break;
				// 202 is the not-eligible case. Any other unlisted number becomes UNRECOGNIZED.
				case 202:
					hourlyBonusResponseCode = NOT_ELIGIBLE_FOR_BONUS;
					break;
				case 102:
					hourlyBonusResponseCode = AUTHENTICATION_FAILED;
					break;
				default:
					hourlyBonusResponseCode = UNRECOGNIZED;
					break;
			}
			return hourlyBonusResponseCode;
		}
	}
}

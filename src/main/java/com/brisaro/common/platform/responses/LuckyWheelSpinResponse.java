/*
 * Holds the outcome of a lucky wheel spin: a code, cost, free spins, charged amount and the
 * winning point. Fields are public and mutable. The nested enum decodes the code with the same
 * table as LuckyWheelResultResponse.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The LuckyWheelSpin response
 * <p/>
 */
@SuppressWarnings("unused")
public class LuckyWheelSpinResponse {
    public int code;
    /**
     * has_free_spins is a long, not a boolean. With no constructor, it starts at 0.
     */
    public long cost_for_spinning, has_free_spins, charged_amount;
    /**
     * Null until assigned. On a failing code such as 202, the winning point may be left unset.
     */
    public LuckyWheelWinningPointResponse luckyWheelWinningPointResponse;

    public enum LuckyVerticalWheelSpinResponseCode {
        SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS,
        LUCKY_WINNING_POINTS_NOT_FOUND,
        NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN,
        UNRECOGNIZED;

        /**
         * For example, 202 gives LUCKY_WINNING_POINTS_NOT_FOUND and 204 gives UNRECOGNIZED.
         */
        public static LuckyVerticalWheelSpinResponseCode valueOf(final int code) {
            final LuckyVerticalWheelSpinResponseCode luckyVerticalWheelSpinResponseCode;
            switch (code) {
                case 200:
                    luckyVerticalWheelSpinResponseCode = SUCCESS;
                    break;
                case 201:
                    luckyVerticalWheelSpinResponseCode = MISSING_FIELDS;
                    break;
								case 202:
									luckyVerticalWheelSpinResponseCode = LUCKY_WINNING_POINTS_NOT_FOUND;
									break;
								case 203:
									luckyVerticalWheelSpinResponseCode = NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN;
									break;
                case 102:
                    luckyVerticalWheelSpinResponseCode = AUTHENTICATION_FAILED;
                    break;
                default:
                    luckyVerticalWheelSpinResponseCode = UNRECOGNIZED;
                    break;
            }
            return luckyVerticalWheelSpinResponseCode;
        }
    }


}

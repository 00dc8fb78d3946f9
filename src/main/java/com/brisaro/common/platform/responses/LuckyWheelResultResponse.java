/*
 * Holds the outcome of a lucky wheel result call: a code, cost, free spins, total won, charged
 * amount and the winning point. There is no constructor, so fields are filled directly. The nested
 * enum decodes the code.
 */
package com.brisaro.common.platform.responses;

/**
 * <p/>
 * The LuckyWheelResult response
 * <p/>
 */
@SuppressWarnings("unused")
public class LuckyWheelResultResponse {
    public int code;
    /**
     * total_won_amount appears here but not in the spin response, which is otherwise the same set
     * of long fields.
     */
    public long cost_for_spinning, has_free_spins, total_won_amount, charged_amount;
    public LuckyWheelWinningPointResponse luckyWheelWinningPointResponse;

    /**
     * This enum has the same name, constants and mappings as the one in LuckyWheelSpinResponse,
     * but it is a separate type, so the two cannot be used interchangeably.
     */
    public enum LuckyVerticalWheelSpinResponseCode {
        SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS,
        LUCKY_WINNING_POINTS_NOT_FOUND,
        NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN,
        UNRECOGNIZED;

        public static LuckyVerticalWheelSpinResponseCode valueOf(final int code) {
            final LuckyVerticalWheelSpinResponseCode luckyVerticalWheelSpinResponseCode;
            switch (code) {
                case 200:
                    luckyVerticalWheelSpinResponseCode = SUCCESS;
                    break;
                case 201:
                    luckyVerticalWheelSpinResponseCode = MISSING_FIELDS;
                    break;
								// 202 and 203 are the spin-specific failures. For example, 203
								// gives NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN.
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

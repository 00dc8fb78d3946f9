/*
 * Carries the server's answer to a spin: a raw status code plus the slot state, outcome, level
 * progress, bonus coins, line and bet limits, free spins left and defaults. The full constructor
 * fills every field. The code-only constructor leaves object fields null and numbers zero. Callers
 * turn the int code into a SpinResultResponseCode with valueOf before acting on it.
 */
package com.brisaro.slots.responses;

public class SpinResultResponse {
    public final int code;
    public final SlotState slotState;
    public final Result result;
    /**
     * Boxed, so these can be null, as the code-only constructor leaves them.
     */
    public final Float progress;
    public final Integer level;
    public final long bonusCoins;
    public final int maxLines[];
    public final long maxBetPerLine[];
    public final int freeSpinsLeft;
    public final int defaultLines;
    public final int defaultBetPerLineIndex;

    public SpinResultResponse(
            int code,
            SlotState slotState,
            Result result,
            Integer level,
            Float progress,
            long bonusCoins,
            int maxLines[],
            long maxBetPerLine[],
            int freeSpinsLeft,
            int defaultLines,
            int defaultBetPerLineIndex) {
        this.code = code;
        this.slotState = slotState;
        this.result = result;
        this.level = level;
        this.progress = progress;
        this.bonusCoins = bonusCoins;
        // Arrays are kept by reference, not copied.
        this.maxLines = maxLines;
        this.maxBetPerLine = maxBetPerLine;
        this.freeSpinsLeft = freeSpinsLeft;
        this.defaultLines = defaultLines;
        this.defaultBetPerLineIndex = defaultBetPerLineIndex;
    }

    public SpinResultResponse(int code) {
        this(code, null, null, null, null, 0, null, null, 0, 0, 0);
    }

    public int getCode() {
        return code;
    }

    public SlotState getSlotState() {
        return slotState;
    }

    public Result getResult() {
        return result;
    }

    public Float getProgress() {
        return progress;
    }

    /**
     * Unboxes level, so it throws NullPointerException when level is null, as it is after the
     * code-only constructor.
     */
    public int getLevel() {
        return level;
    }

    public int[] getMaxLines() {return maxLines;}

    public long[] getMaxBetPerLine() {return maxBetPerLine;}

    public long getBonusCoins() {return bonusCoins;}

    public int getFreeSpinsLeft() { return freeSpinsLeft;}

    /**
     * Names the known status codes. UNRECOGNIZED has no number of its own and is the fallback for
     * everything else.
     */
    public enum SpinResultResponseCode {
        SUCCESS,
        MISSING_FIELDS,
        AUTHENTICATION_FAILED,
        INVALID_PARAMETERS,
        NO_OPEN_SESSION,
        YOU_PLAY_IN_ANOTHER_MACHINE,
        NO_SUCH_THEME,
        NOT_ENOUGH_COINS,
        SERVER_IS_UNDER_MAINTENANCE,
        NO_FREE_SPIN_AVAILABLE,
        NO_FREE_SPIN_AVAILABLE_FOR_THIS_CONFIGURATION,
        UNRECOGNIZED;

        /**
         * Overloads the enum's name-based valueOf with a numeric lookup. Any code not listed, such
         * as 404, maps to UNRECOGNIZED, while 3005 maps to NOT_ENOUGH_COINS.
         */
        public static SpinResultResponseCode valueOf(int code) {
            switch (code) {
                case 200:
                    return SUCCESS;
                case 201:
                    return MISSING_FIELDS;
                case 102:
                    return AUTHENTICATION_FAILED;
                case 3001:
                    return INVALID_PARAMETERS;
                case 3002:
                    return NO_OPEN_SESSION;
                case 3003:
                    return YOU_PLAY_IN_ANOTHER_MACHINE;
                case 3004:
                    return NO_SUCH_THEME;
                case 3005:
                    return NOT_ENOUGH_COINS;
                case 3006:
                    return SERVER_IS_UNDER_MAINTENANCE;
                case 3007:
                    return NO_FREE_SPIN_AVAILABLE;
                case 3008:
                    return NO_FREE_SPIN_AVAILABLE_FOR_THIS_CONFIGURATION;
                default:
                    return UNRECOGNIZED;
            }
        }
    }
}

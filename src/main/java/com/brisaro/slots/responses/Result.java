/*
 * Immutable summary of one spin's outcome: amount won, the winning symbol items, a bonus total and
 * the individual bonus values.
 */
package com.brisaro.slots.responses;

import java.util.List;

public class Result {
    public final long wonAmount;
    public final List<ResultItem> winningSymbols;
    public final long bonus;
    public final List<Long> bonuses;

    /**
     * Lists are stored as given, not copied, so later changes by the caller show through.
     */
    public Result(long wonAmount, List<ResultItem> winningSymbols, long bonus, List<Long> bonuses) {
        this.wonAmount = wonAmount;
        this.winningSymbols = winningSymbols;
        this.bonus = bonus;
        this.bonuses = bonuses;
    }

    public long getWonAmount() {
        return wonAmount;
    }

    public long getBonus() {return bonus;}

    public List<ResultItem> getWinningSymbols() {
        return winningSymbols;
    }

    public List<Long> getBonuses() {return bonuses;}
}

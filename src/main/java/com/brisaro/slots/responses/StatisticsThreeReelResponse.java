/*
 * Immutable totals for three-reel play, matching the five-reel class field for field: spins played
 * and won, and the amounts bet, won and lost.
 */
package com.brisaro.slots.responses;

public class StatisticsThreeReelResponse {
    public final long spinsPlayed;
    public final long spinsWon;
    public final long totalAmountBetted;
    public final long totalAmountWon;
    public final long totalAmountLost;

    public StatisticsThreeReelResponse(
            long spinsPlayed,
            long spinsWon,
            long totalAmountBetted,
            long totalAmountWon,
            long totalAmountLost) {
        // Values are stored exactly as passed; nothing is checked or derived.
        this.spinsPlayed = spinsPlayed;
        this.spinsWon = spinsWon;
        this.totalAmountBetted = totalAmountBetted;
        this.totalAmountWon = totalAmountWon;
        this.totalAmountLost = totalAmountLost;
    }
}

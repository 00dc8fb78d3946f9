package com.brisaro.slots.responses;

/**
 * The reels of a spin answer: state[reel][row] is the symbol id at that strip row, and rows 0 to 2
 * are the ones shown when the reel stops.
 */
public class SlotState {
    public final int[][] state;

    public SlotState(int[][] state) {
        this.state = state;
    }

    public int[][] getState() {
        return state;
    }
}

package com.brisaro.slots.graphics;

import static org.junit.Assert.assertEquals;

import com.brisaro.common.CommonApplication;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.responses.MainResponse_3;
import com.brisaro.slots.responses.Result;
import com.brisaro.slots.responses.ResultItem;
import com.brisaro.slots.responses.SlotState;
import com.brisaro.slots.responses.SpinResultResponse;
import com.brisaro.tango.slots.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.GraphicsConfigParserTest;
import unnamed.SoundPoolPlayer;

/**
 * The balance and counters of the slot screen over a spin: the bet taken at the start, the answer's
 * win counted in, a failed spin's bet given back, free spins counting down. 5 lines of 10 by default.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotsStateTest {

	private static final long[] BETS_PER_LINE = {10, 20, 50};

	private SlotsState state;
	private long now = 10000;

	@Before
	public void newState() throws Exception {
		SlotsApplication app = (SlotsApplication) SlotsApplication.getInstance();
		app.saveBoolean(app.getString(R.string.quick_settings_sounds_preference_key), false);
		MainResponse_3 response = new MainResponse_3();
		response.chips = 1000;
		response.level = 1;
		response.maxBetPerLine = BETS_PER_LINE;
		response.maxLines = new int[] {5, 25};
		response.defaultLines = 5;
		response.defaultBetPerLineIndex = 0;
		app.mainResponse = response;
		CommonApplication.mainResponseCache = response;
		state = new SlotsState(GraphicsConfigParserTest.parseSample().get(1), new SoundPoolPlayer(new HashMap<>(), 1f),
				new OptimizedAllPrecomputations(800, 480), null, null, null);
	}

	/** A win is shown and counted in as the answer gives it; a loss keeps the bet taken at the start. */
	@Test
	public void aWinIsAddedToTheBalanceAndALossTakesTheBet() {
		assertEquals(50, state.getBet());
		state.startSpinning(now);
		assertEquals(950, state.getBalance());
		List<ResultItem> cherries = Collections.singletonList(new ResultItem(new int[] {1, 1, 1, -1, -1}, false, 0, 3, 3));
		settle(answer(1500, cherries, 0));
		assertEquals(SlotsState.SlotsInternalState.WINNING, state.getSlotsInternalState());
		assertEquals(SlotsResources.WIN_LABEL + "1,500", state.getWinText());
		assertEquals(950 + 1500, state.getBalance());
		assertEquals("2,450", state.getBalanceText());

		state.startSpinning(now);
		assertEquals(SlotsResources.WIN_LABEL + "0", state.getWinText());
		settle(answer(0, new ArrayList<ResultItem>(), 0));
		assertEquals(SlotsState.SlotsInternalState.NORMAL, state.getSlotsInternalState());
		assertEquals(2450 - 50, state.getBalance());
		assertEquals(SlotsResources.WIN_LABEL + "0", state.getWinText());
	}

	/** A failed spin (e.g. NOT_ENOUGH_COINS) gives the bet back once; during free spins there is nothing to give back. */
	@Test
	public void aFailedSpinGivesTheBetBack() {
		state.startSpinning(now);
		state.stop();
		assertEquals(1000, state.getBalance());
		assertEquals(SlotsState.SlotsInternalState.NORMAL, state.getSlotsInternalState());

		state.setFreeSpinsLeft(3);
		state.startSpinning(now);
		assertEquals(1000, state.getBalance());
		state.stop();
		assertEquals(1000, state.getBalance());
	}

	/** Free spins take no bet and count down with the answers; the last one ends auto-spin and hides the panel. */
	@Test
	public void freeSpinsCountDownWithTheAnswers() {
		final List<Boolean> autoSpins = new ArrayList<Boolean>();
		state.listenerForAutoSpin = new SlotsState.ListenerForAutoSpin() {
			@Override
			public void onAutoSpin(boolean isAutoSpin) {
				autoSpins.add(isAutoSpin);
			}
		};
		state.setFreeSpinsLeft(2);
		assertEquals(FreeSpinsPanel.FreeSpinsState.VISIBLE, state.getFreeSpinsState());
		assertEquals(true, state.isActualAutoSpin());

		state.startSpinning(now);
		settle(answer(0, new ArrayList<ResultItem>(), 1));
		assertEquals(1, state.getFreeSpinsLeft());
		assertEquals(FreeSpinsPanel.FreeSpinsState.VISIBLE, state.getFreeSpinsState());
		assertEquals(Collections.singletonList(true), autoSpins); // the next free spin started by itself
		assertEquals(SlotsState.SlotsInternalState.SPINNING, state.getSlotsInternalState());

		settle(answer(0, new ArrayList<ResultItem>(), 0));
		assertEquals(0, state.getFreeSpinsLeft());
		assertEquals(FreeSpinsPanel.FreeSpinsState.INVISIBLE, state.getFreeSpinsState());
		assertEquals(false, state.isActualAutoSpin());
		assertEquals(SlotsState.SlotsInternalState.NORMAL, state.getSlotsInternalState());
		assertEquals(1000, state.getBalance());
	}

	/** The answer of the stand-in's form: a level-1 player, the same limits, a reel grid of symbol 3. */
	private static SpinResultResponse answer(long won, List<ResultItem> items, int freeSpinsLeft) {
		int[][] grid = new int[5][10];
		for (int[] reel : grid) {
			java.util.Arrays.fill(reel, 3);
		}
		return new SpinResultResponse(200, new SlotState(grid), new Result(won, items, 0, new ArrayList<Long>()), 1, 0f, 0,
				new int[] {5, 25}, BETS_PER_LINE, freeSpinsLeft, 5, 0);
	}

	/** The reels stop on the answer after the spinning time, and the scene updates frame by frame until the result settles. */
	private void settle(SpinResultResponse answer) {
		now += state.getSpinningTime();
		state.stopAtResult(now, answer);
		for (int i = 0; i < 400 && state.getSlotsInternalState() != SlotsState.SlotsInternalState.NORMAL
				&& state.getSlotsInternalState() != SlotsState.SlotsInternalState.WINNING
				&& state.getSlotsInternalState() != SlotsState.SlotsInternalState.SPINNING; i++) {
			now += 20;
			state.update(now);
		}
	}
}

package com.brisaro.slots.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.brisaro.common.views.HorizonListView;
import com.brisaro.host.AppHost;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.SlotsSceneSurfaceView;
import com.brisaro.slots.graphics.SlotsState;
import com.brisaro.standin.Player;
import com.brisaro.standin.SpinRoutes;
import com.brisaro.tango.slots.R;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LevelUpDialog;

/** The slot machine from the menu's Play: themes, download, spins against the stand-in game server, buying, bonus. */
@RunWith(RobolectricTestRunner.class)
public class SlotsJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** Each test starts the app as a fresh process would, without the theme lists of the one before. */
	@Before
	public void forgetThemeLists() {
		SlotsApplication.themesResponse = null;
		SlotsApplication.otherThemesResponse = null;
	}

	/** Play, the theme list with its thumbnails, a theme downloaded over mobile data, a winning and a losing spin, exit. */
	@Test
	public void playDownloadsAThemeAndSpinsToTheServersResult() throws Exception {
		AppHost host = AppHost.startToMenu().toThemeList();
		assertEquals(3, countShown(host.activity.getWindow().getDecorView(), R.id.themeImageView));
		host.toSlots(0);
		startScene(host);
		assertNull(AppHost.dialog());
		SlotsState state = ReflectionHelpers.getField(host.activity, "state");
		Player player = AppHost.standIn().players.byAccessCode(SlotsApplication.getInstance().mainResponse.access_code);
		long chips = player.chips;

		SpinRoutes.random = new Random(0); // a win of 15 on 5 lines of 1
		tap(host, SlotsApplication.precomputations.BOTTOM_PANEL_DOWN_RECT[3]);
		settle(host, state);
		assertEquals(SlotsState.SlotsInternalState.WINNING, state.getSlotsInternalState());
		assertTrue(state.getWinText(), state.getWinText().endsWith("15"));
		assertEquals(chips - 5 + 15, player.chips);
		assertEquals(player.chips, state.getBalance());

		SpinRoutes.random = new Random(2); // a loss
		tap(host, SlotsApplication.precomputations.BOTTOM_PANEL_DOWN_RECT[3]);
		settle(host, state);
		assertEquals(SlotsState.SlotsInternalState.NORMAL, state.getSlotsInternalState());
		assertEquals(chips - 5 + 15 - 5, player.chips);
		assertEquals(player.chips, state.getBalance());
		assertEquals(player.chips, SlotsApplication.getInstance().mainResponse.chips);

		tap(host, SlotsApplication.precomputations.EXIT_BUTTON_RECT);
		stopScene(host);
		assertTrue(host.activity.isFinishing());
	}

	/** A locked theme bought with diamonds; a dearer one refused. */
	@Test
	public void aLockedThemeIsBoughtWithDiamonds() throws Exception {
		AppHost.newGuest();
		AppHost host = AppHost.startToMenu().toThemeList();
		HorizonListView list = (HorizonListView) AppHost.byType(host.activity.getWindow().getDecorView(), HorizonListView.class);
		AppHost.tapItem(list, 1);
		host.click(R.id.buyThemeDialogButton);
		host.run(2000);
		assertEquals("5", host.text(R.id.diamondBalance));
		assertEquals(5, AppHost.standIn().players.byAccessCode(SlotsApplication.getInstance().mainResponse.access_code).diamonds);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.price).getVisibility());

		AppHost.tapItem(list, 2);
		host.click(R.id.buyThemeDialogButton);
		host.run(1000);
		assertEquals(host.activity.getString(R.string.not_enough_diamonds),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLayoutTextView)).getText().toString());
		assertEquals("5", host.text(R.id.diamondBalance));
	}

	/** Bet max on a theme with fewer paylines (Pharaoh's 20) than the five-reel line limit (25) plays the theme's paylines. */
	@Test
	public void betMaxPlaysTheThemesPaylinesBelowTheLineLimit() throws Exception {
		AppHost.newGuest().level = 5;
		AppHost host = AppHost.startToMenu().toThemeList();
		host.toSlots(1);
		startScene(host);
		SlotsState state = ReflectionHelpers.getField(host.activity, "state");
		Player player = AppHost.standIn().players.byAccessCode(SlotsApplication.getInstance().mainResponse.access_code);
		long chips = player.chips;

		SpinRoutes.random = new Random(3); // a loss on 20 lines
		tap(host, SlotsApplication.precomputations.BOTTOM_PANEL_DOWN_RECT[2]);
		settle(host, state);
		assertEquals(SlotsState.SlotsInternalState.NORMAL, state.getSlotsInternalState());
		assertEquals(20, state.getLines());
		assertEquals(chips - 20 * 100, player.chips);
		assertEquals(player.chips, state.getBalance());
		stopScene(host);
	}

	/** Three bonus symbols open the bonus game with the server's prize. */
	@Test
	public void bonusSymbolsOpenTheBonusGame() throws Exception {
		AppHost host = AppHost.startToMenu().toThemeList();
		host.toSlots(0);
		startScene(host);
		Player player = AppHost.standIn().players.byAccessCode(SlotsApplication.getInstance().mainResponse.access_code);
		long chips = player.chips;
		SpinRoutes.random = new Random(39); // three bonus symbols: a bonus of 50, no line win
		tap(host, SlotsApplication.precomputations.BOTTOM_PANEL_DOWN_RECT[3]);
		Intent bonus = null;
		for (int i = 0; i < 200 && bonus == null; i++) {
			play(host, 50);
			bonus = shadowOf(host.activity).getNextStartedActivity();
		}
		stopScene(host);
		assertEquals(BonusGameActivity.class.getName(), bonus.getComponent().getClassName());
		assertEquals(50, bonus.getLongExtra("bonus", 0));
		assertEquals(4, bonus.getLongArrayExtra("bonuses").length);
		assertEquals(chips - 5 + 50, player.chips);
	}

	/** A losing spin that fills the level bar shows the level-up; the Tango build offers no share there. */
	@Test
	public void aSpinThatFillsTheLevelBarShowsTheLevelUp() throws Exception {
		AppHost host = AppHost.startToMenu().toThemeList();
		host.toSlots(0);
		startScene(host);
		Player player = AppHost.standIn().players.byAccessCode(SlotsApplication.getInstance().mainResponse.access_code);
		player.progress = 0.9999f;
		SpinRoutes.random = new Random(2);
		tap(host, SlotsApplication.precomputations.BOTTOM_PANEL_DOWN_RECT[3]);
		// the host's run moves the clock in bounded looper steps: the dialog's endless animation would hold idleFor
		for (int i = 0; i < 300 && !(AppHost.dialog() instanceof LevelUpDialog); i++) {
			host.run(50);
		}
		assertEquals(String.valueOf(player.level), host.text(R.id.level));
		assertFalse(host.find(R.id.facebookShareButton).isShown());
		stopScene(host);
	}

	/** Lets the app run with the clock moving, as on a device. */
	private static void play(AppHost host, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Plays until the spin is over: the reels stopped and the win, if any, counted up. */
	private static void settle(AppHost host, SlotsState state) throws InterruptedException {
		play(host, 500);
		for (int i = 0; i < 200 && state.getSlotsInternalState() != SlotsState.SlotsInternalState.NORMAL
				&& state.getSlotsInternalState() != SlotsState.SlotsInternalState.WINNING; i++) {
			play(host, 50);
		}
		play(host, 200);
	}

	private static int countShown(View view, int id) {
		int count = view.getId() == id && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += countShown(((ViewGroup) view).getChildAt(i), id);
			}
		}
		return count;
	}

	/** Does the device's part: the scene's surface is created (the host has reported the sounds whose files exist loaded). */
	private static void startScene(AppHost host) {
		SurfaceView view = (SurfaceView) AppHost.byType(host.activity.getWindow().getDecorView(), SlotsSceneSurfaceView.class);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	private static void stopScene(AppHost host) {
		SurfaceView view = (SurfaceView) AppHost.byType(host.activity.getWindow().getDecorView(), SlotsSceneSurfaceView.class);
		if (view != null && ((SlotsSceneSurfaceView) view).getThread() != null) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(view.getHolder());
			}
		}
	}

	/** A finger down and up in the middle of this part of the scene. */
	private static void tap(AppHost host, RectF rect) {
		AppHost.touch(AppHost.byType(host.activity.getWindow().getDecorView(), SlotsSceneSurfaceView.class), rect.centerX(), rect.centerY());
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests the lucky wheel activity opened from the menu, against the shared server. openWheel must
 * run first in each test. It creates a new guest and sets its free spins and diamonds on the
 * server before the app starts, so the menu's profile carries them. It also keeps the menu
 * activity so results can be handed back to it. Spins start by touching the wheel's centre,
 * host.frames advances the animation, and reflection reads the wheel's state. Checks compare the
 * server's player with the app's cached mainResponse and the menu's wallet texts.
 */
package com.brisaro.common.luckywheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.common.CommonApplication;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.NumberFormat;

import unnamed.BuyChipsDialog;

/** The lucky wheel, opened from the menu's lucky wheel option: free and paid spins, too few diamonds, exit. */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	private AppHost host;
	/**
	 * host.activity becomes the wheel once it opens, so the menu is kept here to receive the
	 * wheel's result.
	 */
	private Activity menu;
	private Player player;

	/** Starts as a new guest with these free spins and diamonds on the server, and opens the wheel from the menu. */
	private void openWheel(int freeSpins, long diamonds) throws Exception {
		player = AppHost.newGuest();
		player.luckyWheelBalance = freeSpins;
		player.diamonds = diamonds;
		host = AppHost.startToMenu();
		menu = host.activity;
		host.openFromMenu(R.id.luckySpinIndicatorTextView);
	}

	private View wheelView() {
		// The wheel view is the content frame's first child; touches go to it and its private
		// wheel field is read from it.
		return ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps the wheel's screen at this point. */
	private void tap(float x, float y) throws InterruptedException {
		AppHost.touch(wheelView(), x, y);
		host.run(100);
	}

	private void tapSpin() throws InterruptedException {
		// The spin control sits at the wheel's centre coordinates.
		tap(LuckyWheelView.centerX, LuckyWheelView.centerY);
	}

	@Test
	public void freeSpinThenPaidSpinPayTheirPrizesShownBackInTheMenu() throws Exception {
		openWheel(1, 10);
		assertEquals(LuckyWheelActivity.class, host.activity.getClass());

		// the free spin, until the wheel stops and is ready again
		Wheel wheel = ReflectionHelpers.getField(wheelView(), "wheel");
		tapSpin();
		host.frames(1000, 50);
		// Advances up to 200 more batches until the wheel is back in START, which marks the spin
		// as finished.
		for (int i = 0; i < 200 && wheel.state != Wheel.State.START; i++) {
			host.frames(100, 50);
		}
		assertEquals(0, player.luckyWheelBalance);
		// A free spin costs no diamonds and its prize may add some, so the balance stays at least
		// 10.
		assertTrue(player.diamonds >= 10);
		assertEquals(player.diamonds, CommonApplication.getInstance().mainResponse.diamonds);
		assertEquals(player.chips, CommonApplication.getInstance().mainResponse.chips);

		// a paid spin: 5 diamonds, then the prize
		long diamonds = player.diamonds;
		tapSpin();
		for (int i = 0; i < 100 && wheel.state != Wheel.State.DECELERATE && wheel.state != Wheel.State.STOP; i++) {
			host.frames(100, 50);
		}
		// A paid spin costs 5 and its prize adds 0, 5 or 10 diamonds. Starting from 10, the
		// balance ends at 5, 10 or 15.
		assertTrue(player.diamonds - (diamonds - 5) == 0 || player.diamonds - (diamonds - 5) == 5 || player.diamonds - (diamonds - 5) == 10);
		assertEquals(player.diamonds, CommonApplication.getInstance().mainResponse.diamonds);
		assertEquals(player.chips, CommonApplication.getInstance().mainResponse.chips);

		// exit: back in the menu with the new balance
		tap(host.activity.getWindow().getDecorView().getWidth() - 10, 10);
		assertTrue(host.activity.isFinishing());
		// The wheel's result is handed to the menu by hand. host.activity is then pointed back at
		// the menu, and the menu is resumed so it refreshes both wallets.
		shadowOf(menu).callOnActivityResult(65538, shadowOf(host.activity).getResultCode(), null);
		host.activity = menu;
		new Instrumentation().callActivityOnResume(menu);
		host.run(2000);
		assertEquals(NumberFormat.getInstance().format(player.chips), host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals(NumberFormat.getInstance().format(player.diamonds), host.text(R.id.mainMenuDiamondsWalletTextView));
	}

	@Test
	public void tooFewDiamondsForASpinLeadsToBuyingDiamonds() throws Exception {
		openWheel(0, 0);
		tapSpin();
		assertEquals("Buy more diamonds", host.text(R.id.yesNoDialogContentTextView));
		host.tapYes();
		assertTrue(host.activity.isFinishing());
		// Answering Yes finishes the wheel with result code 5; passed to the menu, this leads to
		// BuyChipsDialog.
		assertEquals(5, shadowOf(host.activity).getResultCode());
		shadowOf(menu).callOnActivityResult(65538, 5, null);
		host.activity = menu;
		host.run(2000);
		assertTrue(AppHost.dialog() instanceof BuyChipsDialog);
	}

	@Test
	public void aSpinTheServerRefusesForTooFewDiamondsIsGivenBack() throws Exception {
		openWheel(0, 5);
		// The server's balance drops to 0 after the app has cached 5, so the app lets the spin
		// start and the server refuses it. The wheel returns to START and the cached 5 is left
		// unchanged.
		player.diamonds = 0;
		tapSpin();
		host.frames(1500, 50);
		assertEquals("Buy more diamonds", host.text(R.id.yesNoDialogContentTextView));
		assertEquals(Wheel.State.START, ReflectionHelpers.<Wheel>getField(wheelView(), "wheel").state);
		assertEquals(5, CommonApplication.getInstance().mainResponse.diamonds);
		assertEquals(0, player.diamonds);
	}
}

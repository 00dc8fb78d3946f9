/*
 * Plays the scratch-card screen opened from the menu, as a fresh guest whose ticket count is set
 * on the server beforehand. Each test calls openScratch, which makes the guest, sets
 * scratchBalance, logs in and opens the scratch option. Checks then read both the screen and the
 * server's Player. Going back to the menu is done by hand: the test passes the scratch activity's
 * result code to the menu's onActivityResult and points the host at the menu again. Expected chip
 * totals start from 10000, the balance these tests expect a new guest to have.
 */
package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.ScratchResponse;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.BuyChipsDialog;

import java.text.NumberFormat;

/** The scratch cards, opened from the menu's scratch option: scratching, play again, buying tickets, exit. */
@RunWith(RobolectricTestRunner.class)
public class ScratchJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	private AppHost host;
	/**
	 * The menu activity, kept so results can be handed back to it after the scratch screen
	 * finishes.
	 */
	private Activity menu;
	private Player player;

	/** Starts as a new guest who has these tickets on the server, and opens the scratch option from the menu. */
	private void openScratch(int tickets) throws Exception {
		// The guest is created before login, so the login below is this new player.
		player = AppHost.newGuest();
		// Set before startToMenu, so the first profile already carries the ticket count.
		player.scratchBalance = tickets;
		host = AppHost.startToMenu();
		menu = host.activity;
		host.openFromMenu(R.id.mainMenuScratchButtonIndicator);
	}

	/** The prize text of a card once scratched. */
	private static String prize(ScratchResponse card) {
		// A losing card shows its near-miss amount; for example, amount_won 0 and
		// amount_almost_won 5000 give "5,000".
		return NumberFormat.getInstance().format(card.amount_won > 0 ? card.amount_won : card.amount_almost_won);
	}

	@Test
	public void scratchingACardByTouchShowsItsPrizeAndPaysIt() throws Exception {
		openScratch(2);
		assertEquals("2", host.text(R.id.stickers));
		assertEquals("Win up to", host.text(R.id.dynamicText1));
		assertEquals("10,000", host.text(R.id.dynamicText2));
		// The first card of the app's scratches response is the one on screen.
		ScratchResponse card = CommonApplication.getInstance().scratchesResponse.scratchesResponse.get(0);

		// a finger on the screen over the card where it shows, row after row
		Rect shown = new Rect();
		((ViewGroup) host.find(R.id.scratchActualLayout)).getChildAt(4).getGlobalVisibleRect(shown);
		// Events go to the decor view, so they are routed to the card as real touches would be.
		View screen = host.activity.getWindow().getDecorView();
		// All events share one timestamp, since only their positions matter for scratching.
		long time = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, shown.left, shown.top, 0));
		// Rows 10 pixels apart with points 20 pixels apart sweep the whole visible card.
		for (int y = shown.top; y < shown.bottom; y += 10) {
			for (int x = shown.left; x < shown.right; x += 20) {
				screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, shown.left, shown.top, 0));
		// Steps frames for 2000 ms, 100 ms at a time, so the reveal can finish.
		host.frames(2000, 100);

		assertEquals(card.amount_won > 0 ? "You won" : "So close!", host.text(R.id.dynamicText1));
		assertEquals(card.amount_won > 0 ? prize(card) : "Almost won " + prize(card), host.text(R.id.dynamicText2));
		assertEquals("1", host.text(R.id.stickers));
		assertEquals(View.VISIBLE, host.find(R.id.playAgain).getVisibility());
		// Only a win adds chips; a near miss adds 0.
		assertEquals(10000 + card.amount_won, player.chips);
		// One of the two tickets is spent.
		assertEquals(1, player.scratchBalance);

		// exit: back in the menu with the new balance
		host.click(R.id.exit);
		assertTrue(host.activity.isFinishing());
		// Passes the scratch screen's result code to the menu under request code 65544, with no
		// data intent.
		shadowOf(menu).callOnActivityResult(65544, shadowOf(host.activity).getResultCode(), null);
		host.activity = menu;
		// Resuming the menu makes it fetch the profile, which brings the new balance.
		new Instrumentation().callActivityOnResume(menu);
		host.run(2000);
		assertEquals(NumberFormat.getInstance().format(10000 + card.amount_won), host.text(R.id.mainMenuChipsWalletTextView));
	}

	@Test
	public void instantScratchThenPlayAgainOpensTheNextCard() throws Exception {
		openScratch(2);
		ScratchResponse card = CommonApplication.getInstance().scratchesResponse.scratchesResponse.get(0);
		host.click(R.id.instantScratch);
		host.frames(1500, 100);
		assertEquals(View.GONE, host.find(R.id.instantScratch).getVisibility());
		// Only the end is compared, because the text before the prize differs between a win and a
		// near miss.
		assertTrue(host.text(R.id.dynamicText2).endsWith(prize(card)));
		assertEquals(10000 + card.amount_won, player.chips);

		host.click(R.id.playAgain);
		host.frames(500, 100);
		assertEquals("Win up to", host.text(R.id.dynamicText1));
		assertEquals(View.VISIBLE, host.find(R.id.instantScratch).getVisibility());
		assertEquals(View.GONE, host.find(R.id.playAgain).getVisibility());
		// Playing again does not take a ticket; the count stays at the 1 left after the first
		// card.
		assertEquals("1", host.text(R.id.stickers));
	}

	@Test
	public void buyingTicketsWithDiamondsThenTooFewDiamondsLeadsToBuyingDiamonds() throws Exception {
		openScratch(0);
		assertEquals("0", host.text(R.id.stickers));

		// 10 diamonds buy 3 tickets
		host.click(R.id.buyMore);
		// The offer is 3 tickets for 10 diamonds.
		assertEquals("Buy 3 tickets for 10 diamonds?", host.text(R.id.yesNoDialogContentTextView));
		host.tapYes();
		host.run(2000);
		assertEquals("3", host.text(R.id.stickers));
		assertEquals("Good luck with your 3 tickets!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLayoutTextView)).getText().toString());
		// The new guest is expected to have exactly 10 diamonds, so buying once leaves 0.
		assertEquals(0, player.diamonds);
		assertEquals(3, player.scratchBalance);
		// The app's own profile copy is updated as well as the server's record.
		assertEquals(0, CommonApplication.getInstance().mainResponse.diamonds);

		// no diamonds left: the menu opens buying diamonds
		host.click(R.id.buyMore);
		host.tapYes();
		assertTrue(host.activity.isFinishing());
		// With too few diamonds, the screen finishes with result code 5, and the menu answers that
		// by opening BuyChipsDialog.
		assertEquals(5, shadowOf(host.activity).getResultCode());
		shadowOf(menu).callOnActivityResult(65544, 5, null);
		host.activity = menu;
		host.run(2000);
		assertTrue(AppHost.dialog() instanceof BuyChipsDialog);
	}

	@Test
	public void aPurchaseTheServerRefusesForTooFewDiamondsOffersBuyingDiamonds() throws Exception {
		openScratch(0);
		// Only the server record changes, so the app still sends the request and the refusal comes
		// from the server.
		player.diamonds = 0;
		host.click(R.id.buyMore);
		host.tapYes();
		host.run(2000);
		assertEquals("Not enough diamonds", host.text(R.id.yesNoDialogTitleTextView));
		assertEquals("0", host.text(R.id.stickers));
		assertEquals(0, player.scratchBalance);
	}
}

package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.OfferDialog;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.slots.graphics.SlotsScene;
import com.brisaro.slots.graphics.SlotsState;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;
import com.fyber.requesters.RewardedVideoRequester;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.NumberFormat;
import java.time.Duration;

import unnamed.BuyChipsDialog;
import unnamed.GeneralMessageDialog;

/** Buying chips and diamonds from the menu through the Play store stand-in, and the offer and ad paths beside it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

	/** The id of Popup.OM_CHIPS_DIAMONDS. */
	private static final int OM_CHIPS_DIAMONDS = 23;
	/** The id of Popup.OFFER. */
	private static final int OFFER = 25;

	/**
	 * Set by each test from AppHost.startToMenu and used by every helper below.
	 */
	private AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/**
	 * Both switches are static, so they outlive a test unless reset here.
	 */
	@After
	public void unpaid() {
		IInAppBillingService.paid = false;
		RewardedVideoRequester.available = false;
	}

	@Test
	public void thePricePointsShowAndAnUnpaidPurchaseEndsCancelled() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long chips = player.chips;
		openBuyDialog();
		// The first chip row is checked for its price and its total value.
		assertEquals("$9.99", row(0, R.id.priceTV));
		assertEquals("150,000", row(0, R.id.totalvalueTV));
		assertEquals(3, list().getCount());
		host.click(R.id.tabDiamonds);
		// The diamonds tab fills the same list with diamond rows.
		assertEquals("150", row(0, R.id.totalvalueTV));
		// Switches back to chips, so buy(2) picks a chip row.
		host.click(R.id.tabChips);

		buy(2);
		host.run(1000);
		// With paid false, no intent sender request is recorded, meaning the store screen was
		// never launched.
		assertNull(shadowOf(host.activity).getLastIntentSenderRequest());
		assertEquals("Your purchase is failed", toast());
		assertEquals(chips, player.chips);
		assertEquals(format(chips), host.text(R.id.mainMenuChipsWalletTextView));
	}

	@Test
	public void aPaidPurchaseIsVerifiedCreditedAndConsumed() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long chips = player.chips;
		long diamonds = player.diamonds;
		// Counted before buying, so the later check can tell whether the purchase was consumed.
		int owned = ownedPurchases();
		IInAppBillingService.paid = true;

		openBuyDialog();
		buy(2);
		storeScreenReturns(null);
		// Row 2 of the chips tab credits 20,000 chips.
		assertEquals(chips + 20000, player.chips);
		assertEquals(format(chips + 20000), host.text(R.id.mainMenuChipsWalletTextView));
		BaseActivity menu = (BaseActivity) host.activity;
		assertTrue(menu.messageDialog.isShowing());
		assertEquals("Your payment has been completed successfully", ((TextView) menu.messageDialog.findViewById(R.id.messageContentTextView)).getText().toString());
		menu.messageDialog.dismiss();
		// The same count as before means the verified purchase was consumed.
		assertEquals(owned, ownedPurchases());

		openBuyDialog();
		host.click(R.id.tabDiamonds);
		buy(1);
		storeScreenReturns(null);
		// Row 1 of the diamonds tab credits 60 diamonds.
		assertEquals(diamonds + 60, player.diamonds);
		assertEquals(format(diamonds + 60), host.text(R.id.mainMenuDiamondsWalletTextView));
	}

	@Test
	public void aPurchaseTheServerRefusesIsNotCreditedNorConsumed() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long chips = player.chips;
		int owned = ownedPurchases();
		IInAppBillingService.paid = true;

		openBuyDialog();
		buy(2);
		// A product id the server does not accept makes verification fail.
		storeScreenReturns("chips_999999");
		assertEquals("Your purchase is failed", toast());
		assertEquals(chips, player.chips);
		assertEquals(format(chips), host.text(R.id.mainMenuChipsWalletTextView));
		// The refused purchase stays owned: one more than before, because it is not consumed.
		assertEquals(owned + 1, ownedPurchases());
	}

	@Test
	public void thePopupOfCreditedChipsRefreshesTheBalanceFromTheServer() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		// Set before the buy dialog opens; closing it fetches the profile, which brings this
		// popup.
		player.popup = OM_CHIPS_DIAMONDS;
		player.popupText = "Chips were added to your account";
		openBuyDialog();
		host.click(R.id.closeButton);
		for (int i = 0; i < 100 && !(AppHost.dialog() instanceof GeneralMessageDialog); i++) {
			host.run(50);
		}
		assertTrue(AppHost.dialog() instanceof GeneralMessageDialog);
		// Chips are added on the server only after the popup has shown, so a matching balance
		// after OK proves the menu fetched the profile again.
		player.chips += 5000;
		// The helper below matches the button text without regard to case.
		tap(AppHost.dialog().getWindow().getDecorView(), "OK");
		host.run(3000);
		assertEquals(format(player.chips), host.text(R.id.mainMenuChipsWalletTextView));
	}

	@Test
	public void earnInTheBuyDialogFindsNoOffersAndLeavesTheMenu() throws Exception {
		host = AppHost.startToMenu();
		openBuyDialog();
		host.click(R.id.earnBtn);
		host.run(1000);
		// Finding no offers, the flow closes the buy dialog and keeps the menu open without
		// starting another activity.
		assertFalse(AppHost.dialog() instanceof BuyChipsDialog);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		assertEquals(TangoMainMenuActivity.class, host.activity.getClass());
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void adsAndRewardedVideoWithNothingToShowLeaveTheMenuWorking() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		player.adsOn = true;
		// Logs in again, so the new profile carries adsOn.
		host = AppHost.startToMenu();
		BaseActivity menu = (BaseActivity) host.activity;
		// Waits up to 100 steps of 100 ms for the banner to be created.
		for (int i = 0; i < 100 && menu.bannerAd == null; i++) {
			host.run(100);
		}
		host.run(1500);
		// Turned off as soon as the ads are set up, since the @After method does not reset it.
		player.adsOn = false;
		assertNotNull(menu.bannerAd);
		assertNotNull(menu.interstitialAd);
		assertFalse(menu.interstitialAd.isAdAvailable());
		assertEquals(0, ((ViewGroup) host.find(R.id.banner_placeholder)).getChildCount());
		// Read by reflection because the field is private.
		assertNotNull(ReflectionHelpers.getField(host.activity, "tapDaqHandler"));
		assertNull(((ImageView) host.find(R.id.tapDaqBtn)).getDrawable());
		assertEquals(View.INVISIBLE, ((ViewGroup) host.find(R.id.ad_close_layout)).getChildAt(0).getVisibility());
		assertFalse(host.find(R.id.mainMenuVideoRewardPanel).isShown());
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		openBuyDialog();
		assertEquals(3, list().getCount());
	}

	@Test
	public void theSlotScreensBuyButtonOpensTheBuyDialogAndCreditsTheGame() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long chips = player.chips;
		IInAppBillingService.paid = true;
		host.toThemeList().toSlots(0);
		// Private fields of the slot activity, read by reflection.
		SlotsState state = ReflectionHelpers.getField(host.activity, "state");
		SlotsScene scene = ReflectionHelpers.getField(host.activity, "scene");
		// Calls the buy button's listener directly with a null view, since the scene's button is
		// not a View that can be tapped.
		scene.buyChipsButton.listener.onClick(null);
		waitForBuyDialog();
		assertEquals("$9.99", row(0, R.id.priceTV));
		buy(2);
		storeScreenReturns(null);
		assertEquals(chips + 20000, player.chips);
		// The credit reaches the game's own state as well as the server.
		assertEquals(chips + 20000, state.getBalance());
	}

	@Test
	public void aWatchedRewardedVideoIsClaimedAndCredited() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long diamonds = player.diamonds;
		player.videoReward = 15;
		RewardedVideoRequester.available = true;
		// Logs in again after setting the reward and availability, so the menu builds the video
		// panel.
		host = AppHost.startToMenu();
		ViewGroup panel = (ViewGroup) host.find(R.id.mainMenuVideoRewardPanel);
		// Waits until the panel has children.
		for (int i = 0; i < 100 && panel.getChildCount() == 0; i++) {
			host.run(50);
		}
		host.run(500);
		assertTrue(panel.isShown());
		AppHost.tap(panel.getChildAt(panel.getChildCount() - 1));
		AppHost.settle();
		ShadowActivity.IntentForResult video = shadowOf(host.activity).getNextStartedActivityForResult();
		// Skips other activities started for a result until the one with request code 65557. If
		// none is left, the call returns null and the loop throws.
		while (video.requestCode != 65557) {
			video = shadowOf(host.activity).getNextStartedActivityForResult();
		}
		// The video screen returns, reporting the video watched to the end.
		shadowOf(host.activity).callOnActivityResult(video.requestCode, Activity.RESULT_OK, video.intent);
		// Moves the app's clock on 1000 ms, with its threads running.
		pass(1000);
		// A second tap on the panel claims the reward once the video is watched.
		AppHost.tap(panel.getChildAt(panel.getChildCount() - 1));
		// Waits until the server has cleared the reward.
		for (int i = 0; i < 100 && player.videoReward != 0; i++) {
			host.run(50);
		}
		// Lets a further 4000 ms of app time pass before the on-screen balance is read.
		pass(4000);
		assertEquals(diamonds + 15, player.diamonds);
		assertEquals(0, player.videoReward);
		assertEquals(format(diamonds + 15), host.text(R.id.mainMenuDiamondsWalletTextView));
	}

	@Test
	public void theOfferButtonOpensTheOfferDialogAndAnUnpaidOfferIsNotCredited() throws Exception {
		host = AppHost.startToMenu();
		Player player = player();
		long chips = player.chips;
		// The offer comes with the profile that closing the buy dialog fetches: the offer dialog's
		// endless animations advance Robolectric's clock a frame at a time, which the unbounded
		// looper idle of an activity's setup would run until the offer expires.
		player.popup = OFFER;
		openBuyDialog();
		host.click(R.id.closeButton);
		waitForOfferDialog();
		// its old price above its price, and the minutes left of the server's half hour
		Dialog offer = AppHost.dialog();
		// Both price texts are expected with a trailing space.
		assertEquals("$19.99 ", ((TextView) offer.findViewById(R.id.simpleTxtExPrice)).getText().toString());
		assertEquals("$9.99 ", ((TextView) offer.findViewById(R.id.simpleTxtPrice)).getText().toString());
		// Takes the minutes part of the M:SS expiry text.
		int minutesLeft = Integer.parseInt(((TextView) offer.findViewById(R.id.simpleTxtExpireTime)).getText().toString().split(":")[0]);
		// Accepts 25 to 29 minutes left of the half hour, allowing for the time that passed before
		// the dialog showed.
		assertTrue(minutesLeft >= 25 && minutesLeft < 30);
		host.click(R.id.simpleCloseBtn);
		// Waits for the offer dialog to close before looking at the menu.
		for (int i = 0; i < 100 && AppHost.dialog() != null; i++) {
			host.run(50);
		}
		// After closing, the offer is still reachable from its view on the menu.
		assertTrue(host.find(R.id.mainMenuOfferView).isShown());
		host.click(R.id.mainMenuOfferView);
		waitForOfferDialog();
		// Clears earlier toasts, so the message checked below can only come from this buy.
		ShadowToast.reset();
		host.click(R.id.simpleBuyBtn);
		host.run(1000);
		assertEquals("Your purchase is failed", toast());
		assertEquals(chips, player.chips);
		assertEquals(format(chips), host.text(R.id.mainMenuChipsWalletTextView));
	}

	/**
	 * Waits at most 100 steps of 50 ms, then fails the test if no offer dialog shows.
	 */
	private void waitForOfferDialog() throws Exception {
		for (int i = 0; i < 100 && !(AppHost.dialog() instanceof OfferDialog); i++) {
			host.run(50);
		}
		assertTrue(AppHost.dialog() instanceof OfferDialog);
	}

	/** Lets this much of the app's time pass, with its threads running. */
	private void pass(long millis) throws InterruptedException {
		// Runs in steps of 100 ms, so any amount rounds up: 1000 gives 10 steps, and 150 gives 2
		// steps, or 200 ms.
		for (long passed = 0; passed < millis; passed += 100) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			// After each clock step, the host runs for 20 ms so posted work and threads can catch
			// up.
			host.run(20);
		}
	}

	/** Taps the button with this text under the view. */
	private boolean tap(View view, String text) {
		// Only Button views are matched; other views with the same text are ignored.
		if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
			AppHost.tap(view);
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Searches depth-first, and the first match stops the search.
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private Player player() throws Exception {
		// Only valid once a profile has arrived, since its access_code is the lookup key.
		return AppHost.standIn().players.byAccessCode(CommonApplication.getInstance().mainResponse.access_code);
	}

	private void openBuyDialog() throws Exception {
		host.click(R.id.mainMenuGet);
		waitForBuyDialog();
	}

	private void waitForBuyDialog() throws Exception {
		// Waits at most 100 steps of 50 ms, then asserts that the buy dialog is showing.
		for (int i = 0; i < 100 && !(AppHost.dialog() instanceof BuyChipsDialog); i++) {
			host.run(50);
		}
		assertTrue(AppHost.dialog() instanceof BuyChipsDialog);
	}

	private ListView list() {
		return (ListView) host.find(R.id.listview);
	}

	private String row(int position, int id) {
		// getChildAt counts laid-out children, so the index matches the adapter position only
		// while the first row is at the top of the list.
		return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Taps the row and then Buy. */
	private void buy(int position) {
		// Cleared first, so toast() afterwards reports only this purchase's message, or null.
		ShadowToast.reset();
		AppHost.tapItem(list(), position);
		host.click(R.id.buyButton);
	}

	/**
	 * Acts as the Play purchase screen the buy intent opens: returns its result to the activity,
	 * with the product id changed when one is given.
	 */
	private void storeScreenReturns(String productId) throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(host.activity).getLastIntentSenderRequest();
		assertNotNull(request);
		// The buy intent must have been sent with request code 21, the code handed back below.
		assertEquals(21, request.requestCode);
		// The purchase intent recorded by the shadow becomes the result data, and its action is
		// checked.
		Intent result = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.android.vending.billing.PURCHASE", result.getAction());
		if (productId != null) {
			// Rewrites productId inside the INAPP_PURCHASE_DATA JSON string and leaves the other
			// fields as they were.
			result.putExtra("INAPP_PURCHASE_DATA", new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA")).put("productId", productId).toString());
		}
		shadowOf(host.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
		// Gives verification with the server and crediting 3000 ms to finish.
		host.run(3000);
	}

	private int ownedPurchases() throws Exception {
		// Asks billing API version 3 for owned "inapp" items, with no continuation token, and
		// counts the returned list.
		return new IInAppBillingService(host.activity).getPurchases(3, host.activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
	}

	private static String toast() {
		// Returns null when no toast has shown since the last reset.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLayoutTextView)).getText().toString();
	}

	private static String format(long value) {
		// Uses the default locale's grouping, as the menu's balance views are expected to do.
		return NumberFormat.getInstance().format(value);
	}
}

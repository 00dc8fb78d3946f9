package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.DailyBonusDialog;
import com.brisaro.common.dialogs.MegaBonusDialog;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoLoginActivity;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import unnamed.GeneralMessageDialog;
import unnamed.RedeemCouponDialog;
import unnamed.UpdateDialog;

/** The main menu after login: the profile from the game server on the screen, and the menu's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** The logged-in player as the stand-in server keeps it. */
	private static Player player() throws Exception {
		// The lookup key is the access_code of the app's current mainResponse, so this only works
		// once a profile has arrived. Tests write the returned record's fields to change what the
		// next profile fetch brings.
		return AppHost.standIn().players.byAccessCode(CommonApplication.getInstance().mainResponse.access_code);
	}

	/** Pauses and resumes the menu, which fetches the profile again, and waits for the new profile. */
	private static void resume(AppHost host) throws Exception {
		// Kept so the loop below can tell when a new profile object replaces it; the comparison is
		// by reference, not by content.
		Object profile = CommonApplication.getInstance().mainResponse;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		// Waits at most 60 steps of 50 ms, about 3 seconds. If no new profile arrives, the loop
		// just ends and the test's own assertions fail afterwards.
		for (int i = 0; i < 60 && CommonApplication.getInstance().mainResponse == profile; i++) {
			host.run(50);
		}
		// The extra 300 ms after the swap lets the menu finish acting on the new profile, such as
		// showing a dialog.
		host.run(300);
	}

	/** Puts back what a test changed on the player, whom each test logs in again as the same guest. */
	@After
	public void restorePlayer() throws Exception {
		Player player = player();
		player.level = 1;
		player.progress = 0;
		player.updateVersion = 0;
		player.bannedUntil = 0;
		player.popup = 0;
		// 24 * 60 * 60 * 1000L is 86,400,000 ms, one day; the L keeps the product in long. Putting
		// the daily bonus a day ahead keeps it from being due for the next test unless that test
		// moves it.
		player.dailyBonusNextTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView in the dialog that
	 * AppHost.dialog reports.
	 */
	private static String dialogText(int id) {
		android.view.View view = AppHost.dialog().findViewById(id);
		return ((android.widget.TextView) view).getText().toString();
	}

	@Test
	public void guestLoginOpensTheMenuWithTheProfile() throws Exception {
		AppHost host = AppHost.startToMenu();
		assertEquals(TangoMainMenuActivity.class, host.activity.getClass());
		assertEquals(player().name, host.text(R.id.mainMenuPlayerNameTextView));
		// %,d groups digits by the JVM's default locale, so 123456 becomes "123,456" under an
		// English locale; the view is expected to match that.
		assertEquals(String.format("%,d", player().chips), host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals(String.valueOf(player().diamonds), host.text(R.id.mainMenuDiamondsWalletTextView));
		assertEquals(String.valueOf(player().level), host.text(R.id.mainMenuLevelValueTextView));
		assertNotNull(((ImageView) host.find(R.id.mainMenuAvatarImageView)).getDrawable());
		// The profile's menu options, in their order: Play, scratch, lucky wheel, Tango
		ViewGroup menu = (ViewGroup) host.find(R.id.mainMenuScrollableMenuHorizontalLinearLayout);
		// The menu row is built from the profile, so the count and order checked here are those of
		// the profile's options.
		assertEquals(4, menu.getChildCount());
		assertEquals(host.activity.getString(R.string.play), ((Button) menu.getChildAt(0)).getText().toString());
		// The scratch and lucky wheel options carry no button text to compare, so each is
		// identified by an indicator view found inside it.
		assertNotNull(menu.getChildAt(1).findViewById(R.id.mainMenuScratchButtonIndicator));
		assertNotNull(menu.getChildAt(2).findViewById(R.id.luckySpinIndicatorTextView));
		assertEquals(host.activity.getString(R.string.tango), ((Button) menu.getChildAt(3)).getText().toString());
	}

	@Test
	public void resumeRefreshesTheProfile() throws Exception {
		AppHost host = AppHost.startToMenu();
		player().chips = 123456;
		player().diamonds = 42;
		player().level = 7;
		player().progress = 0.5f;
		resume(host);
		assertEquals("123,456", host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals("42", host.text(R.id.mainMenuDiamondsWalletTextView));
		assertEquals("7", host.text(R.id.mainMenuLevelValueTextView));
		// Progress 0.5f is expected as drawable level 5000, the fraction scaled onto the 0 to
		// 10000 range that Drawable levels use.
		assertEquals(5000, ((ImageView) host.find(R.id.mainMenuProgressProgressBar)).getDrawable().getLevel());
	}

	@Test
	public void guestSessionOverGoesBackToLogin() throws Exception {
		AppHost host = AppHost.startToMenu();
		// In this test, a guest at level 50 with progress makes the refreshed profile end the
		// guest session.
		player().level = 50;
		player().progress = 0.5f;
		resume(host);
		assertEquals(host.activity.getString(R.string.tango_guest_to_tango_title), dialogText(R.id.generalMessageDialogTitleTextView));
		// Taps the first child of the dialog's container, taking it to be the button that moves
		// on.
		AppHost.tap(((ViewGroup) AppHost.dialog().findViewById(R.id.generalMessageDialogContainer)).getChildAt(0));
		// Waits up to 5000 ms for the activity the menu starts next.
		Intent next = host.waitForNext(5000);
		assertEquals(TangoLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void hourlyBonusIsClaimedWhenReadyAndTheFifthIsTheMegaBonus() throws Exception {
		AppHost host = AppHost.startToMenu();
		// A next time of 0 makes the bonus due at once, and a row count of 0 makes this the first
		// claim of the row.
		player().hourlyBonusNextTime = 0;
		player().hourlyBonusRowClaims = 0;
		long chips = player().chips;
		resume(host);
		assertEquals(View.VISIBLE, host.find(R.id.mainMenuHourlyBonusTextViewClaim).getVisibility());
		// Once the counter has counted up, the balloon beside it shows the new balance for a moment
		TextView balloon = (TextView) host.find(R.id.balanceUpdateTV);
		// The balloon shows the new balance only briefly, so every text it shows while mostly
		// opaque is collected during the run instead of being read once afterwards.
		java.util.Set<String> seen = new java.util.HashSet<>();
		// The pre-draw listener runs before each frame is drawn; returning true lets the frame
		// draw.
		balloon.getViewTreeObserver().addOnPreDrawListener(() -> {
			if (balloon.isShown() && balloon.getAlpha() > 0.5f) {
				seen.add(balloon.getText().toString());
			}
			return true;
		});
		host.click(R.id.mainMenuHourlyBonusPanel);
		host.run(3000);
		// The first claim of a row pays 1000 chips on the server.
		assertEquals(chips + 1000, player().chips);
		assertTrue(seen.contains(String.format("%,d", chips + 1000)));
		assertEquals(1, player().hourlyBonusRowClaims);
		// After the claim, the time-left field shows the amount paid, "+1,000", instead of a
		// countdown.
		assertEquals("+1,000", host.text(R.id.mainMenuHourlyBonusTimeLeft));
		assertTrue(AppHost.dialog() instanceof MegaBonusDialog);
		AppHost.dialog().dismiss();
		player().hourlyBonusNextTime = 0;
		// Four claims already in the row make the next claim the fifth: 4 becomes 0 after the
		// claim, and the mega bonus dialog shows.
		player().hourlyBonusRowClaims = 4;
		resume(host);
		host.click(R.id.mainMenuHourlyBonusPanel);
		host.run(2000);
		assertTrue(AppHost.dialog() instanceof MegaBonusDialog);
		assertEquals(0, player().hourlyBonusRowClaims);
	}

	@Test
	public void hourlyBonusNotReadyCountsDownAndTapShowsTheMegaBonus() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Hours ahead, since each step of the host's looper runs the countdown's ticks at once
		player().hourlyBonusNextTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000L;
		resume(host);
		assertEquals(View.GONE, host.find(R.id.mainMenuHourlyBonusTextViewClaim).getVisibility());
		// The countdown runs on the time that the app takes from its NTP server
		String[] shown = host.text(R.id.mainMenuHourlyBonusTimeLeft).split(":");
		// Turns the H:M:S text into milliseconds; for example, "05:59:58" gives ((5 * 60 + 59) *
		// 60 + 58) * 1000 = 21,598,000.
		long shownMillis = ((Long.parseLong(shown[0]) * 60 + Long.parseLong(shown[1])) * 60 + Long.parseLong(shown[2])) * 1000;
		// A tolerance of 5000 ms covers the time between rendering the text and this check.
		assertEquals(player().hourlyBonusNextTime - CommonApplication.getServerTimeMillis(), shownMillis, 5000);
		long chips = player().chips;
		// When the bonus is not due, tapping the panel opens MegaBonusDialog and pays nothing.
		host.click(R.id.mainMenuHourlyBonusPanel);
		assertTrue(AppHost.dialog() instanceof MegaBonusDialog);
		assertEquals(chips, player().chips);
	}

	@Test
	public void dailyBonusPopupIsClaimed() throws Exception {
		AppHost host = AppHost.startToMenu();
		// One second in the past makes the daily bonus due on the next profile fetch.
		player().dailyBonusNextTime = System.currentTimeMillis() - 1000;
		long chips = player().chips;
		resume(host);
		assertTrue(AppHost.dialog() instanceof DailyBonusDialog);
		// Claim is enabled once the bonus animation has run
		for (int i = 0; i < 100 && !host.find(R.id.dailyBonusDialogClaimButton).isEnabled(); i++) {
			host.run(50);
		}
		host.click(R.id.dailyBonusDialogClaimButton);
		host.run(3000);
		assertTrue(player().chips > chips);
		// The claim moves the next daily bonus into the future on the server.
		assertTrue(player().dailyBonusNextTime > System.currentTimeMillis());
		assertEquals(String.format("%,d", player().chips), host.text(R.id.mainMenuChipsWalletTextView));
	}

	@Test
	public void backShowsTheLeaveDialog() throws Exception {
		AppHost host = AppHost.startToMenu();
		host.activity.onBackPressed();
		host.run(300);
		assertTrue(AppHost.dialog() instanceof GeneralMessageDialog);
		assertEquals(host.activity.getString(R.string.leave_application_dialog_title), dialogText(R.id.generalMessageDialogTitleTextView));
		// Finds, within the dialog's decor view, the shown view whose text is the more-games
		// string.
		AppHost.tap(AppHost.shownWithText(AppHost.dialog().getWindow().getDecorView(), host.activity.getString(R.string.more_games)));
		assertEquals("http://127.0.0.1:" + AppHost.standIn().server.port() + "/page/more_games",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Update version 1 gives the skippable update, whose exit button is hidden; the mandatory
		// test uses 2.
		player().updateVersion = 1;
		resume(host);
		assertTrue(AppHost.dialog() instanceof UpdateDialog);
		assertEquals(View.GONE, AppHost.dialog().findViewById(R.id.exitButton).getVisibility());
		host.click(R.id.continuePlayingButton);
		// Continuing dismisses the update, so no dialog remains.
		assertEquals(null, AppHost.dialog());
	}

	@Test
	public void mandatoryUpdateCannotBeSkipped() throws Exception {
		AppHost host = AppHost.startToMenu();
		player().updateVersion = 2;
		resume(host);
		assertTrue(AppHost.dialog() instanceof UpdateDialog);
		assertEquals(View.GONE, AppHost.dialog().findViewById(R.id.continuePlayingButton).getVisibility());
		assertEquals(View.VISIBLE, AppHost.dialog().findViewById(R.id.exitButton).getVisibility());
		// a device with no store app to open the update link
		shadowOf(host.activity.getApplication()).checkActivities(true);
		AppHost.tap(AppHost.dialog().findViewById(R.id.updateNowButton));
		// With the store link unusable, the mandatory update dialog still stays on screen.
		assertTrue(AppHost.dialog().isShowing());
	}

	@Test
	public void serverMessagePopupThenBannedDialog() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Popup 23 with popupText shows that text as a general message.
		player().popup = 23;
		player().popupText = "Welcome back to the tables";
		resume(host);
		assertEquals("Welcome back to the tables", dialogText(R.id.generalMessageDialogContentTextView));
		AppHost.dialog().dismiss();
		// 3 days minus a minute is 2 days, 23 hours and 59 minutes ahead, which the dialog shows
		// as "2 days".
		player().bannedUntil = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L - 60000;
		resume(host);
		// The string's $1 slot is filled with the remaining time.
		assertEquals(host.activity.getString(R.string.banned_context).replace("$1", "2 days"), dialogText(R.id.generalMessageDialogContentTextView));
	}

	@Test
	public void refusedCouponShowsItsMessage() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Popup 24 brings up the coupon dialog.
		player().popup = 24;
		resume(host);
		assertTrue(AppHost.dialog() instanceof RedeemCouponDialog);
		host.type(R.id.editTextField, "NOSUCHCODE");
		host.click(R.id.redeemButton);
		host.run(2000);
		Toast toast = ShadowToast.getLatestToast();
		// The app's toast uses its own layout, so the text is read from toastLayoutTextView and
		// not from the toast's default message view.
		assertEquals(host.activity.getString(R.string.couponErrorInvalid), ((TextView) toast.getView().findViewById(R.id.toastLayoutTextView)).getText().toString());
	}

	@Test
	public void localBonusNotificationsAreScheduledAndShown() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Both local bonus notifications are turned on before the resume, so the menu schedules an
		// alarm for each.
		CommonApplication.getInstance().saveBoolean(host.activity.getString(R.string.is_local_hourly_push_enabled_preference_key), true);
		CommonApplication.getInstance().saveBoolean(host.activity.getString(R.string.is_local_daily_push_enabled_preference_key), true);
		player().hourlyBonusNextTime = System.currentTimeMillis() + 60 * 60 * 1000L;
		resume(host);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Fires each scheduled alarm by broadcasting the intent saved in its PendingIntent,
			// instead of waiting for the trigger times.
			host.activity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		}
		host.run(500);
		NotificationManager notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each broadcast posts one notification, giving two in all.
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
	}
}

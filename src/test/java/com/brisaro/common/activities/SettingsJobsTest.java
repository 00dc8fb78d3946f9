package com.brisaro.common.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmailInputDialog;
import unnamed.InfoDialog;
import unnamed.MoreGamesDialog;
import unnamed.RedeemCouponDialog;

/** The settings screen, opened from the menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private AppHost host;
	/**
	 * The menu activity, kept across opening and closing settings so the host can be pointed back
	 * at it.
	 */
	private Activity menu;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	@Test
	public void subscribeByEmailThenUnsubscribe() throws Exception {
		// Clearing the email on the server before settings opens makes the screen offer the
		// subscribe row instead of the checkbox.
		startToMenu().email = null;
		openSettings();
		assertTrue(shown(R.string.email_subscribe_preference_key));
		assertFalse(shown(R.string.is_email_subscribed_enabled_preference_key));

		tap(R.string.email_subscribe_preference_key);
		assertTrue(AppHost.dialog() instanceof EmailInputDialog);
		host.type(R.id.editTextField, "player@example.com");
		host.click(R.id.saveButton);
		host.run(1500);
		assertNull(AppHost.dialog());
		assertEquals("player@example.com", player().email);
		// Once subscribed, the subscribe row is replaced by a checked subscription checkbox.
		assertFalse(shown(R.string.email_subscribe_preference_key));
		assertTrue(checkBox(R.string.is_email_subscribed_enabled_preference_key).isChecked());

		tap(R.string.is_email_subscribed_enabled_preference_key);
		host.run(1500);
		// Unchecking is recorded on the server as unsubscribing from emails.
		assertTrue(player().unsubscribeFromEmails);
		assertFalse(checkBox(R.string.is_email_subscribed_enabled_preference_key).isChecked());

		// opened again, the screen loads the stored subscription
		host.click(R.id.closeButton);
		openSettings();
		assertFalse(shown(R.string.email_subscribe_preference_key));
		assertTrue(shown(R.string.is_email_subscribed_enabled_preference_key));
		assertFalse(checkBox(R.string.is_email_subscribed_enabled_preference_key).isChecked());
	}

	@Test
	public void anEmptyOrMalformedAddressShowsItsMessage() throws Exception {
		startToMenu().email = null;
		openSettings();
		tap(R.string.email_subscribe_preference_key);
		// An empty address and one with nothing after the @ must each be refused with a message,
		// leaving the dialog open.
		for (String address : new String[] {"", "player@"}) {
			// Reset for each address, so each message comes from that attempt.
			ShadowToast.reset();
			host.type(R.id.editTextField, address);
			host.click(R.id.saveButton);
			host.run(300);
			assertEquals("Please enter a valid email address!", toast());
			assertTrue(AppHost.dialog() instanceof EmailInputDialog);
		}
		assertNull(player().email);
	}

	@Test
	public void pushNotificationsCheckboxIsStoredOnTheServerAndSaved() throws Exception {
		startToMenu();
		openSettings();
		// Aims for the opposite of the current state, so the test works whichever way the box
		// starts.
		boolean wanted = !checkBox(R.string.is_c2dm_push_enabled_preference_key).isChecked();
		tap(R.string.is_c2dm_push_enabled_preference_key);
		host.run(1500);
		assertEquals(wanted, checkBox(R.string.is_c2dm_push_enabled_preference_key).isChecked());
		// The new state is also saved in the app's preferences.
		assertEquals(wanted, preference(R.string.is_c2dm_push_enabled_preference_key));

		// opened again, the status from the server keeps it
		host.click(R.id.closeButton);
		openSettings();
		assertEquals(wanted, checkBox(R.string.is_c2dm_push_enabled_preference_key).isChecked());
	}

	@Test
	public void hourlyAndDailyCheckboxesAreReadByTheMenuAfterClose() throws Exception {
		Player player = startToMenu();
		openSettings();
		assertTrue(checkBox(R.string.is_local_hourly_push_enabled_preference_key).isChecked());
		assertTrue(checkBox(R.string.is_local_daily_push_enabled_preference_key).isChecked());
		tap(R.string.is_local_hourly_push_enabled_preference_key);
		// The tap saves false at once, before settings closes.
		assertFalse(preference(R.string.is_local_hourly_push_enabled_preference_key));

		host.click(R.id.closeButton);
		assertTrue(host.activity.isFinishing());
		// Bonus times are set after settings closes, so the menu schedules alarms for them when it
		// resumes. 3,600,000 ms is 1 hour and 86,400,000 ms is 1 day.
		player.hourlyBonusNextTime = System.currentTimeMillis() + 3600000L;
		player.dailyBonusNextTime = System.currentTimeMillis() + 86400000L;
		backToMenu();
		host.run(3000);
		List<String> notified = new ArrayList<>();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms that trigger at exactly one of the two bonus times are counted.
			if (alarm.triggerAtTime == player.hourlyBonusNextTime || alarm.triggerAtTime == player.dailyBonusNextTime) {
				// The prefString extra names the preference each alarm belongs to.
				notified.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("prefString"));
			}
		}
		// With hourly turned off, only the daily alarm is left.
		assertEquals(List.of(menu.getString(R.string.is_local_daily_push_enabled_preference_key)), notified);
	}

	@Test
	public void moreGamesShowsTheReleasedAppsNotInstalled() throws Exception {
		startToMenu();
		openSettings();
		tap(R.string.moregames_preference_key);
		Dialog dialog = AppHost.dialog();
		assertTrue(dialog instanceof MoreGamesDialog);
		ViewGroup games = dialog.findViewById(R.id.addBtnsHere);
		assertEquals(2, games.getChildCount());
		// Gives the game icons 1000 ms to load before the first one is checked.
		host.run(1000);
		assertNotNull(((ImageView) ((ViewGroup) games.getChildAt(0)).getChildAt(0)).getDrawable());
		AppHost.tap(games.getChildAt(0));
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The data string is given as the failure message, so a wrong link shows in the report.
		assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.brisaro.standin."));
	}

	@Test
	public void infoShowsTheAboutAndCreditsPages() throws Exception {
		startToMenu();
		openSettings();
		tap(R.string.info_preference_key);
		assertTrue(AppHost.dialog() instanceof InfoDialog);
		// The customer value shows the profile's general_uid.
		assertEquals(String.valueOf(CommonApplication.getInstance().mainResponse.general_uid), host.text(R.id.customerValue));
		ViewAnimator pages = (ViewAnimator) host.find(R.id.viewAnimator);
		host.click(R.id.creditsButton);
		// The credits page is child 1 of the animator; going back shows child 0 again.
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(host.activity.getString(R.string.about_dialog_credits), host.text(R.id.title));
		host.click(R.id.goBackButton);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals(host.activity.getString(R.string.about_dialog_about), host.text(R.id.title));
		host.click(R.id.privacyPolicy);
		assertEquals("http://127.0.0.1:" + AppHost.standIn().server.port() + "/page/privacy",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.click(R.id.sendFeedback);
		// The feedback intent is addressed to a single recipient.
		assertArrayEquals(new String[] {"feedback@localhost"}, shadowOf(host.activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void redeemCouponAddsItsChipsAndDiamonds() throws Exception {
		// A fresh guest, so the coupon is redeemed by a player who has not used it.
		AppHost.newGuest();
		Player player = startToMenu();
		long chips = player.chips;
		long diamonds = player.diamonds;
		openSettings();
		String message = redeem("SPARKLE");
		assertEquals("Coupon redeemed: 1000 chips 5 diamonds", message);
		assertEquals(chips + 1000, player.chips);
		assertEquals(diamonds + 5, player.diamonds);
	}

	@Test
	public void refusedCouponsShowTheirMessages() throws Exception {
		startToMenu();
		openSettings();
		assertEquals("This coupon code is not valid", redeem("NOSUCHCODE"));
		assertEquals("This coupon has expired", redeem("NEWYEAR2015"));
		// The first redemption's message is ignored, since WELCOME may already have been used;
		// either way the next try must be refused.
		redeem("WELCOME");
		assertEquals("You have already used this coupon", redeem("WELCOME"));
	}

	@Test
	public void inviteBySmsAndByEmail() throws Exception {
		startToMenu();
		openSettings();
		// SMS and email both carry this text, built from the profile's game_market_url.
		String invite = "Invite by " + CommonApplication.getInstance().mainResponse.game_market_url;
		tap(R.string.send_sms_preference_key);
		Intent sms = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(invite, sms.getStringExtra("sms_body"));
		tap(R.string.send_email_preference_key);
		Intent email = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals(invite, email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void logoutGoesBackToLoginWithTheAccessCodeCleared() throws Exception {
		startToMenu();
		openSettings();
		// Logout finishes the settings screen.
		tap(R.string.logout_preference_key);
		assertTrue(host.activity.isFinishing());
		backToMenu();
		// The menu, resumed with the settings result, starts the first platform activity.
		Intent login = host.waitForNext(5000);
		assertEquals(CommonApplication.firstPlatformClass.getName(), login.getComponent().getClassName());
		// The saved access code is removed, so the next start does not log in again with it.
		assertNull(CommonApplication.getInstance().getAppPreferences().getString(host.activity.getString(R.string.access_code_preference_key), null));
		// Moves the host onto the started login activity.
		host.next();
		assertEquals(CommonApplication.firstPlatformClass, host.activity.getClass());
	}

	/** Starts the app to the menu; the server's player of this login. */
	private Player startToMenu() throws Exception {
		host = AppHost.startToMenu();
		menu = host.activity;
		// Waits up to 100 steps of 100 ms for a profile, because player() reads its access code.
		for (int i = 0; i < 100 && !CommonApplication.hasMainResponse(); i++) {
			host.run(100);
		}
		return player();
	}

	private static Player player() throws Exception {
		return AppHost.standIn().players.byAccessCode(CommonApplication.getInstance().mainResponse.access_code);
	}

	/** Taps the menu's settings button and brings up the settings screen with its status loaded. */
	private void openSettings() throws Exception {
		// The host may still point at a finished settings screen, so it is set back to the menu
		// before the tap.
		host.activity = menu;
		host.run(1100);
		host.click(R.id.mainMenuSettingsButton);
		// Waits up to 5000 ms for the settings activity to be started, then moves the host onto
		// it.
		host.waitForNext(5000);
		host.next();
		// Gives the screen 1500 ms to load its status from the server.
		host.run(1500);
	}

	/** Hands the settings screen's result to the menu and resumes it, as the system does after finish. */
	private void backToMenu() {
		Activity settings = host.activity;
		// Uses request code 65536 with the settings screen's result code and intent.
		shadowOf(menu).callOnActivityResult(65536, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
		// Switched last, because the two calls above still read the settings screen through
		// host.activity.
		host.activity = menu;
	}

	private String redeem(String code) throws Exception {
		tap(R.string.redeem_coupon_preference_key);
		assertTrue(AppHost.dialog() instanceof RedeemCouponDialog);
		// Cleared before typing, so the result is null if the redeem shows no message.
		ShadowToast.reset();
		host.type(R.id.editTextField, code);
		host.click(R.id.redeemButton);
		host.run(1500);
		return toast();
	}

	/** The text of the last message shown (CommonApplication.showToast). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has shown since the last reset.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastLayoutTextView)).getText().toString();
	}

	private Preference find(int key) {
		// Turns the key's string resource into the preference key string.
		return ((PreferenceActivity) host.activity).findPreference(host.activity.getString(key));
	}

	private CheckBoxPreference checkBox(int key) {
		return (CheckBoxPreference) find(key);
	}

	private boolean preference(int key) {
		// A key that was never saved reads as false.
		return CommonApplication.getInstance().getAppPreferences().getBoolean(host.activity.getString(key), false);
	}

	/** Whether the preference is a row of the screen's list. */
	private boolean shown(int key) {
		return row(find(key)) >= 0;
	}

	private int row(Preference preference) {
		ListAdapter adapter = ((PreferenceActivity) host.activity).getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compared by identity, so only the preference object itself counts as a match.
			if (adapter.getItem(i) == preference) {
				return i;
			}
		}
		// -1 means the preference is not in the list, such as a hidden row.
		return -1;
	}

	/** Taps the preference's row in the screen's list. */
	private void tap(int key) {
		ListView list = ((PreferenceActivity) host.activity).getListView();
		int row = row(find(key));
		if (row < 0) {
			// Fails the test with the key's name instead of tapping a missing row.
			throw new AssertionError("no row for " + host.activity.getString(key));
		}
		// Scrolls the row into view so it has a laid-out child to tap.
		list.setSelection(row);
		// Idles the main looper so the scroll is laid out before the tap, and again afterwards so
		// the click is handled.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tapItem(list, row);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

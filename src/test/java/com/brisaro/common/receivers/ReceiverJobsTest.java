package com.brisaro.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.DeepLinkHelperActivity;
import com.brisaro.common.platform.Constants;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoSplashScreen;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcasts the platform delivers to the app: push registration and messages, and the install referral. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences preferences() {
		return CommonApplication.getInstance().getAppPreferences();
	}

	private static String key(int id) {
		return app().getString(id);
	}

	private static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		// Sending only queues the delivery; idling the main looper runs the receivers before the
		// test reads anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the receiver's request thread run until the preference is set or time is up. */
	private static void waitFor(String key) throws InterruptedException {
		// At most 100 naps of 50 ms, about five seconds; a timeout returns quietly and leaves the
		// failure to the assertions that follow.
		for (int i = 0; i < 100 && !preferences().contains(key); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void pushRegistrationIdIsSentToTheServerAndStored() throws Exception {
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app().getPackageName())
				.putExtra("registration_id", "reg-" + Constants.UDID));
		// the app stores the id, then the flag
		waitFor(key(R.string.is_gcm_registered_preference_key));
		// The server's record for this device must hold the same id the app stored.
		assertEquals("reg-" + Constants.UDID, AppHost.standIn().push.registrationId(Constants.UDID));
		assertEquals("reg-" + Constants.UDID, preferences().getString(key(R.string.gcm_registration_id_preference_key), null));
		assertTrue(preferences().getBoolean(key(R.string.is_gcm_registered_preference_key), false));
	}

	@Test
	public void failedPushRegistrationStoresNothing() throws Exception {
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app().getPackageName())
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// A failed registration writes nothing, so there is no key to poll; a fixed 1.5 s gives
		// any request thread time to write before the absence is checked.
		Thread.sleep(1500);
		assertNull(preferences().getString(key(R.string.gcm_registration_id_preference_key), null));
		assertFalse(preferences().getBoolean(key(R.string.is_gcm_registered_preference_key), false));
	}

	@Test
	public void pushMessageStoresItsPromoAndItsNotificationOpensTheLinkHelper() throws Exception {
		// Promo and omAction arrive as strings and are read back parsed: "24" as int 24 and "5" as
		// long 5.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("title", "Free spins").putExtra("payload", "Come back for 10 free spins")
				.putExtra("promo", "24").putExtra("promoExtra", "SPIN10").putExtra("omAction", "5"));
		assertEquals(24, preferences().getInt(key(R.string.pending_action_from_intent), 0));
		assertEquals("SPIN10", preferences().getString(key(R.string.pending_action_from_intent_extra), null));
		assertEquals(5, preferences().getLong(key(R.string.omAction), -1));

		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Free spins", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back for 10 free spins", notification.extras.getString(Notification.EXTRA_TEXT));
		// The pending intent's saved intent is what tapping the notification will fire.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DeepLinkHelperActivity.class.getName(), open.getComponent().getClassName());

		// With the app closed, the helper starts the app from its splash.
		Activity helper = Robolectric.buildActivity(DeepLinkHelperActivity.class, open).create().get();
		// Created from that intent, the helper is already finishing after create, having started
		// the splash.
		assertTrue(helper.isFinishing());
		Intent started = shadowOf(helper).getNextStartedActivity();
		assertEquals(TangoSplashScreen.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void pushMessageWithNoPromoStoresNoActionAndShowsTheDefaultTitle() throws Exception {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("payload", "Your daily bonus is waiting"));
		// The defaults differ from the expected values on purpose: getInt returning 0 rather than
		// -1 shows a 0 was stored, while getLong returning its -1 default shows no omAction was
		// stored.
		assertEquals(0, preferences().getInt(key(R.string.pending_action_from_intent), -1));
		assertEquals(-1, preferences().getLong(key(R.string.omAction), -1));
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// With no title extra, the notification falls back to the app's generic string.
		assertEquals(key(R.string.you_have_a_notification), notification.extras.getString(Notification.EXTRA_TITLE));
	}

	/** The referral's coupon is claimed from the menu once: the server pays it and the app drops it. */
	@Test
	public void installReferralStoresItsReferrerAndTheMenuClaimsItsCouponOnce() throws Exception {
		// The referrer is URL-encoded: %3D decodes to "=", and without a coupon_ prefix no coupon
		// is kept.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnewsletter"));
		assertEquals("utm_source=newsletter", ReferralReceiver.getReferrer(app()));
		assertNull(ReferralReceiver.getCoupon(app()));

		// A coupon_ referrer keeps the part after the prefix and leaves the earlier referrer in
		// place.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "coupon_SPARKLE"));
		assertEquals("SPARKLE", ReferralReceiver.getCoupon(app()));
		assertEquals("utm_source=newsletter", ReferralReceiver.getReferrer(app()));

		// A fresh guest gives the menu a known player whose chips can be compared before and after
		// the claim.
		Player player = AppHost.newGuest();
		long chips = player.chips;
		AppHost host = AppHost.startToMenu();
		// Up to 50 runs of 100 ms, about five seconds, until the app has dropped the coupon.
		for (int i = 0; i < 50 && ReferralReceiver.getCoupon(app()) != null; i++) {
			host.run(100);
		}
		assertNull(ReferralReceiver.getCoupon(app()));
		assertEquals(chips + 1000, player.chips);
	}
}

/*
 * Tests how the app is entered from outside its launcher: view intents sent to
 * DeepLinkHelperActivity, and the buttons of CrashDisplayActivity. The link tests follow two
 * steps. First, the helper stores a pending action, its extra and a remote action in the app
 * preferences, then starts the main menu with reorder-to-front. Next, bringForward replays that
 * intent into the menu already running, and the test checks that the menu has cleared the stored
 * values. The crash test swaps in a SecurityManager so that System.exit is recorded and refused
 * instead of ending the JVM.
 */
package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import unnamed.RedeemCouponDialog;

/** The app entered from outside its launcher: web and Branch links, and the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** Opens the link helper as the platform does: an activity that finishes in onCreate is not started. */
	private static Activity open(Intent intent) {
		ActivityController<DeepLinkHelperActivity> controller = Robolectric.buildActivity(DeepLinkHelperActivity.class, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().resume();
		}
		// Runs the work the helper posted before the test reads the preferences.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static Intent view(String link) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}

	/** The menu brought forward by the helper's intent: it gets the intent and resumes, fetching the profile. */
	private static void bringForward(AppHost host, Intent intent) throws Exception {
		// Pause, new intent, resume: the order the platform uses to bring a running activity
		// forward. The wait leaves time for the profile request.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(host.activity, intent);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.run(2500);
	}

	private static SharedPreferences preferences() {
		return CommonApplication.getInstance().getAppPreferences();
	}

	private static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void webLinkOnTheGameHostStoresItsActionAndTheMenuActsOnIt() throws Exception {
		AppHost host = AppHost.startToMenu();
		// The link's path selects the pending action, promoExtra gives its extra, and om_action
		// the remote action.
		Activity helper = open(view("http://www.gameapp.example/redeem_coupons?promoExtra=SNOW1&om_action=7"));
		assertEquals(24, preferences().getInt(key(R.string.pending_action_from_intent), 0));
		assertEquals("SNOW1", preferences().getString(key(R.string.pending_action_from_intent_extra), null));
		// om_action is stored as a long; the -1 default makes a missing key fail.
		assertEquals(7, preferences().getLong(key(R.string.omAction), -1));
		assertTrue(helper.isFinishing());
		Intent started = shadowOf(helper).getNextStartedActivity();
		assertEquals(TangoMainMenuActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_REORDER_TO_FRONT is tested as a single bit, since other flags may be set
		// too.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		bringForward(host, started);
		// The profile request carried the action, and the popup of the link is shown with its coupon.
		assertEquals(-1, preferences().getLong(key(R.string.omAction), 0));
		assertEquals(0, preferences().getInt(key(R.string.pending_action_from_intent), -1));
		assertTrue(AppHost.dialog() instanceof RedeemCouponDialog);
		// The coupon dialog opens with the link's coupon already filled in.
		assertEquals("SNOW1", ((TextView) AppHost.dialog().findViewById(R.id.editTextField)).getText().toString());
	}

	@Test
	public void branchLinkStoresItsPopupOrRemoteActionAndBringsTheMenuForward() throws Exception {
		AppHost host = AppHost.startToMenu();
		// Local mode stores popupId as the pending action and coupon as its extra.
		Activity helper = open(view("brisaroslots://open?mode=local&popupId=23&coupon=GIFT5"));
		assertEquals(23, preferences().getInt(key(R.string.pending_action_from_intent), 0));
		assertEquals("GIFT5", preferences().getString(key(R.string.pending_action_from_intent_extra), null));
		assertTrue(helper.isFinishing());
		assertEquals(TangoMainMenuActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());

		// Remote mode stores om_action and om_action_cls; the pending action from the first link
		// stays stored.
		helper = open(view("brisaroslots://open?mode=remote&om_action=9&om_action_cls=vip"));
		assertEquals(9, preferences().getLong(key(R.string.omAction), -1));
		assertEquals("vip", preferences().getString(key(R.string.omActionCls), null));
		Intent started = shadowOf(helper).getNextStartedActivity();
		assertEquals(TangoMainMenuActivity.class.getName(), started.getComponent().getClassName());

		bringForward(host, started);
		// The menu took the popup and sent the remote action with its profile request.
		assertEquals(0, preferences().getInt(key(R.string.pending_action_from_intent), -1));
		assertEquals(-1, preferences().getLong(key(R.string.omAction), 0));
		// The remote action's class is cleared to an empty string, not removed.
		assertEquals("", preferences().getString(key(R.string.omActionCls), null));
	}

	@Test
	public void linkWithNoDataOrNoPopupStoresNothing() throws Exception {
		AppHost.startToMenu();
		// An intent with no data: the helper finishes and starts nothing.
		Activity helper = open(new Intent(Intent.ACTION_VIEW));
		assertTrue(helper.isFinishing());
		assertNull(shadowOf(helper).getNextStartedActivity());

		// A link on the game's host naming no popup stores none, and the menu is brought forward as for any link.
		helper = open(view("http://www.gameapp.example/nothing_here"));
		// A path naming no popup stores -1; the default 0 proves the key was written.
		assertEquals(-1, preferences().getInt(key(R.string.pending_action_from_intent), 0));
		assertEquals(TangoMainMenuActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void crashScreenRestartsThroughTheSplashAndExits() throws Exception {
		// setup() runs create, start and resume, so the buttons are live.
		Activity crash = Robolectric.buildActivity(CrashDisplayActivity.class).setup().get();
		// Kept so the JVM's own SecurityManager can be restored afterwards.
		SecurityManager previous = System.getSecurityManager();
		// A one-element array lets the anonymous class record the status.
		int[] exitStatus = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status, then throws so the JVM keeps running.
				exitStatus[0] = status;
				throw new SecurityException("exit refused");
			}
		});
		try {
			AppHost.tap(crash.findViewById(R.id.restartBtn));
		} catch (SecurityException e) {
			// the exit the restart ends with
		} finally {
			// Restored in finally, so exit works normally again whatever the tap throws.
			System.setSecurityManager(previous);
		}
		// The restart ends with exit status 1.
		assertEquals(1, exitStatus[0]);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) crash.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm's PendingIntent relaunches the app through the splash screen.
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		// The alarm is set to fire within one second of now.
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() < 1000);

		AppHost.tap(crash.findViewById(R.id.exitBtn));
		// The exit button kills the app's own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

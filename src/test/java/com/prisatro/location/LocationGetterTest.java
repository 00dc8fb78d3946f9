/*
 * Drives LocationGetter against Robolectric's shadow LocationManager, posting fixes by hand and
 * advancing the main looper so its timeouts fire. Each test builds a getter from a Context or the
 * LocationManager, with a timeout in milliseconds and an accuracy, and collects every reported
 * Location in got. The tests cover single-update mode, continuous mode, the timeout fallback to
 * the cached fix, accuracy filtering and cancel. The fix helper is also used by
 * LocationProviderImplAndroidTest.
 */
package com.prisatro.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationGetterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	private final List<Location> got = new ArrayList<>();

	@Before
	public void setUp() {
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setLocationEnabled(true);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The passive provider gets every other provider's fixes; it stays off so each fix comes once.
		shadow.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
	}

	/**
	 * Builds a fix with the given provider, latitude and accuracy at longitude 10. Its time is age
	 * milliseconds before the wall clock, and its elapsed-realtime stamp is the current moment.
	 */
	static Location fix(String provider, double latitude, float accuracy, long age) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(10);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() - age);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private static void idle(long millis) {
		// Runs the main looper's queued and delayed tasks up to millis of simulated time, which is
		// how timeouts and posted callbacks fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void lastBestLocationWeighsAccuracyAgainstAge() {
		// GPS fix: accuracy 50, brand new. Network fix: accuracy 5, one minute old.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 50, 0));
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 5, 60000));
		// network: -10 - 5 = -15 beats gps: 0 - 50
		assertEquals(2, LocationGetter.getLastBestLocation(manager).getLatitude(), 0);
	}

	@Test
	public void withoutAFixTheLastBestLocationIsReportedAtTheTimeout() {
		Location last = fix(LocationManager.NETWORK_PROVIDER, 3, 5, 0);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
		new LocationGetter(context, got::add, 1000, LocationGetter.Accuracy.PRECISE);
		// Timeout 1000 ms: nothing is reported at 900 ms, then at 1100 ms the cached network fix
		// (latitude 3) is reported, since no live fix came.
		idle(900);
		assertTrue(got.isEmpty());
		idle(200);
		assertEquals(1, got.size());
		assertEquals(3, got.get(0).getLatitude(), 0);
	}

	@Test
	public void firstFixIsReportedOnceInSingleUpdateMode() {
		new LocationGetter(manager, got::add, 5000, LocationGetter.Accuracy.PRECISE);
		idle(10);
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 4, 1, 0));
		idle(10);
		// The second fix, from another provider, is ignored because the first one already ended
		// the single update; idling past the 5000 ms timeout reports nothing more.
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 5, 1, 0));
		idle(6000);
		assertEquals(1, got.size());
		assertEquals(4, got.get(0).getLatitude(), 0);
	}

	@Test
	public void coarseAccuracyDoesNotListenToGps() {
		new LocationGetter(context, got::add, 5000, LocationGetter.Accuracy.COARSE);
		idle(10);
		// With COARSE the GPS fix is not heard, while the network fix that follows is.
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 6, 1, 0));
		idle(10);
		assertTrue(got.isEmpty());
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 7, 1, 0));
		idle(10);
		assertEquals(7, got.get(0).getLatitude(), 0);
	}

	@Test
	public void continuousModeReportsBeforeListeningAndOnEveryFixUntilCancelled() {
		// The trailing false selects continuous mode; one report arrives before any fix is
		// simulated.
		LocationGetter getter = new LocationGetter(context, got::add, 1000, LocationGetter.Accuracy.COARSE, false);
		idle(10);
		assertEquals(1, got.size());
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 8, 1, 0));
		idle(1100);
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 9, 0, 0));
		idle(1100);
		assertEquals(9, got.get(got.size() - 1).getLatitude(), 0);
		// At least the early report and the two simulated fixes, with latitude 9 reported last.
		assertTrue(got.size() >= 3);
		int reported = got.size();
		getter.cancel();
		// After cancel, a new fix and another full interval pass without any report.
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10, 0, 0));
		idle(1100);
		assertEquals(reported, got.size());
	}

	@Test
	public void cancelStopsTheTimeoutReport() {
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3, 5, 0));
		LocationGetter getter = new LocationGetter(context, got::add, 1000, LocationGetter.Accuracy.PRECISE);
		getter.cancel();
		// Idling to 2000 ms, past the 1000 ms timeout, checks that cancel removed the pending
		// timeout report.
		idle(2000);
		assertTrue(got.isEmpty());
	}
}

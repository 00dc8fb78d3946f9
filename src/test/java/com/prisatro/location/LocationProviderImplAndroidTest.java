/*
 * Tests LocationProviderImplAndroid, which answers location requests through a callback tagged
 * with the caller's session id, on top of the shadow LocationManager. Answers are collected as
 * pairs of result or error code and session id, so each test checks both what was answered and to
 * which session. A request is answered once, with the first fix, and cancelling its session or
 * calling reset drops it. With every provider off, the answer comes at once, from the cached fix
 * or as null.
 */
package com.prisatro.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderImplAndroidTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	private final LocationProviderImplAndroid provider = new LocationProviderImplAndroid();
	private final List<Object[]> answers = new ArrayList<>();

	/**
	 * Location here is the package's own class, not android.location.Location; each answer is
	 * stored as {result or error, sessionId}.
	 */
	private final LocationService.LocationProvider.LocationProviderCallback callback = new LocationService.LocationProvider.LocationProviderCallback() {
		@Override
		public void onGetLocationDone(Location result, long sessionId) {
			answers.add(new Object[] {result, sessionId});
		}

		@Override
		public void onGetLocationFailed(int error, long sessionId) {
			answers.add(new Object[] {error, sessionId});
		}
	};

	@Before
	public void setUp() {
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private void simulate(String name, double latitude) {
		shadowOf(manager).simulateLocation(LocationGetterTest.fix(name, latitude, 1, 0));
		// Idling the main looper delivers the fix to registered listeners before the next line
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lastKnownLocationIsTheBestCachedFixOrAnInvalidOne() {
		// With no cached fix the provider returns an invalid Location rather than null.
		assertFalse(provider.getLastKnownLocation(context).isValid());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationGetterTest.fix(LocationManager.GPS_PROVIDER, 11, 3, 0));
		assertEquals(11, provider.getLastKnownLocation(context).getLatitude(), 0);
	}

	@Test
	public void currentLocationAnswersTheSessionOnceWithTheFirstFix() {
		provider.getCurrentLocation(context, callback, 42);
		simulate(LocationManager.GPS_PROVIDER, 12);
		// The network fix at latitude 13 arrives after the session was answered and adds no second
		// answer.
		simulate(LocationManager.NETWORK_PROVIDER, 13);
		assertEquals(1, answers.size());
		assertEquals(12, ((Location) answers.get(0)[0]).getLatitude(), 0);
		assertEquals(42L, answers.get(0)[1]);
	}

	@Test
	public void cancelOfTheSessionAndResetDropTheCaller() {
		provider.getCurrentLocation(context, callback, 7);
		provider.cancel(8);
		// After cancel(7), the GPS fix that follows is not answered.
		provider.cancel(7);
		simulate(LocationManager.GPS_PROVIDER, 14);
		provider.getCurrentLocation(context, callback, 9);
		// reset drops session 9 in the same way, though no cancel names it.
		provider.reset();
		simulate(LocationManager.GPS_PROVIDER, 15);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void withNoProviderTheLastKnownLocationOrNoneIsAnsweredAtOnce() {
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		provider.getCurrentLocation(context, callback, 1);
		// The answer comes without idling the looper. A null result in slot 0 is a done answer,
		// since a failure would carry a boxed error code.
		assertNull(answers.get(0)[0]);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, LocationGetterTest.fix(LocationManager.NETWORK_PROVIDER, 16, 3, 0));
		// Now a cached network fix exists, and the second request is answered with it at once.
		provider.getCurrentLocation(context, callback, 2);
		assertEquals(16, ((Location) answers.get(1)[0]).getLatitude(), 0);
	}
}

/*
 * Runs the singleton LocationService through cached answers, provider requests, timeouts and
 * system location modes. Fake Provider and Client classes record what passes between them. The
 * service and its stored location outlive each test, so the names fix the order a_ to f_, and
 * later tests lean on what earlier ones left. setUp points the service at a fresh Provider each
 * time. Requests are posted, so tests idle the main looper before checking the provider.
 */
package com.prisatro.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide LocationService, called in the order an app calls it (it keeps its last location between
 * calls), with a provider that answers as the test says; and LocationGetterWrapper on top of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationServiceTest {

	/**
	 * The preference key under which the service keeps its last known location; a_ writes it
	 * directly, and c_ reads back what the service stored.
	 */
	private static final String LAST_KNOWN = LocationService.class.getCanonicalName() + ".lastKnown";

	/** A provider whose last known location and requests the test sets and answers. */
	static class Provider implements LocationService.LocationProvider {
		/**
		 * sessionId stays 0 until the service opens a request, which tells a test that nothing was
		 * asked.
		 */
		Location lastKnown;
		LocationProviderCallback callback;
		long sessionId;
		long cancelled;
		int resets;

		@Override
		public void getCurrentLocation(Context context, LocationProviderCallback callback, long sessionId) {
			this.callback = callback;
			this.sessionId = sessionId;
		}

		@Override
		public void cancel(long sessionId) {
			cancelled = sessionId;
		}

		@Override
		public void reset() {
			resets++;
		}

		@Override
		public Location getLastKnownLocation(Context context) {
			return lastKnown;
		}
	}

	/** A client that records what it is told and answers onHighAccuracyOff as set. */
	static class Client implements LocationService.LocationServiceClient, LocationService.LocationServiceCallback {
		final List<Object> told = new ArrayList<>();
		boolean stopWithoutHighAccuracy;

		@Override
		public void onLocationGot(Location location) {
			told.add(location);
		}

		@Override
		public void onGetLocationFailed(int error) {
			told.add(error);
		}

		@Override
		public boolean onHighAccuracyOff() {
			told.add("high accuracy off");
			return stopWithoutHighAccuracy;
		}

		@Override
		public void onLocationOff() {
			told.add("location off");
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same instance in every test; only the Provider and Client are new.
	 */
	private final LocationService service = LocationService.getInstance();
	private final Provider provider = new Provider();
	private final Client client = new Client();

	@Before
	public void setUp() {
		LocationService.updateContext(context);
		// Without this, the singleton would still hold the previous test's Provider.
		service.setProvider(provider);
		mode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
	}

	/** Sets the system location mode as the user does: location on or off, and which providers are on. */
	private void mode(int mode) {
		// Writes both the shadow LocationManager and the secure location-mode setting.
		// BATTERY_SAVING turns GPS off and leaves network on; OFF turns location and both
		// providers off.
		ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		manager.setLocationEnabled(mode != Settings.Secure.LOCATION_MODE_OFF);
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, mode != Settings.Secure.LOCATION_MODE_OFF);
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void a_lastKnownLocationIsTheNewerOfTheStoredAndTheProvidersOne() {
		long now = System.currentTimeMillis();
		new Location(3, 4, now - 5000).persistLocation(context, LAST_KNOWN);
		provider.lastKnown = new Location(1, 2, now - 1000);
		// The provider's fix, 1000 ms old, wins over the stored one, 5000 ms old.
		assertEquals(1, service.getLastKnownLocation().getLatitude(), 0);
	}

	@Test
	public void b_freshLocationIsAnsweredFromTheCache() {
		Location last = service.getLastKnownLocation();
		// The location left by the earlier test is under 60000 ms old, so both calls answer
		// synchronously and no session opens.
		assertEquals(last, service.getLocationWithCallback("menu", new WeakReference<>(client), 60000));
		service.getLocationWithClient(new WeakReference<>(client), 60000);
		assertEquals(List.of(last, last), client.told);
		assertEquals(0, provider.sessionId);
	}

	@Test
	public void c_expiredLocationIsRequestedAndTheAnswerStored() {
		service.getLocationWithCallback("menu", new WeakReference<>(client), 0);
		idle(10);
		// A maximum age of 0 makes any location too old, so a session is opened.
		assertTrue(provider.sessionId != 0);
		provider.callback.onGetLocationDone(new Location(37.4219999, -122.084, System.currentTimeMillis()), provider.sessionId);
		assertEquals(37.4219999, ((Location) client.told.get(0)).getLatitude(), 0);
		// The service resets the provider once after the answer.
		assertEquals(1, provider.resets);
		idle(10);
		assertEquals(-122.084, Location.retrieveLocation(context, LAST_KNOWN).getLongitude(), 0);
		// The wrapper gives two decimals: 37.4219999 becomes 37.42 and -122.084 becomes -122.08.
		assertEquals("37.42,-122.08", LocationGetterWrapper.getGeoLocationStr());
	}

	@Test
	public void d_unansweredRequestTimesOut() {
		service.getLocationWithClient(new WeakReference<>(client), 0);
		idle(10);
		long session = provider.sessionId;
		// After 5000 ms the service has cancelled this very session and told the client error -1.
		idle(5000);
		assertEquals(session, provider.cancelled);
		assertEquals(List.of(-1), client.told);
		// A late answer for the timed-out session is dropped.
		provider.callback.onGetLocationDone(new Location(9, 9, System.currentTimeMillis()), session);
		assertEquals(1, client.told.size());
	}

	@Test
	public void e_withLocationOffTheClientIsToldAndNothingIsRequested() {
		mode(Settings.Secure.LOCATION_MODE_OFF);
		// getSystemLocationMode reads the secure setting written by mode.
		assertEquals(Settings.Secure.LOCATION_MODE_OFF, service.getSystemLocationMode());
		assertFalse(service.isLocationAccessEnabled());
		service.getLocationWithClient(new WeakReference<>(client), 0);
		idle(10);
		assertEquals(List.of("location off"), client.told);
		assertEquals(0, provider.sessionId);
	}

	@Test
	public void f_withoutHighAccuracyTheClientMayStopWaiting() {
		assertTrue(service.supportHighAccuracyMode());
		mode(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
		assertTrue(service.isLocationAccessEnabled());
		Client waiting = new Client();
		client.stopWithoutHighAccuracy = true;
		// Two waiters share the request: waiting, registered with a callback, and client, which is
		// asked about high accuracy.
		service.getLocationWithCallback("menu", new WeakReference<>(waiting), 0);
		service.getLocationWithClient(new WeakReference<>(client), 0);
		idle(10);
		// client answered true, so it stops waiting; waiting is still answered, with the last
		// known location.
		assertEquals(List.of("high accuracy off"), client.told);
		assertEquals(List.of(service.getLastKnownLocation()), waiting.told);
	}
}

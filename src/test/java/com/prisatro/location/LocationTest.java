/*
 * Checks the package's Location value: validity, expiry against an age window in milliseconds, and
 * saving and loading it by key.
 */
package com.prisatro.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

	@Test
	public void validityIsSetByTheSentinel() {
		assertFalse(new Location().isValid());
		assertTrue(new Location(-33.9, 18.4, 0).isValid());
		// A value of -1000 in either coordinate makes the pair invalid.
		assertFalse(Location.isValidLocation(-1000, 18.4));
		assertFalse(Location.isValidLocation(-33.9, -1000));
	}

	@Test
	public void ageBeyondTheWindowIsExpired() {
		long now = System.currentTimeMillis();
		// A fix 10000 ms old exceeds the 5000 ms window; one 1000 ms old does not.
		assertTrue(new Location(1, 2, now - 10000).isExpired(5000));
		assertFalse(new Location(1, 2, now - 1000).isExpired(5000));
		// A time 60 s ahead gives a negative age, so even a window of 0 does not expire it.
		assertFalse(new Location(1, 2, now + 60000).isExpired(0));
	}

	@Test
	public void persistedLocationIsRetrievedAndAMissingOneIsInvalid() {
		Application context = RuntimeEnvironment.getApplication();
		new Location(52.37, 4.89, 1234).persistLocation(context, "home");
		Location home = Location.retrieveLocation(context, "home");
		assertEquals(52.37, home.getLatitude(), 0);
		assertEquals(4.89, home.getLongitude(), 0);
		assertEquals(1234, home.getTime());
		// A key never written gives an invalid Location, not null.
		assertFalse(Location.retrieveLocation(context, "away").isValid());
	}
}

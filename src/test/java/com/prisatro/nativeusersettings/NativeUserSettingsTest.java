/*
 * Robolectric tests of NativeUserSettings, each run with the application context handed in first.
 * The first test saves, commits, reads and removes a plain string and checks which
 * shared-preferences file holds it. The second stores Base64 text and expects the decoding readers
 * to turn it back into UTF-8 text and booleans.
 */
package com.prisatro.nativeusersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeUserSettingsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// updateContext has to succeed before the other calls, so its result is asserted rather
		// than ignored.
		assertTrue(NativeUserSettings.updateContext(context));
	}

	private static String encoded(String text) {
		// Base64.DEFAULT ends the output with a line break, so the decoding readers must accept a
		// trailing newline.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
	}

	@Test
	public void savedStringIsLoadedKeptInItsOwnFileAndRemoved() {
		// A key that was never saved reads as an empty string, not null.
		assertEquals("", NativeUserSettings.loadString("nickname"));
		NativeUserSettings.saveString("nickname", "Lucky");
		assertTrue(NativeUserSettings.commit());
		assertTrue(NativeUserSettings.containsKey("nickname"));
		assertEquals("Lucky", NativeUserSettings.loadString("nickname"));
		// Reading the file directly shows the value sits in the preferences file named
		// NativeUserSettings; mode 0 is MODE_PRIVATE.
		assertEquals("Lucky", context.getSharedPreferences("NativeUserSettings", 0).getString("nickname", null));

		NativeUserSettings.removeString("nickname");
		assertFalse(NativeUserSettings.containsKey("nickname"));
	}

	@Test
	public void decodedStringAndBooleanReadBase64Text() {
		// Nothing is committed in this test, so it expects saved values to be readable before any
		// commit.
		NativeUserSettings.saveString("greeting", encoded("héllo"));
		NativeUserSettings.saveString("on", encoded("1"));
		NativeUserSettings.saveString("off", encoded("0"));
		assertEquals("héllo", NativeUserSettings.loadDecodedString("greeting"));
		assertTrue(NativeUserSettings.getAsBoolean("on"));
		assertFalse(NativeUserSettings.getAsBoolean("off"));
		// A key that was never saved gives false rather than throwing.
		assertFalse(NativeUserSettings.getAsBoolean("missing"));
	}
}

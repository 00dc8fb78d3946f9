package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;

import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu after login: the profile from the game server on the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	@Test
	public void guestLoginOpensTheMenuWithTheProfile() throws Exception {
		AppHost host = AppHost.startToMenu();
		assertEquals(TangoMainMenuActivity.class, host.activity.getClass());
		assertEquals("10,000", host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals("10", host.text(R.id.mainMenuDiamondsWalletTextView));
		assertEquals("1", host.text(R.id.mainMenuLevelValueTextView));
	}
}

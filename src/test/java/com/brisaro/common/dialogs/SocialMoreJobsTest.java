package com.brisaro.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisaro.common.activities.ConnectWithFacebookActivity;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More of the social side from the menu: connecting with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SocialMoreJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** A guest with no friends to send gifts to is offered Facebook on the gifts dialog's send tab, and connects. */
	@Test
	public void aGuestConnectsWithFacebookFromTheGiftsDialog() throws Exception {
		AppHost.newGuest();
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();

		host.click(R.id.mainMenuGiftsButton);
		host.run(3000);
		SocialGiftsDialog gifts = (SocialGiftsDialog) AppHost.dialog();
		AppHost.tap(gifts.findViewById(R.id.sendGiftsTabButtonTango));
		host.run(3000);
		AppHost.tap(gifts.findViewById(R.id.conToFBbtn));
		host.waitForNext(5000);
		host.next();
		assertTrue(host.activity instanceof ConnectWithFacebookActivity);

		host.click(R.id.connectWithFacebookConnect);
		for (int i = 0; i < 50 && !host.activity.isFinishing(); i++) {
			host.run(100);
		}
		assertEquals(Player.FACEBOOK, me.userType);
	}
}

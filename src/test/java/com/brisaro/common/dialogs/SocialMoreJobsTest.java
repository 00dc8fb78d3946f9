package com.brisaro.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	/** The Tango build keeps the upgrade for guests; a Tango player asking for it is refused. */
	@Test
	public void aTangoPlayerConnectingWithFacebookFromTheGiftsDialogIsRefused() throws Exception {
		AppHost host = AppHost.startToTangoMenu();
		Player me = host.waitForProfile();

		host.click(R.id.mainMenuGiftsButton);
		host.run(3000);
		SocialGiftsDialog gifts = (SocialGiftsDialog) AppHost.dialog();
		gifts.findViewById(R.id.earnChipsTabButton).performClick();
		host.run(2000);
		gifts.findViewById(R.id.conToFBbtn).performClick();
		host.waitForNext(5000);
		host.next();
		assertTrue(host.activity instanceof ConnectWithFacebookActivity);

		host.click(R.id.connectWithFacebookConnect);
		host.run(3000);
		assertEquals(Player.TANGO, me.userType);
		assertTrue(AppHost.holds(AppHost.dialog().getWindow().getDecorView(), host.activity.getString(R.string.failed)));
		assertFalse(host.activity.isFinishing());
	}
}

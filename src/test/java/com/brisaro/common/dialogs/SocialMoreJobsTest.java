package com.brisaro.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.brisaro.common.activities.ConnectWithFacebookActivity;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** More of the social side from the menu: connecting with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SocialMoreJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** Whether a showing dialog says this (the menu behind may have shown and closed a later one). */
	private static boolean says(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && AppHost.holds(dialog.getWindow().getDecorView(), text)) {
				return true;
			}
		}
		return false;
	}

	/** Popup.FACEBOOK_CONNECT's id, as the server sends it in show_popup. */
	private static final int FACEBOOK_CONNECT_POPUP = 11;

	/** The server's Facebook-connect popup takes a Tango player to the upgrade, which the server refuses. */
	@Test
	public void aTangoPlayerConnectingWithFacebookFromTheServersPopupIsRefused() throws Exception {
		AppHost host = AppHost.startToTangoMenu();
		Player me = host.waitForProfile();

		me.popup = FACEBOOK_CONNECT_POPUP;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.waitForNext(5000);
		host.next();
		assertTrue(host.activity instanceof ConnectWithFacebookActivity);

		host.click(R.id.connectWithFacebookConnect);
		String failed = host.activity.getString(R.string.failed);
		for (int i = 0; i < 50 && !says(failed); i++) {
			host.run(100);
		}
		assertEquals(Player.TANGO, me.userType);
		assertTrue(says(failed));
		assertFalse(host.activity.isFinishing());
	}
}

package com.brisaro.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.ConnectWithFacebookActivity;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.standin.StandIn;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** More of the social side from the menu: connecting with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SocialMoreJobsTest {

	private static StandIn standIn;

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = AppHost.standIn();
	}

	/** The Tango build keeps the upgrade for guests; a Tango player asking for it is refused. */
	@Test
	public void aTangoPlayerConnectingWithFacebookFromTheGiftsDialogIsRefused() throws Exception {
		PackageInfo tango = new PackageInfo();
		tango.packageName = "com.prisatro.production";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tango);
		AppHost host = AppHost.startToLogin();
		host.waitForNext(15000);
		host.next();
		for (int i = 0; i < 100 && CommonApplication.getInstance().mainResponse == null; i++) {
			host.run(100);
		}
		Player me = standIn.players.byId(CommonApplication.getInstance().mainResponse.general_uid);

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
		assertTrue(holds(AppHost.dialog().getWindow().getDecorView(), host.activity.getString(R.string.failed)));
		assertFalse(host.activity.isFinishing());
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

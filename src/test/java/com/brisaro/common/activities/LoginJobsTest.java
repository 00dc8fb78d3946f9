package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoLoginActivity;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;
import com.cydefen.sdk.SessionFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import unnamed.GeneralMessageDialog;
import unnamed.YesNoDialog;

/** The start of the app: splash, login screen and each way of logging in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private static final Random random = new Random();

	private final Context app = RuntimeEnvironment.getApplication();
	/** The device id of this test's device, new for each test. */
	private final String udid = "device-" + random.nextInt(Integer.MAX_VALUE);

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** Starts this test's device up to the login screen with its buttons shown. */
	private AppHost startToLogin() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(udid);
		AppHost host = AppHost.startToLogin();
		// until the account lookup has shown the buttons, or the app has gone on by itself
		for (int i = 0; i < 50 && page(host) == LoginActivity.DisplayedChild.EMPTY.ordinal(); i++) {
			if (host.waitForNext(200) != null) {
				break;
			}
		}
		return host;
	}

	private static int page(AppHost host) {
		return ((ViewAnimator) host.find(R.id.viewAnimator)).getDisplayedChild();
	}

	private static boolean shown(AppHost host, int id) {
		return host.find(id).isShown();
	}

	/** Waits for the app to show a dialog of this kind. */
	private static void waitForDialog(AppHost host, Class<?> type) throws Exception {
		for (int i = 0; i < 50 && !type.isInstance(AppHost.dialog()); i++) {
			host.run(200);
		}
		assertTrue("no " + type.getSimpleName(), type.isInstance(AppHost.dialog()));
	}

	/** Waits for the main menu to be started and checks that the player's access code is stored. */
	private String opensTheMenu(AppHost host) throws Exception {
		Intent next = host.waitForNext(15000);
		assertNotNull("no screen started", next);
		assertEquals(TangoMainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(host.activity.isFinishing());
		return CommonApplication.getInstance().getAppPreferences().getString(app.getString(R.string.access_code_preference_key), null);
	}

	/** Brings up the started main menu and waits for the profile to reach it. */
	private static void waitForProfile(AppHost host) throws Exception {
		host.next();
		for (int i = 0; i < 50 && host.text(R.id.mainMenuPlayerNameTextView).equals(host.activity.getString(R.string.loading)); i++) {
			host.run(200);
		}
	}

	private static Player player(String accessCode) throws Exception {
		return AppHost.standIn().players.byAccessCode(accessCode);
	}

	@Test
	public void splashOpensTheLoginScreenAndGuestLoginOpensTheMenu() throws Exception {
		AppHost host = startToLogin();
		assertEquals(TangoLoginActivity.class, host.activity.getClass());
		assertEquals(LoginActivity.DisplayedChild.MENU.ordinal(), page(host));
		// a Tango build where the Tango app is missing: Tango and guest
		assertTrue(shown(host, R.id.loginWithTangoButton));
		assertTrue(shown(host, R.id.TangoConnectAsGuest));
		assertFalse(shown(host, R.id.loginWithFacebookButton));
		assertFalse(shown(host, R.id.loginWithAbzorbaButton));

		host.click(R.id.TangoConnectAsGuest);
		Player player = player(opensTheMenu(host));
		assertEquals(Player.GUEST, player.userType);
		assertEquals(udid, player.udid);
		waitForProfile(host);
		assertEquals(player.name, host.text(R.id.mainMenuPlayerNameTextView));
	}

	@Test
	public void tangoLoginOpensTheMenuWhereTheTangoAppIsInstalled() throws Exception {
		PackageInfo tango = new PackageInfo();
		tango.packageName = "com.prisatro.production";
		shadowOf(app.getPackageManager()).installPackage(tango);
		AppHost host = startToLogin();
		// the login starts by itself, with the Tango user's token and name
		Player player = player(opensTheMenu(host));
		assertEquals(Player.TANGO, player.userType);
		assertEquals(SessionFactory.getSession().getAccessTokenSync(host.activity, 0).getResult().getString("Token"), player.tangoId);
		assertEquals("Local Player", player.name);
		assertEquals(udid, player.udid);
	}

	@Test
	public void tangoButtonWithoutTheTangoAppOffersToInstallIt() throws Exception {
		AppHost host = startToLogin();
		host.click(R.id.loginWithTangoButton);
		waitForDialog(host, YesNoDialog.class);
		assertEquals(app.getString(R.string.install_tango), host.text(R.id.yesNoDialogTitleTextView));
		assertEquals(app.getString(R.string.tango_sdk_tango_app_not_installed), host.text(R.id.yesNoDialogContentTextView));
	}

	@Test
	public void storedAccessCodeGoesStraightToTheMenu() throws Exception {
		Player player = AppHost.standIn().players.create(Player.GUEST, udid, "Returning player");
		CommonApplication.getInstance().saveString(app.getString(R.string.access_code_preference_key), player.accessCode);
		AppHost host = startToLogin();
		assertEquals(player.accessCode, opensTheMenu(host));
		waitForProfile(host);
		assertEquals("Returning player", host.text(R.id.mainMenuPlayerNameTextView));
	}

	@Test
	public void backOnTheLoginScreenShowsTheLeaveDialog() throws Exception {
		AppHost host = startToLogin();
		host.activity.onBackPressed();
		assertTrue(AppHost.dialog() instanceof GeneralMessageDialog);
		assertEquals(app.getString(R.string.login_special_leave_application_title), host.text(R.id.generalMessageDialogTitleTextView));
		ViewGroup buttons = (ViewGroup) host.find(R.id.generalMessageDialogContainer);
		assertEquals(app.getString(R.string.leave), ((android.widget.Button) buttons.getChildAt(1)).getText().toString());
		AppHost.tap(buttons.getChildAt(1));
		assertTrue(host.activity.isFinishing());
	}
}

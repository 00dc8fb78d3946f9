package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.host.AppHost;
import com.brisaro.slots.activities.TangoLoginActivity;
import com.brisaro.slots.activities.TangoMainMenuActivity;
import com.brisaro.standin.Player;
import com.brisaro.tango.slots.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The main menu after login: the profile from the game server on the screen, and the menu's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	/** Logs in as a guest and waits for the menu to show the profile. */
	private static AppHost menu() throws Exception {
		AppHost host = AppHost.startToMenu();
		for (int i = 0; i < 100 && CommonApplication.getInstance().mainResponse == null; i++) {
			host.run(100);
		}
		host.run(500);
		return host;
	}

	/** The logged-in player as the stand-in server keeps it. */
	private static Player player() throws Exception {
		return AppHost.standIn().players.byAccessCode(CommonApplication.getInstance().mainResponse.access_code);
	}

	/** Pauses and resumes the menu, which fetches the profile again. */
	private static void resume(AppHost host) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.run(2500);
	}

	private static String dialogText(int id) {
		android.view.View view = AppHost.dialog().findViewById(id);
		return ((android.widget.TextView) view).getText().toString();
	}

	@Test
	public void guestLoginOpensTheMenuWithTheProfile() throws Exception {
		AppHost host = menu();
		assertEquals(TangoMainMenuActivity.class, host.activity.getClass());
		assertEquals(player().name, host.text(R.id.mainMenuPlayerNameTextView));
		assertEquals(String.format("%,d", player().chips), host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals(String.valueOf(player().diamonds), host.text(R.id.mainMenuDiamondsWalletTextView));
		assertEquals(String.valueOf(player().level), host.text(R.id.mainMenuLevelValueTextView));
		assertNotNull(((ImageView) host.find(R.id.mainMenuAvatarImageView)).getDrawable());
		// The profile's menu options, in their order: Play, scratch, lucky wheel, Tango
		ViewGroup menu = (ViewGroup) host.find(R.id.mainMenuScrollableMenuHorizontalLinearLayout);
		assertEquals(4, menu.getChildCount());
		assertEquals(host.activity.getString(R.string.play), ((Button) menu.getChildAt(0)).getText().toString());
		assertNotNull(menu.getChildAt(1).findViewById(R.id.mainMenuScratchButtonIndicator));
		assertNotNull(menu.getChildAt(2).findViewById(R.id.luckySpinIndicatorTextView));
		assertEquals(host.activity.getString(R.string.tango), ((Button) menu.getChildAt(3)).getText().toString());
	}

	@Test
	public void resumeRefreshesTheProfile() throws Exception {
		AppHost host = menu();
		player().chips = 123456;
		player().diamonds = 42;
		player().level = 7;
		player().progress = 0.5f;
		resume(host);
		assertEquals("123,456", host.text(R.id.mainMenuChipsWalletTextView));
		assertEquals("42", host.text(R.id.mainMenuDiamondsWalletTextView));
		assertEquals("7", host.text(R.id.mainMenuLevelValueTextView));
		assertEquals(5000, ((ImageView) host.find(R.id.mainMenuProgressProgressBar)).getDrawable().getLevel());
	}

	@Test
	public void guestSessionOverGoesBackToLogin() throws Exception {
		AppHost host = menu();
		player().level = 50;
		player().progress = 0.5f;
		resume(host);
		assertEquals(host.activity.getString(R.string.tango_guest_to_tango_title), dialogText(R.id.generalMessageDialogTitleTextView));
		((ViewGroup) AppHost.dialog().findViewById(R.id.generalMessageDialogContainer)).getChildAt(0).performClick();
		Intent next = host.waitForNext(5000);
		assertEquals(TangoLoginActivity.class.getName(), next.getComponent().getClassName());
		player().level = 1;
		player().progress = 0;
	}
}

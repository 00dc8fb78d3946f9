package com.brisaro.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.particlesystem.particlesNew.ParticleField;
import com.brisaro.host.AppHost;
import com.brisaro.standin.SeasonalRoutes;
import com.brisaro.tango.slots.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.SeasonalResourceCache;
import unnamed.SeasonalView;

/** The menu dressed for the season the profile names: background, Santa, snow particles and music. */
@RunWith(RobolectricTestRunner.class)
public class SeasonalJobsTest {

	private final List<MediaPlayer> players = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.standIn();
	}

	@After
	public void seasonOff() throws Exception {
		AppHost.standIn().seasonal.season = null;
	}

	/** Logs in with the season set on the server and waits until the season's files are downloaded. */
	private AppHost menuIn(SeasonalRoutes.Season season) throws Exception {
		AppHost.standIn().seasonal.season = season;
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AppHost host = AppHost.startToMenu();
		for (int i = 0; i < 150 && SeasonalResourceCache.getSeasonalId() != season.id; i++) {
			host.run(100);
		}
		return host;
	}

	/**
	 * The menu comes back to the front (and gets the window focus), where it dresses for the cached season. The
	 * season's endless animations get frames only as the clock is moved on, here by one second.
	 */
	private static void comeBack(AppHost host) throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.activity.onWindowFocusChanged(true);
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		}
	}

	private static List<View> children(AppHost host) {
		ViewGroup layout = (ViewGroup) host.find(R.id.mainMenuRelativeLayout);
		List<View> children = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			children.add(layout.getChildAt(i));
		}
		return children;
	}

	/** Whether the menu's background is the season's picture (the stand-in's plain blue, through JPEG). */
	private static boolean seasonalPicture(AppHost host) {
		if (!(host.find(R.id.mainMenuRelativeLayout).getBackground() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) host.find(R.id.mainMenuRelativeLayout).getBackground()).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(pixel) - 0x0B) < 8 && Math.abs(Color.green(pixel) - 0x3D) < 8 && Math.abs(Color.blue(pixel) - 0x91) < 8;
	}

	private boolean musicPlays() {
		for (MediaPlayer player : players) {
			if (player.isPlaying() && player.isLooping()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void christmasSeasonShowsSantaSnowAndMusic() throws Exception {
		SeasonalRoutes.Season christmas = new SeasonalRoutes.Season(12);
		christmas.specialMenuImage = 1;
		AppHost host = menuIn(christmas);
		assertEquals(12, SeasonalResourceCache.getSeasonalId());

		comeBack(host);
		assertTrue(children(host).stream().anyMatch(view -> view instanceof XMasSeasonalView));
		assertTrue(children(host).stream().anyMatch(view -> view instanceof ParticleField));
		assertTrue(musicPlays());
		host.screenshot("seasonal-christmas");
	}

	@Test
	public void seasonWithoutItsOwnViewShowsItsPictureAndEndsWhenTheSeasonIsOff() throws Exception {
		SeasonalRoutes.Season season = new SeasonalRoutes.Season(8);
		season.particlesImage = 0;
		season.sound = 0;
		AppHost host = menuIn(season);
		comeBack(host);
		assertTrue(seasonalPicture(host));
		assertFalse(children(host).stream().anyMatch(view -> view instanceof ParticleField || view instanceof SeasonalView));
		assertFalse(musicPlays());

		// The server turns the season off: the next profile clears the cache and the menu goes back to its plain look.
		AppHost.standIn().seasonal.season = null;
		comeBack(host);
		host.run(2000);
		comeBack(host);
		assertEquals(0, SeasonalResourceCache.getSeasonalId());
		assertNull(SeasonalResourceCache.getMenuImage());
		assertFalse(seasonalPicture(host));
		assertEquals(0, CommonApplication.getInstance().mainResponse.seasonalResourcesResponse.seasonalResourcesId);
	}
}

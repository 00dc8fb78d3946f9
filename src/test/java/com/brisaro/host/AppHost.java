package com.brisaro.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/**
 * The app's host under Robolectric: the stand-in server, the start from the manifest's launcher,
 * and each activity that the app starts brought up in turn.
 */
public class AppHost {

	private static StandIn standIn;

	/** Starts the stand-in servers once per sandbox and points the app at them; call before the app starts. */
	public static synchronized StandIn standIn() throws Exception {
		if (standIn == null) {
			standIn = StandIn.start();
			System.setProperty("slots.platform.url", standIn.server.platformUrl());
			System.setProperty("slots.ntp.host", "127.0.0.1");
		}
		return standIn;
	}

	/** The activities of earlier starts in this JVM: a new start finishes them, as a new process has none of them. */
	private static final java.util.List<Activity> earlier = new java.util.ArrayList<>();

	public Activity activity;
	private Intent next;

	/** Grants what a user grants and starts the launcher activity; a media player plays what it is given, as on a device. */
	public AppHost() {
		for (Activity old : earlier) {
			old.finish();
		}
		earlier.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Brings up the next activity the app started; false when there is none. */
	public boolean next() throws Exception {
		if (next == null) {
			return false;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// the device turns to the orientation the activity's manifest entry asks for
		int orientation = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0).screenOrientation;
		RuntimeEnvironment.setQualifiers(android.content.pm.ActivityInfo.isFixedOrientationLandscape(orientation) ? "+land" : "+port");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
		next = null;
		activity = controller.setup().get();
		earlier.add(activity);
		loadSounds();
		return true;
	}

	/** Does the device's part for a screen's own sounds (its soundManager): each sound whose file exists reports loaded. */
	private void loadSounds() {
		Object player;
		try {
			player = ReflectionHelpers.getField(activity, "soundManager");
		} catch (RuntimeException none) {
			return;
		}
		if (!(player instanceof unnamed.SoundPoolPlayer)) {
			return;
		}
		ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getField(player, "soundPool"));
		android.util.SparseArray<String> paths = ReflectionHelpers.getField(pool, "idToPaths");
		for (int i = 0; i < paths.size(); i++) {
			if (new File(paths.valueAt(i)).exists()) {
				pool.notifyPathLoaded(paths.valueAt(i), true);
			}
		}
		android.util.SparseIntArray resources = ReflectionHelpers.getField(pool, "idToRes");
		for (int i = 0; i < resources.size(); i++) {
			pool.notifyResourceLoaded(resources.valueAt(i), true);
		}
	}

	/** Lets the main looper and the app's background threads run until an activity is started or time is up. */
	public Intent waitForNext(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (next == null && System.currentTimeMillis() < end) {
			settle();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		return next;
	}

	/** A new guest player on the server for this device, in place of the device's earlier guest. */
	public static com.brisaro.standin.Player newGuest() throws Exception {
		com.brisaro.standin.Players players = standIn().players;
		com.brisaro.standin.Player previous = players.byDevice(com.brisaro.standin.Player.GUEST, com.brisaro.common.platform.Constants.UDID);
		if (previous != null) {
			previous.udid = null;
		}
		return players.create(com.brisaro.standin.Player.GUEST, com.brisaro.common.platform.Constants.UDID, "Guest");
	}

	/** Starts the app from its launcher and brings it to the login screen. */
	public static AppHost startToLogin() throws Exception {
		AppHost host = new AppHost();
		host.next();
		host.waitForNext(15000);
		host.next();
		return host;
	}

	/** Starts the app and logs in as a guest (unless it logs in by itself with its stored access code), up to the main menu with the player's profile on it. */
	public static AppHost startToMenu() throws Exception {
		AppHost host = startToLogin();
		// until the account lookup has shown the buttons, or the app has gone on by itself
		View guest = host.find(com.brisaro.tango.slots.R.id.TangoConnectAsGuest);
		for (int i = 0; i < 75 && !guest.isShown() && host.waitForNext(200) == null; i++) {
		}
		if (guest.isShown()) {
			host.click(com.brisaro.tango.slots.R.id.TangoConnectAsGuest);
		}
		host.waitForNext(15000);
		host.next();
		host.waitForProfile();
		host.run(500);
		return host;
	}

	/** The menu of the Tango user, who logs in by themselves where the Tango app is installed. */
	public static AppHost startToTangoMenu() throws Exception {
		android.content.pm.PackageInfo tango = new android.content.pm.PackageInfo();
		tango.packageName = "com.prisatro.production";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tango);
		AppHost host = startToLogin();
		host.waitForNext(15000);
		host.next();
		return host;
	}

	/** Waits for the menu to show its profile (its name says "loading" until then); returns the logged-in player. */
	public com.brisaro.standin.Player waitForProfile() throws Exception {
		String loading = activity.getString(com.brisaro.tango.slots.R.string.loading);
		for (int i = 0; i < 150 && loading.equals(text(com.brisaro.tango.slots.R.id.mainMenuPlayerNameTextView)); i++) {
			run(100);
		}
		return standIn().players.byId(com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid);
	}

	/** Opens the menu's option whose button holds the view with this id, as a new screen. */
	public void openFromMenu(int id) throws Exception {
		for (int i = 0; i < 50 && find(id) == null; i++) {
			run(200);
		}
		tap((View) find(id).getParent());
		waitForNext(8000);
		next();
		run(500);
	}

	/** Draws the screen for a while, letting the app run this long between frames: some screens run on their frames. */
	public void frames(long millis, long step) throws InterruptedException {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			screen.draw(new Canvas(bitmap));
			run(step);
		}
	}

	/** Taps Yes in the showing yes/no dialog. */
	public void tapYes() {
		ViewGroup buttons = (ViewGroup) find(com.brisaro.tango.slots.R.id.YesNoButtonsLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("Yes".equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				tap(buttons.getChildAt(i));
			}
		}
	}

	/** Play on the menu, up to the theme list. */
	public AppHost toThemeList() throws Exception {
		String play = activity.getString(com.brisaro.tango.slots.R.string.play);
		for (int i = 0; i < 50 && shownWithText(activity.getWindow().getDecorView(), play) == null; i++) {
			run(200);
		}
		tap(shownWithText(activity.getWindow().getDecorView(), play));
		waitForNext(15000);
		next();
		run(3000);
		return this;
	}

	/** Taps a theme, confirms the download over mobile data and brings up the slot screen. */
	public void toSlots(int position) throws Exception {
		com.brisaro.common.views.HorizonListView themes = (com.brisaro.common.views.HorizonListView) byType(activity.getWindow().getDecorView(), com.brisaro.common.views.HorizonListView.class);
		tapItem(themes, position);
		run(500);
		tap(shownWithText(dialog().getWindow().getDecorView(), activity.getString(com.brisaro.tango.slots.R.string.continue_)));
		waitForNext(30000);
		next();
		org.junit.Assert.assertEquals(com.brisaro.slots.activities.SlotsActivity.class, activity.getClass());
	}

	/** The first view under this one (itself included) that matches, depth first; null when none does. */
	public static View search(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = search(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first text view under this one with this text, shown or not. */
	public static View withText(View view, String text) {
		return search(view, candidate -> candidate instanceof TextView && text.contentEquals(((TextView) candidate).getText()));
	}

	/** Whether a text view under this one, shown or not, has this text. */
	public static boolean holds(View view, String text) {
		return withText(view, text) != null;
	}

	/** The first shown text view under this one with this text. */
	public static View shownWithText(View view, String text) {
		return search(view, candidate -> candidate instanceof TextView && text.contentEquals(((TextView) candidate).getText()) && candidate.isShown());
	}

	public static View byType(View view, Class<?> type) {
		return search(view, type::isInstance);
	}

	/** Taps the view with this id on the screen, or in the showing dialog. */
	public void click(int id) {
		View view = find(id);
		if (view == null) {
			throw new AssertionError("nothing to tap: " + name(id));
		}
		tap(view);
	}

	/** Taps a view as a finger would: only a shown, enabled one. */
	public static void tap(View view) {
		if (view == null || !view.isShown() || !view.isEnabled() || !view.performClick()) {
			throw new AssertionError("nothing to tap: " + view);
		}
		settle();
	}

	/** A finger down and up at this point (in the view's own coordinates) of a shown view. */
	public static void touch(View view, float x, float y) {
		if (view == null || !view.isShown() || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
			throw new AssertionError("nothing to touch at " + x + ", " + y + " of " + view);
		}
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Taps the shown row at this position of a list. */
	public static void tapItem(android.widget.AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null || !row.isShown() || !list.isEnabled() || !list.performItemClick(row, position, list.getItemIdAtPosition(position))) {
			throw new AssertionError("nothing to tap: row " + position + " of " + list);
		}
		settle();
	}

	public String text(int id) {
		View view = find(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	public void type(int id, String text) {
		((TextView) find(id)).setText(text);
	}

	/** The view with this id in the showing dialog, else on the screen. */
	public View find(int id) {
		Dialog dialog = dialog();
		View view = dialog != null ? dialog.findViewById(id) : null;
		return view != null ? view : activity.findViewById(id);
	}

	/** Lets the app run for a while without waiting for a new activity; the device's clock moves on meanwhile. */
	public void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			settle();
			Thread.sleep(50);
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
		}
	}

	/** Runs the main looper's due tasks, a bounded number of them, so that an endless animation can't hold it. */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
			looper.runOneTask();
		}
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The screen's activity class and visible views (id, class, text), and the showing dialog's. */
	public String describe() {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
		describe(activity.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("-- dialog ").append(dialog.getClass().getName()).append("\n");
			describe(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f || view instanceof TextView) {
			out.append("  ").append(view.getId() > 0 ? name(view.getId()) : "-").append(" ")
					.append(view.getClass().getSimpleName());
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append("\"");
			}
			out.append("\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	private String name(int id) {
		try {
			return activity.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return Integer.toHexString(id);
		}
	}

	/** Draws the screen to a PNG file. */
	public File screenshot(String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

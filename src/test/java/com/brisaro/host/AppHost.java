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

import com.brisaro.standin.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host under Robolectric: the stand-in server, the start from the manifest's launcher,
 * and each activity that the app starts brought up in turn.
 */
public class AppHost {

	private static GameServer server;

	/** Starts the stand-in server once per sandbox and points the app at it; call before the app starts. */
	public static synchronized GameServer server() throws Exception {
		if (server == null) {
			server = com.brisaro.standin.StandIn.start();
			System.setProperty("slots.platform.url", server.platformUrl());
			System.setProperty("slots.ntp.host", "127.0.0.1");
		}
		return server;
	}

	public Activity activity;
	private Intent next;

	/** Grants what a user grants and starts the launcher activity. */
	public AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Brings up the next activity the app started; false when there is none. */
	public boolean next() throws Exception {
		if (next == null) {
			return false;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
		next = null;
		activity = controller.setup().get();
		return true;
	}

	/** Lets the main looper and the app's background threads run until an activity is started or time is up. */
	public Intent waitForNext(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		return next;
	}

	/** Lets the app run for a while without waiting for a new activity. */
	public void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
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

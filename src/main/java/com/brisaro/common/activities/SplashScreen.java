/*
 * Shows a progress bar fed by the resource loader and, once loading is done, starts
 * CommonApplication.firstPlatformClass and closes itself. onCreate registers progressHandler with
 * the shared loader, then a background thread blocks in waitForResourcesToLoad and posts openLogin
 * to the UI thread; onDestroy clears the handler on the loader again.
 */
package com.brisaro.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.brisaro.common.CommonApplication;
import com.brisaro.tango.slots.R;

import unnamed.ResourceLoader;

/**
 * Shows the splash while the app's resources load, with the loader's progress, then opens the
 * login screen (the first platform class).
 */
public class SplashScreen extends Activity {

	private ProgressBar progressBar;

	/**
	 * Messages with what 1 set the bar to the Integer in obj; any other message is ignored but
	 * still reported as handled.
	 */
	private final Handler progressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				progressBar.setProgress((Integer) msg.obj);
			}
			return true;
		}
	});

	private final Runnable openLogin = new Runnable() {
		@Override
		public void run() {
			// The loader thread can post this after the user has left, so the login screen is
			// started only while the activity is not closing.
			if (!isFinishing()) {
				startActivity(new Intent(SplashScreen.this, CommonApplication.firstPlatformClass));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// canSkipSplash returns false here, so this early exit is taken only by a subclass that
		// overrides it.
		if (ResourceLoader.loaded && canSkipSplash()) {
			openLogin.run();
			return;
		}
		setContentView(R.layout.splash_screen_layout);
		progressBar = (ProgressBar) findViewById(R.id.splashProgressBar);
		// Shows the progress made before the handler was registered.
		progressBar.setProgress(ResourceLoader.progress);
		CommonApplication.resourceLoader.setHandler(progressHandler);
		// waitForResourcesToLoad blocks, so it must run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResourceLoader.waitForResourcesToLoad();
				runOnUiThread(openLogin);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		if (CommonApplication.resourceLoader != null) {
			CommonApplication.resourceLoader.setHandler(null);
		}
		super.onDestroy();
	}

	/**
	 * Whether the splash may be passed over when the resources are already loaded.
	 */
	public boolean canSkipSplash() {
		return false;
	}
}

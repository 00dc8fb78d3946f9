/*
 * Base preference screen that builds a shared set of dialogs and a small background thread pool in
 * onCreate, forwards lifecycle callbacks to the Adjust and Flurry trackers, and tears everything
 * down in onDestroy. Subclasses run the show and hide runnables to reach the dialogs, and set
 * retryRunnable so that the network-problems dialog's retry button resubmits that work on the
 * executor. The dialogs and the executor exist only between onCreate and onDestroy, so the helper
 * runnables check for null before touching a dialog.
 */
package com.brisaro.common.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.adjust.sdk.Adjust;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.CustomProgressDialog;
import unnamed.FlurryTracker;
import unnamed.MessageDialog;
import unnamed.NetworkDialogListener;
import unnamed.NetworkProblemsDialog;
import unnamed.RedeemCouponDialog;

public class BasePreferenceActivity extends PreferenceActivity {

	private boolean active = true;
	
	
	/**** Common dialogs ****/
	private CustomProgressDialog progressDialog;
	protected MessageDialog messageDialog;
	protected RedeemCouponDialog errorDialog;
	private NetworkProblemsDialog networkConnectionProblemsDialog;
	
	/**
	 * Work to resubmit when the user taps retry in the network-problems dialog; while it is still
	 * null, retry does nothing.
	 */
	protected Runnable retryRunnable;
	
	
	  /*** END OF COMMON DIALOGS ***/
	
	  /*** Runnables & Helpers ***/
	protected Runnable showNetworkDialogTask = new Runnable() {
		
		@Override
		public void run() {
			// onDestroy nulls the dialog, so a task that runs after destruction finds null and
			// does nothing.
			if (networkConnectionProblemsDialog!=null) {
				networkConnectionProblemsDialog.show();
			}
		}
	};
	// shows the progress dialog
	protected Runnable showProgressTask = new Runnable() {
		
		@Override
		public void run() {
			if (progressDialog!=null) {
				progressDialog.show();
			}
		}
	};
	// hides the progress dialog
		protected Runnable hideProgressTask = new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		};
		
		// our ThreadPool : ExecutorService
		ExecutorService executor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A core size of 0 lets idle threads die after 5 seconds. Because the queue is unbounded,
		// a submission is never rejected for lack of room; the discard policy only applies after
		// shutdown in onDestroy, where late tasks are dropped silently instead of throwing.
		executor = new ThreadPoolExecutor(0, 4, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
		
	// initialise dialogs :
	progressDialog = new CustomProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back can cancel the spinner, so the user can dismiss it even if no hide task ever runs.
		progressDialog.setCancelable(true);
		
		messageDialog = new MessageDialog(this);
		errorDialog = new RedeemCouponDialog(this);

		networkConnectionProblemsDialog = new NetworkProblemsDialog(this);
		// Wireless settings and retry are the only actions here; cancel leaves all state as it is.
		networkConnectionProblemsDialog.addListener(new NetworkDialogListener() {
			
			@Override
			public void onWifiSettings() {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			
			@Override
			public void onRetry() {
				if (retryRunnable != null) {
					// Retry runs the stored runnable on the executor rather than on the UI thread.
					executor.submit(retryRunnable);
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
		if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE){
			CommonApplication.playPhoneAdapter.onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
		if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE){
			CommonApplication.playPhoneAdapter.onResume(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryTracker.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The Flurry session ends in onStop to pair with onStart, so it spans the time the screen
		// is visible.
		FlurryTracker.endSession(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each dialog is hidden, cancelled and nulled, so the helper runnables' null checks stop
		// any later show.
		if (progressDialog !=null) {
			progressDialog.hide();
			progressDialog.cancel();
			progressDialog = null;
		}
		if (networkConnectionProblemsDialog != null) {
			networkConnectionProblemsDialog.hide();
			networkConnectionProblemsDialog.cancel();
			networkConnectionProblemsDialog = null;
		}
		if (messageDialog != null) {
			messageDialog.hide();
			messageDialog.cancel();
			messageDialog = null;
		}


		if (errorDialog != null) {
			errorDialog.hide();
			errorDialog.cancel();
			errorDialog = null;
		}
		if (executor != null) {
			// shutdown still lets queued and running tasks finish, so work that posts back to the
			// UI must check isFinishing before touching views.
			executor.shutdown();
		}
		
	}	
	
	
}

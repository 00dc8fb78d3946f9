/*
 * Pop-up that offers to link the current account to Facebook, shown with a counting reward amount,
 * sparkling stars and a pulsing text and button. Tapping connect either submits upgradeRunnable on
 * the inherited executor when the Facebook session is already logged in, or starts a login; login
 * results are forwarded to FacebookSession through onActivityResult, and the session reports
 * tokens to accessTokenCallback, which submits the same runnable. That runnable sends the upgrade
 * request off the UI thread and hands the outcome to the UI thread. There the pop-up either
 * finishes with the caller's result code or shows a message or the network-problems dialog. The
 * session listener and the endless animations are released in onDestroy.
 */
package com.brisaro.common.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.FacebookUpgradeRequest;
import com.brisaro.common.platform.responses.LoginResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.util.AnalyticsUtils;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import com.brisaro.tango.slots.R;
import unnamed.Evaluators;
import unnamed.FacebookSession;
import unnamed.FacebookTokenListener;
import unnamed.Logger;

public class ConnectWithFacebookActivity extends PopUpActivity {

	private RelativeLayout rootLayout;
	/**
	 * Result code handed back to the caller after a successful upgrade; it comes from the
	 * "resultCode" extra and defaults to -1, which equals Activity.RESULT_OK.
	 */
	private int resultCode;

	/*
	 * listens to facebook token messages
	 */
	FacebookTokenListener accessTokenCallback = new FacebookTokenListener() {

		@Override
		public void onTokenReceived(AccessToken token) {
			// A missing or expired token starts login again instead of running the upgrade with
			// it.
			if (token == null || token.isExpired()) {
				FacebookSession.getInstance().logIn();
			} else {					
				executor.submit(upgradeRunnable);
			}
		}
	};

	private ImageView[] starImages;
	private Button connectButton;
	private Button exitButton;
	private MyTextView amountText;

	// sends the facebook upgrade request and shows the outcome
	private Runnable upgradeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Storing itself as retryRunnable lets the network-problems dialog's retry button send
			// the same request again.
			retryRunnable = this;
			Pair result;
			// The request carries the session token, the stored access code, and the checkbox
			// state as 1 for subscribe or 0 otherwise.
			FacebookUpgradeRequest facebookUpgradeRequest = new FacebookUpgradeRequest(FacebookSession.getInstance().getToken(), CommonApplication.getInstance().mainResponse.access_code,emailSubscriptionCheckBox.isChecked() ? 1:0 );
			result = facebookUpgradeRequest.call();
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The pop-up may have closed while the request ran; in that case the result is
					// dropped rather than shown on a finishing window.
					if (isFinishing()) return;
					hideProgressTask.run();
					// On success the cached user type is changed to Facebook, so the rest of the
					// app sees the upgraded account, and the pop-up finishes with resultCode.
					if (result.first != null && LoginResponse.LoginResponseCode.valueOf(((LoginResponse) result.first).code) == LoginResponse.LoginResponseCode.SUCCESS) {
						CommonApplication.getInstance().mainResponse.user_type_int = UserType.IS_FACEBOOK.getId();
						setResult(resultCode);
						AnalyticsUtils.logEvent(AnalyticsUtils.AnalyticsEvents.FACEBOOK_UPGRADE);
						finish();
					} else {
						// A null response is treated as a network failure; that dialog's retry
						// resubmits this runnable through retryRunnable.
						if (result.first == null) {
							showNetworkProblemsTask.run();
						} else {
							// Known failure codes get their own message, and any other code falls
							// back to the generic try-again text.
							switch (LoginResponse.LoginResponseCode.valueOf(((LoginResponse) result.first).code)) {
							case FACEBOOK_UPGRADE_AUTHENTICATION_FAILED_ACCESS_CODE_NOT_EXISTS:
								messageDialog.showContentResource(R.string.authentication_failed);
								break;
							case FACEBOOK_UPGRADE_IS_ONLY_FOR_GUEST_AND_ABZORBA:
								messageDialog.showContentResource(R.string.failed);
								break;
							case FACEBOOK_UPGRADE_THIS_FACEBOOK_ACCOUNT_IS_ALREADY_ASSOCIATED_WITH_ANOTHER_ACCOUNT_IN_OUR_PLATFORM:
								messageDialog.showContentResource(R.string.this_facebook_account_is_already_associated_with_another_account);
								break;
							default:
								messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);
								break;
							}
						}
					}
				}
			});
		}
	};

	private CheckBox emailSubscriptionCheckBox;
	
	/**
	 * Like the other helpers below, this does nothing when its dialog is null.
	 */
	protected Runnable showProgressTask = new Runnable() {
		
		@Override
		public void run() {
			if (progressDialog !=null) {
				progressDialog.show();
			} 				
		}
	};
	
	protected Runnable hideProgressTask = new Runnable() {
		
		@Override
		public void run() {
			if (progressDialog !=null) {
				progressDialog.dismiss();
			} 				
		}
	};

	protected Runnable showNetworkProblemsTask = new Runnable() {
		
		@Override
		public void run() {
			if (networkConnectionProblemsDialog!=null) {
				networkConnectionProblemsDialog.show();
			}
		}
	};
	private WrapperForTheMYTextViewAnimation amountAnimationWrapper;
	private AnimatorSet scaleAnimatorSet;
	private AnimatorSet sparkleAnimatorSet;
	/**
	 * Ties a sound to the amount counter: it starts with the counter and stops when the counter
	 * ends.
	 */
	Animator.AnimatorListener counterAnimationListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			CommonApplication.getSoundPlayer().play(8, 1, 10000);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			CommonApplication.getSoundPlayer().stopSound(8);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a data connection the pop-up closes at once. Nothing below runs, so the listener
		// is never added and both animator sets stay null, which the null checks in onDestroy
		// allow for.
		if (!CommonApplication.isOnlineWithData()) {
			finish();
			return;
		}

		float screenRatio;
		// screenRatio scales the whole root layout, stars included. For example, a large screen
		// uses 1.4.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenRatio = 0.7f;
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenRatio = 1;
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenRatio = 1.4f;
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenRatio = 1.6f;
			break;
		default:
			screenRatio = 1;
			break;
		}
		
		// initialise FacebookSession
		FacebookSession.getInstance();
		// Registering the activity and the listener lets the session start login from here and
		// report tokens back; onDestroy removes the listener.
		FacebookSession.getInstance().setActivity(this);
		FacebookSession.getInstance().addListener(accessTokenCallback);

		resultCode = getIntent().getIntExtra("resultCode", -1);
		
		// Applies the pop-up fade when it opens; onPause applies it again when it goes away.
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
		setContentView(R.layout.activity_facebook_connect);
		
		
		emailSubscriptionCheckBox = (CheckBox) findViewById(R.id.emailSubChk);
		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		
		((MyTextView)findViewById(R.id.facebook_connect_1)).setTypeface(CommonApplication.getInstance().regularFont);
		((MyTextView)findViewById(R.id.facebook_connect_2)).setTypeface(CommonApplication.getInstance().regularFont);
		((MyTextView)findViewById(R.id.facebook_connect_3)).setTypeface(CommonApplication.getInstance().regularFont);
		((MyTextView)findViewById(R.id.facebook_connect_4)).setTypeface(CommonApplication.getInstance().regularFont);
				
		connectButton = (Button)findViewById(R.id.connectWithFacebookConnect);
		
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectWithFacebook();
				Logger.log("dev", "facebookConnectBtnListener");
			}
		});
		amountText = (MyTextView) findViewById(R.id.amount);
		amountAnimationWrapper = new WrapperForTheMYTextViewAnimation(amountText);
		
		exitButton = (Button)findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Counts the displayed amount up from 0 to the Facebook-upgrade chip reward over 500 ms,
		// driving the wrapper's property with long values.
		ObjectAnimator coinAmountAnimation = ObjectAnimator.ofObject(amountAnimationWrapper,
				amountAnimationWrapper.getPropertyName1(), Evaluators.longTypeEvaluator, 0L,
				(long) CommonApplication.getInstance().mainResponse.reward_chips_facebook_upgrade);
		
		coinAmountAnimation.setDuration(500).addListener(counterAnimationListener);
		coinAmountAnimation.start();
		
		// The 500 ms delay matches the counter's duration, so the stars begin as the count
		// finishes.
		sparkleAnimatorSet = new AnimatorSet();
		sparkleAnimatorSet.setStartDelay(500);
		List<Animator> sparkleAnimations = new ArrayList<Animator>();

		starImages = new ImageView[30];
		for(int i = 0; i < starImages.length; ++i) {
			starImages[i] = new ImageView(this);
			starImages[i].setImageResource(R.drawable.facebook_star_sparkle);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Each star sits 99 to 102 dp from the left and 200 to 203 dp from the top, a random
			// jitter of up to 3 dp converted to pixels with the display density and truncated to
			// int.
			layoutParams.leftMargin = (int)(CommonApplication.getInstance().getDisplayMetrics().density * (99 + Math.random() * 3));
			layoutParams.topMargin  = (int)(CommonApplication.getInstance().getDisplayMetrics().density * (200 + Math.random() * 3));
			rootLayout.addView(starImages[i], layoutParams);
			
			// Stars are staggered over 2 seconds. With 30 stars, star 15 starts at 15*2000/30 =
			// 1000 ms and the last at 58000/30 = 1933 ms by integer division, each counted after
			// the set's own 500 ms delay.
			long startDelay = i * 2000 / starImages.length;
			// The random drift is within ±45 dp horizontally and ±16 dp vertically, scaled with
			// the root layout.
			ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(starImages[i], "translationX", (long)(CommonApplication.getInstance().getDisplayMetrics().density * (Math.random() * 90 - 45 ))).setDuration(1000);
			// Casting the pixel offset to long drops its fraction before it is passed on as the
			// float target.
			ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(starImages[i], "translationY", (long)(CommonApplication.getInstance().getDisplayMetrics().density * (Math.random() * 32 - 16 ))).setDuration(1000);
			// Alpha goes from 0 to 1 and back to 0 within the same second, so each star flashes
			// once while it drifts.
			ObjectAnimator fadeAnimator       = ObjectAnimator.ofFloat(starImages[i], "alpha", 0, 1, 0).setDuration(1000);
			translateXAnimator.setStartDelay(startDelay);
			translateYAnimator.setStartDelay(startDelay);
			fadeAnimator.setStartDelay(startDelay);
			sparkleAnimations.add(translateXAnimator);
			sparkleAnimations.add(translateYAnimator);
			sparkleAnimations.add(fadeAnimator);
			// A zero-length animator sets alpha to 0 immediately, so each star starts hidden and
			// stays hidden until its own delayed fade begins.
			ObjectAnimator initialSetAnimator = ObjectAnimator.ofFloat(starImages[i], "alpha", 0).setDuration(0);
			initialSetAnimator.start();
		}
		sparkleAnimatorSet.playTogether(sparkleAnimations);
		sparkleAnimatorSet.start();

		// After a 3 s delay the amount text pulses to 120% and the connect button to 110%. With
		// infinite repeats these never end on their own, so onDestroy cancels the set.
		ObjectAnimator scaleXAnimatorTxt = ObjectAnimator.ofFloat(amountText, "scaleX", 1f, 1.2f, 1f).setDuration(1000);
		scaleXAnimatorTxt.setRepeatCount(Animation.INFINITE);
		scaleXAnimatorTxt.setRepeatMode(ValueAnimator.REVERSE);
		ObjectAnimator scaleYAnimatorTxt = ObjectAnimator.ofFloat(amountText, "scaleY", 1f, 1.2f, 1f).setDuration(1000);
		scaleYAnimatorTxt.setRepeatCount(Animation.INFINITE);
		scaleYAnimatorTxt.setRepeatMode(ValueAnimator.REVERSE);
		
		ObjectAnimator scaleXAnimatorBtn = ObjectAnimator.ofFloat(connectButton, "scaleX", 1f, 1.1f, 1f).setDuration(1000);
		scaleXAnimatorBtn.setRepeatCount(Animation.INFINITE);
		scaleXAnimatorBtn.setRepeatMode(ValueAnimator.REVERSE);
		ObjectAnimator scaleYAnimatorBtn = ObjectAnimator.ofFloat(connectButton, "scaleY", 1f, 1.1f, 1f).setDuration(1000);
		scaleYAnimatorBtn.setRepeatCount(Animation.INFINITE);
		scaleYAnimatorBtn.setRepeatMode(ValueAnimator.REVERSE);
		
		// A second end listener plays another sound once the counter reaches the reward.
		coinAmountAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				CommonApplication.getSoundPlayer().play(12);
			}
		});
		
		scaleAnimatorSet = new AnimatorSet();
		scaleAnimatorSet.setStartDelay(3000);
		scaleAnimatorSet.playTogether(scaleXAnimatorTxt, scaleYAnimatorTxt, scaleXAnimatorBtn, scaleYAnimatorBtn);
		scaleAnimatorSet.start();

		// Applied after all children are added; this scales how the view is drawn, not the size it
		// takes in layout.
		rootLayout.setScaleX(screenRatio);
		rootLayout.setScaleY(screenRatio);
	}
	
	private void connectWithFacebook() {
		// A logged-in session goes straight to the upgrade; otherwise login starts, and the token
		// callback submits the upgrade once a valid token arrives.
		if (FacebookSession.getInstance().isLoggedIn()) {
			executor.submit(upgradeRunnable);
		} else {
			FacebookSession.getInstance().logIn();
		}
		
	}

	// we forward activity result to facebook session
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login results from the Facebook flow must reach the session so that it can complete the
		// login.
		FacebookSession.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session is shared, so the listener is removed to stop it calling back into this
		// destroyed pop-up.
		FacebookSession.getInstance().removeListener(accessTokenCallback);
		if(scaleAnimatorSet != null) {
			scaleAnimatorSet.cancel();
		}
		if(sparkleAnimatorSet != null) {
			sparkleAnimatorSet.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Applies the fade again as the pop-up leaves.
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
	}
}

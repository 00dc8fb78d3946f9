/*
 * Runs a scratch-card popup that closes at once unless the app is online and its scratch data and
 * price point are loaded. Otherwise it builds the layout, a keyed sound map and two confirm
 * dialogs, then gives the queued scratch responses to a ScratchEngine that a ScratchView draws.
 * The engine reports back through EngineListener callbacks, which hop onto the UI thread; state
 * changes reach setUiState, which swaps texts and keeps its running animation in the one
 * animatorSet field so the next state can cancel it. Finished cards are reported by
 * ScratchRequestRunnable, and purchases run through buyScratch, both on the executor.
 */
package com.brisaro.common.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.ScratchPurchaseRequest;
import com.brisaro.common.platform.requests.ScratchRequest;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GeneralResponse.GeneralResponseCode;
import com.brisaro.common.platform.responses.ScratchesResponse;
import com.brisaro.common.platform.responses.ScratchesResponse.ScratchesResponseCode;
import com.brisaro.common.sounds.CommonSoundResource;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.ScratchTextView;
import com.brisaro.common.views.ScratchTextView.ScratchTextViewMode;
import com.brisaro.common.views.ScratchView;
import com.brisaro.common.views.ScratchView.EngineListener;
import com.brisaro.common.views.ScratchView.ScratchEngine;
import com.brisaro.common.views.ScratchView.ScratchThreadEngineState;

import java.util.HashMap;

import com.brisaro.tango.slots.R;
import unnamed.Animator2;
import unnamed.Animator2.AnimationListener;
import unnamed.AnimatorSet2;
import unnamed.ConfirmListener;
import unnamed.Evaluators;
import unnamed.NumberFormatter;
import unnamed.Logger;
import unnamed.PropertyAnimator;
import unnamed.SoundPoolPlayer;
import unnamed.YesNoDialog;

public class ScratchActivity extends PopUpActivity {
	/**
	 * Margins in dp before scaling by sizeFactor; on an xlarge screen (factor 2.0) the left margin
	 * becomes 402 dp, then converted to pixels.
	 */
	private static int marginLeft = 201;
	private static int marginTop = 32;
	private ScratchView scratchView;
	private Button exitButton, buyMore, playAgain, instantScratch;
	private MyTextView stickers;
	private FrameLayout scratchLayout;
	/**
	 * Shared by the view, the button handlers and the callbacks; it holds the card queue and its
	 * current response.
	 */
	private ScratchEngine engine;
	/**
	 * The one running animation set; each setUiState branch cancels it before installing its own,
	 * and onDestroy cancels it so infinite repeats stop.
	 */
	private AnimatorSet2 animatorSet;
	/**
	 * True only until the first READY state, so the intro text pulse plays once per activity
	 * instance.
	 */
	private boolean isStart;

	private ScratchTextView dynamicText1;
	private ScratchTextView dynamicText2;
	private ImageView label;

	/**
	 * Keyed by the ids 0 to 5 put into resMap in onCreate; the runnables below play by those keys,
	 * and key 0 is started and stopped around each scratch stroke.
	 */
	private SoundPoolPlayer soundManager;
	/**
	 * Posted with runOnUiThread from engine callbacks so playback is started on the UI thread.
	 */
	private Runnable startScratchSoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(0);
		}
	};

	private Runnable endScratchSoundRunnable = new Runnable() {

		@Override
		public void run() {
			stopSound(0);
		}
	};

	private Runnable winSoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(1);
		}
	};
	private Runnable winUpToSoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(5);
		}
	};

	private Runnable loseSoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(2);
		}
	};

	private Runnable buySoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(3);
		}
	};

	/**
	 * Also shows instantScratch again, which its own click handler hides, so each new card can be
	 * revealed instantly once.
	 */
	private Runnable playAgainSoundRunnable = new Runnable() {

		@Override
		public void run() {
			playSound(4);
			instantScratch.setVisibility(View.VISIBLE);
		}
	};
	private YesNoDialog buyMoreDiamondsDialog;
	private YesNoDialog buyScratchDialog;
	private ProgressBar progressBarScratch;
	/**
	 * Counts repeats of the intro pulse; only even counts play a sound, and it is reset when that
	 * pulse ends.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isStart = true;
		// Everything below reads scratchPricePointResponse without further null checks, which is
		// why this guard finishes the activity when any part is absent.
		if (CommonApplication.isOnlineWithData()
				&& CommonApplication.getInstance().scratchesResponse != null
				&& CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse != null) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);

			setContentView(R.layout.activity_scratch_layout);

			HashMap<Integer, CommonSoundResource> resMap = new HashMap<Integer, CommonSoundResource>();
			resMap.put(0, new CommonSoundResource(R.raw.scratch_sound));
			resMap.put(1, new CommonSoundResource(R.raw.scratch_win));
			resMap.put(2, new CommonSoundResource(R.raw.scratch_lose));
			resMap.put(3, new CommonSoundResource(R.raw.scratch_buy_sound));
			resMap.put(4, new CommonSoundResource(R.raw.scratch_play_again_sound));
			resMap.put(5, new CommonSoundResource(R.raw.instant_offer_small));
			// Sound ids here must match the playSound and stopSound keys used by the runnables.
			soundManager = new SoundPoolPlayer(progressDialog, resMap, 0.7f);

			// Here "$2" becomes the formatted price and "$1" the ticket count; the
			// buyScratchDialog string below uses the opposite mapping, "$1" the raw price and "$2"
			// the formatted tickets.
			buyMoreDiamondsDialog = new YesNoDialog(this, getString(R.string.scratch_not_enough_diamonds_title), getString(
					R.string.scratch_not_enough_diamonds_content).replace("$2",
					NumberFormatter.format(CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.price)).replace("$1",
					String.valueOf(CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.tickets)));
			// Confirming sets result code 5 for the launching activity and closes the popup;
			// cancelling leaves it open.
			buyMoreDiamondsDialog.addListener(new ConfirmListener() {

				@Override
				public void onConfirm() {
					setResult(5);
					finish();
				}

				@Override
				public void onCancel() {

				}
			});

			buyScratchDialog = new YesNoDialog(this, getString(R.string.buy_tickets_with_diamonds).replace("$1",
					String.valueOf(CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.price)).replace("$2",
					NumberFormatter.format(CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.tickets)));
			// Confirming submits buyScratch to the executor because it makes a blocking network
			// call.
			buyScratchDialog.addListener(new ConfirmListener() {

				@Override
				public void onConfirm() {
					executor.submit(buyScratch);
				}

				@Override
				public void onCancel() {

				}
			});

			exitButton = (Button) findViewById(R.id.exit);
			playAgain = (Button) findViewById(R.id.playAgain);
			instantScratch = (Button) findViewById(R.id.instantScratch);
			buyMore = (Button) findViewById(R.id.buyMore);
			stickers = (MyTextView) findViewById(R.id.stickers);
			dynamicText1 = (ScratchTextView) findViewById(R.id.dynamicText1);
			dynamicText2 = (ScratchTextView) findViewById(R.id.dynamicText2);
			label = (ImageView) findViewById(R.id.label);
			dynamicText1.setTypeface(CommonApplication.getInstance().boldFont);
			dynamicText2.setTypeface(CommonApplication.getInstance().boldFont);
			progressBarScratch = (ProgressBar) findViewById(R.id.progress);

			exitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Starts the engine on the next queued card; the sound runnable also makes the instant
			// button visible again.
			playAgain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runOnUiThread(playAgainSoundRunnable);
					engine.start();
				}
			});

			buyMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyMoreHandler();
				}
			});

			scratchLayout = (FrameLayout) findViewById(R.id.scratchActualLayout);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			float sizeFactor;

			// Maps the screen size bucket to the factor used for both the engine and the margins:
			// large gives 1.5, xlarge 2.0, anything else 1.0.
			switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				sizeFactor = 1.5f;
				break;

			case 4: // Configuration.SCREENLAYOUT_SIZE_XLARGE
				sizeFactor = 2.0f;
				break;

			default:
				sizeFactor = 1.0f;
			}

			// The 30 dp value is converted to pixels with the app's display metrics before the
			// engine gets it; each callback below does its work through runOnUiThread so views are
			// touched on the UI thread.
			engine = new ScratchEngine(sizeFactor, 4, 2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
					CommonApplication.getInstance().getResources().getDisplayMetrics()), 1, soundManager, new EngineListener() {

				@Override
				public void onStateChanged(final ScratchThreadEngineState state) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setUiState(state);
						}
					});
				}

				// The engine asks for more cards; this opens the same buy flow as the buy button.
				@Override
				public void onRequestData() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							buyMoreHandler();
						}
					});
				}

				// On a decrease the counter pops from 1.0 to 1.8 and back over 500 ms on both
				// axes; on an increase only the text changes.
				@Override
				public void onQueueSizeChanged(final int stickersLeft, final boolean isDecreased) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isDecreased) {
								PropertyAnimator scaleX = PropertyAnimator.create(stickers, "scaleX", new float[] { 1.0f, 1.8f, 1.0f }).setDuration(
										500);
								scaleX.setInterpolator(new LinearInterpolator());
								PropertyAnimator scaleY = PropertyAnimator.create(stickers, "scaleY", new float[] { 1.0f, 1.8f, 1.0f }).setDuration(
										500);
								scaleY.setInterpolator(new LinearInterpolator());

								AnimatorSet2 set = new AnimatorSet2();
								set.playTogether(scaleX, scaleY);
								set.start();
							}
							stickers.setText(String.valueOf(stickersLeft));
						}
					});
				}

				@Override
				public void onScratchStart() {
					runOnUiThread(startScratchSoundRunnable);
				}

				@Override
				public void onScratchEnd() {
					runOnUiThread(endScratchSoundRunnable);
				}
			});
			// The hardware layer is only set on API 11 and up, where setLayerType exists.
			scratchView = new ScratchView(this, engine);
			if (Build.VERSION.SDK_INT >= 11) {
				scratchView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}

			// Initial cards go into the queue before start; the view's layout params are then
			// sized from the engine's area width and height.
			engine.enqueueResponses(CommonApplication.getInstance().scratchesResponse.scratchesResponse);
			engine.start();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(engine.getAreaWidth(), engine.getAreaHeight());
			params.gravity = Gravity.TOP | Gravity.LEFT;

			Resources r = CommonApplication.getInstance().getResources();
			int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft * sizeFactor, r.getDisplayMetrics());
			int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop * sizeFactor, r.getDisplayMetrics());

			params.leftMargin = left;
			params.topMargin = top;

			// Inserted at child index 4, which fixes its drawing order among the layout's
			// children; addView throws if the layout holds fewer than 4 children.
			scratchLayout.addView(scratchView, 4, params);

			// Reveals the current card at once and hides the button until play again or a purchase
			// shows it again.
			instantScratch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					engine.randomizeScratch();
					instantScratch.setVisibility(View.GONE);
				}
			});

		} else {
			finish();
		}
	}

	/**
	 * The null check covers sounds queued after onDestroy has released and cleared soundManager.
	 */
	private void playSound(int soundId) {
		if (soundManager != null) {
			soundManager.play(soundId);
		}
	}

	private void stopSound(int soundId) {
		if (soundManager != null) {
			soundManager.stopSound(soundId);
		}
	}

	/**
	 * Called from the buy button and from the engine's onRequestData; it compares the cached
	 * diamond balance to the price, so with 40 diamonds and a price of 50 the not-enough dialog
	 * opens instead of the buy dialog.
	 */
	protected void buyMoreHandler() {
		runOnUiThread(buySoundRunnable);
		if (CommonApplication.getInstance().mainResponse.diamonds >= CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.price) {
			buyScratchDialog.show();
		} else {
			buyMoreDiamondsDialog.show();
		}
	}

	/**
	 * Posted after a successful purchase so the new cards can be revealed instantly.
	 */
	protected Runnable showInstantScratchBtnRunnable = new Runnable() {
		
		@Override
		public void run() {
			instantScratch.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Runs on the executor: it shows the progress bar, makes the blocking purchase call, then
	 * handles the reply on the UI thread, skipped if the activity is finishing.
	 */
	private Runnable buyScratch = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(showProgressBarRunnable);

			final Pair<ScratchesResponse, ?> result = new ScratchPurchaseRequest(CommonApplication.getInstance().mainResponse.access_code,
					CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.id).call();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						if (result.first != null && ScratchesResponseCode.valueOf(result.first.code) == ScratchesResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							// The balance is reduced locally rather than reloaded; a balance of
							// 120 with a price of 50 leaves 70.
							CommonApplication.getInstance().mainResponse.diamonds -= CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.price;
							// Already on the UI thread, so runOnUiThread runs this at once.
							runOnUiThread(showInstantScratchBtnRunnable);
							engine.enqueueResponses(result.first.scratchesResponse);
							CommonApplication.getInstance().showToast(
									getString(R.string.scratch_good_luck).replace("$1",
											String.valueOf(CommonApplication.getInstance().scratchesResponse.scratchPricePointResponse.tickets)),
									false);
						} else {
							hideProgressBarRunnable.run();
							// A null response means the call failed; the network error dialog and
							// a failure toast are shown, while a known error code picks finishing
							// or the buy-more dialog, and any other code only hides the progress
							// bar.
							if (result.first == null) {
								showNetworkErrorDialogRunnable.run();
								CommonApplication.getInstance().showToast(getString(R.string.purchase_failed), false);
							} else {
								switch (ScratchesResponse.ScratchesResponseCode.valueOf(result.first.code)) {
								case AUTHENTICATION_FAILED:
									finish();
									break;

								case NOT_ENOUGH_DIAMONDS:
									buyMoreDiamondsDialog.show();
									break;

								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Each dialog field is cleared before the dialog is hidden and cancelled; the animation set is
	 * cancelled so its infinite repeats stop, and soundManager is released and nulled, which the
	 * playSound and stopSound checks rely on.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (buyMoreDiamondsDialog != null) {
			Dialog dialog = buyMoreDiamondsDialog;
			buyMoreDiamondsDialog = null;
			dialog.hide();
			dialog.cancel();
		}

		if (buyScratchDialog != null) {
			Dialog dialog = buyScratchDialog;
			buyScratchDialog = null;
			dialog.hide();
			dialog.cancel();
		}

		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}

		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}

	}

	/**
	 * Reached through onStateChanged on the UI thread; END shows the result and reports the card,
	 * READY shows the win-up-to prompt, SCRATCHING resets leftover effects, and other states are
	 * ignored.
	 */
	public void setUiState(ScratchThreadEngineState state) {

		switch (state) {
		case END:
			// Only sets the text pulse size below, 1.25 for a win and 1.1 otherwise.
			boolean won = engine.getCurrentResponse().amount_won > 0;
			playAgain.setVisibility(View.VISIBLE);
			label.setVisibility(View.GONE);

			// Zero winnings show the almost-won texts with amount_almost_won and the lose sound;
			// any other amount shows amount_won and the win sound.
			if (engine.getCurrentResponse().amount_won == 0) {
				dynamicText1.setText(getString(R.string.scratch_almost_won_1));
				dynamicText2.setText(getString(R.string.scratch_almost_won_2).replace("$1",
						NumberFormatter.format(engine.getCurrentResponse().amount_almost_won)));
				runOnUiThread(loseSoundRunnable);
			} else {
				dynamicText1.setText(getString(R.string.scratch_you_won_1));
				dynamicText2.setText(getString(R.string.scratch_you_won_2).replace("$1",
						NumberFormatter.format(engine.getCurrentResponse().amount_won)));
				runOnUiThread(winSoundRunnable);

			}

			// The previous set is cancelled before the end set replaces it in animatorSet.
			if (animatorSet != null) {
				animatorSet.cancel();
			}

			// play again pulse
			AnimatorSet2 playAgainAnimatorSet = new AnimatorSet2();
			// Scales the play-again button between 1.05 and 1.0 forever, reversing every 500 ms.
			PropertyAnimator scaleX = PropertyAnimator.create(playAgain, "scaleX", new float[] { 1.05f, 1.0f }).setDuration(500);
			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.REVERSE);
			PropertyAnimator scaleY = PropertyAnimator.create(playAgain, "scaleY", new float[] { 1.05f, 1.0f }).setDuration(500);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.REVERSE);
			playAgainAnimatorSet.playTogether(scaleX, scaleY);

			// text changes
			AnimatorSet2 textSet = new AnimatorSet2();

			AnimatorSet2 textAffectSet1 = new AnimatorSet2();

			// Each text runs two steps in sequence: progress 0 to 1 over 500 ms with the mode
			// switched at once to a NORMAL_TO_LOSE or NORMAL_TO_WIN transition, then progress
			// swinging between 1.0 and 0.5 forever in LOSE or WIN mode.
			PropertyAnimator progress = PropertyAnimator.create(dynamicText1, "progress", new float[] { 0, 1.0f }).setDuration(500);
			PropertyAnimator mode = PropertyAnimator.create(dynamicText1, "mode", Evaluators.scratchModeEvaluator,
					new Object[] { engine.getCurrentResponse().amount_won == 0 ? ScratchTextViewMode.NORMAL_TO_LOSE
							: ScratchTextViewMode.NORMAL_TO_WIN }).setDuration(0);

			PropertyAnimator progressBack = PropertyAnimator.create(dynamicText1, "progress", new float[] { 1.0f, 0.5f }).setDuration(500);
			progressBack.setRepeatCount(ValueAnimator.INFINITE);
			progressBack.setRepeatMode(ValueAnimator.REVERSE);
			PropertyAnimator modeBack = PropertyAnimator
					.create(dynamicText1, "mode", Evaluators.scratchModeEvaluator,
							new Object[] { engine.getCurrentResponse().amount_won == 0 ? ScratchTextViewMode.LOSE : ScratchTextViewMode.WIN })
					.setDuration(0);

			AnimatorSet2 toSet1 = new AnimatorSet2();
			toSet1.playTogether(progress, mode);

			AnimatorSet2 backSet1 = new AnimatorSet2();
			backSet1.playTogether(progressBack, modeBack);

			textAffectSet1.playSequentially(toSet1, backSet1);

			AnimatorSet2 textAffectSet2 = new AnimatorSet2();

			PropertyAnimator progress1 = PropertyAnimator.create(dynamicText2, "progress", new float[] { 0, 1.0f }).setDuration(500);
			PropertyAnimator mode1 = PropertyAnimator.create(dynamicText2, "mode", Evaluators.scratchModeEvaluator,
					new Object[] { engine.getCurrentResponse().amount_won == 0 ? ScratchTextViewMode.NORMAL_TO_LOSE
							: ScratchTextViewMode.NORMAL_TO_WIN }).setDuration(0);

			PropertyAnimator progressBack1 = PropertyAnimator.create(dynamicText2, "progress", new float[] { 1.0f, 0.5f }).setDuration(500);
			progressBack1.setRepeatCount(ValueAnimator.INFINITE);
			progressBack1.setRepeatMode(ValueAnimator.REVERSE);
			PropertyAnimator modeBack1 = PropertyAnimator
					.create(dynamicText2, "mode", Evaluators.scratchModeEvaluator,
							new Object[] { engine.getCurrentResponse().amount_won == 0 ? ScratchTextViewMode.LOSE : ScratchTextViewMode.WIN })
					.setDuration(0);

			AnimatorSet2 toSet2 = new AnimatorSet2();
			toSet2.playTogether(progress1, mode1);

			AnimatorSet2 backSet2 = new AnimatorSet2();
			backSet2.playTogether(progressBack1, modeBack1);

			textAffectSet2.playSequentially(toSet2, backSet2);

			// Both texts run their two-step sequences side by side.
			textSet.playTogether(textAffectSet1, textAffectSet2);

			// scratch pulse
			PropertyAnimator endAlpha = PropertyAnimator.create(scratchView, "alphaEnd", new int[] { 127, 255 }).setDuration(500);
			endAlpha.setRepeatCount(ValueAnimator.INFINITE);
			endAlpha.setRepeatMode(ValueAnimator.REVERSE);

			PropertyAnimator endScale = PropertyAnimator.create(scratchView, "scaleEnd", new float[] { 1, 1.2f, 1, 1.2f }).setDuration(500);
			endScale.setRepeatCount(2);
			endScale.setRepeatMode(ValueAnimator.REVERSE);

			// text pulse
			PropertyAnimator text1ScaleX = PropertyAnimator.create(dynamicText1, "scaleX", new float[] { 1, won ? 1.25f : 1.1f }).setDuration(500);
			text1ScaleX.setInterpolator(new LinearInterpolator());
			PropertyAnimator text1ScaleY = PropertyAnimator.create(dynamicText1, "scaleY", new float[] { 1, won ? 1.25f : 1.1f }).setDuration(500);
			text1ScaleY.setInterpolator(new LinearInterpolator());

			PropertyAnimator text2ScaleX = PropertyAnimator.create(dynamicText2, "scaleX", new float[] { 1, won ? 1.25f : 1.1f }).setDuration(500);
			text2ScaleX.setInterpolator(new LinearInterpolator());
			PropertyAnimator text2ScaleY = PropertyAnimator.create(dynamicText2, "scaleY", new float[] { 1, won ? 1.25f : 1.1f }).setDuration(500);
			text2ScaleY.setInterpolator(new LinearInterpolator());

			AnimatorSet2 endTextSet = new AnimatorSet2();
			endTextSet.playTogether(playAgainAnimatorSet, textSet, endAlpha, endScale, text1ScaleX, text1ScaleY, text2ScaleX, text2ScaleY);
			// Stored so the next READY or SCRATCHING state cancels it, including its infinite
			// parts.
			animatorSet = endTextSet;
			endTextSet.start();

			// Reports the finished card's id on the executor while the end animation plays.
			executor.submit(new ScratchRequestRunnable(engine.getCurrentResponse().id));

			break;
		case READY:

			if (animatorSet != null) {
				animatorSet.cancel();
			}

			// Only on the first READY: both texts pulse from 1 to 1.3, with repeat count 3
			// reversing, so each runs four passes.
			if (isStart) {
				PropertyAnimator startText1ScaleX = PropertyAnimator.create(dynamicText1, "scaleX", new float[] { 1, 1.3f }).setDuration(500);
				startText1ScaleX.setRepeatCount(3);
				startText1ScaleX.setRepeatMode(ValueAnimator.REVERSE);
				startText1ScaleX.setInterpolator(new LinearInterpolator());
				PropertyAnimator startText1ScaleY = PropertyAnimator.create(dynamicText1, "scaleY", new float[] { 1, 1.3f }).setDuration(500);
				startText1ScaleY.setRepeatCount(3);
				startText1ScaleY.setRepeatMode(ValueAnimator.REVERSE);
				startText1ScaleY.setInterpolator(new LinearInterpolator());

				PropertyAnimator startText2ScaleX = PropertyAnimator.create(dynamicText2, "scaleX", new float[] { 1, 1.3f }).setDuration(500);
				startText2ScaleX.setRepeatCount(3);
				startText2ScaleX.setRepeatMode(ValueAnimator.REVERSE);
				startText2ScaleX.setInterpolator(new LinearInterpolator());
				PropertyAnimator startText2ScaleY = PropertyAnimator.create(dynamicText2, "scaleY", new float[] { 1, 1.3f }).setDuration(500);
				startText2ScaleY.setRepeatCount(3);
				startText2ScaleY.setRepeatMode(ValueAnimator.REVERSE);
				startText2ScaleY.setInterpolator(new LinearInterpolator());

				// The listener sits on one of the four animators so each repeat is counted once;
				// the three repeats see count 0, 1 and 2, so the win-up-to sound plays twice.
				startText2ScaleY.addListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animator2 animation) {
					}

					@Override
					public void onAnimationRepeat(Animator2 animation) {
						if (count % 2 == 0) {
							Logger.log("repeat", String.valueOf(count));
							runOnUiThread(winUpToSoundRunnable);
						}
						count++;
					}

					@Override
					public void onAnimationEnd(Animator2 animation) {
						count = 0;
					}

					@Override
					public void onAnimationCancel(Animator2 animation) {
					}
				});

				AnimatorSet2 startScratchPulse = new AnimatorSet2();
				startScratchPulse.setDuration(1000);
				startScratchPulse.playTogether(startText1ScaleX, startText1ScaleY, startText2ScaleX, startText2ScaleY);

				animatorSet = startScratchPulse;
				startScratchPulse.start();
				isStart = false;
			} else {
				// Later READY states run a zero-duration set that restores the button, text and
				// scratch-view values the END animations left behind.
				AnimatorSet2 resetAnimatorSet = new AnimatorSet2();
				PropertyAnimator ev = PropertyAnimator.create(playAgain, "scaleX", new float[] { 1.0f }).setDuration(0);
				resetAnimatorSet.playTogether(ev, PropertyAnimator.create(playAgain, "scaleY", new float[] { 1.0f }).setDuration(0),
						PropertyAnimator.create(scratchView, "alphaEnd", new int[] { 0 }).setDuration(0),
						PropertyAnimator.create(scratchView, "scaleEnd", new float[] { 0 }).setDuration(0),

						PropertyAnimator.create(dynamicText1, "scaleX", new float[] { 1.0f }).setDuration(0),
						PropertyAnimator.create(dynamicText1, "scaleY", new float[] { 1.0f }).setDuration(0),

						PropertyAnimator.create(dynamicText2, "scaleX", new float[] { 1.0f }).setDuration(0),
						PropertyAnimator.create(dynamicText2, "scaleY", new float[] { 1.0f }).setDuration(0));
				animatorSet = resetAnimatorSet;
				resetAnimatorSet.start();
			}

			// Hides play again, shows the label and fills the texts with the formatted
			// scratch_max_win, back in NORMAL mode.
			playAgain.setVisibility(View.GONE);
			label.setVisibility(View.VISIBLE);

			dynamicText1.setText(getString(R.string.scratch_win_up_to_1));
			dynamicText2.setText(getString(R.string.scratch_win_up_to_2).replace("$1",
					NumberFormatter.format(CommonApplication.getInstance().mainResponse.scratch_max_win)));
			dynamicText1.setMode(ScratchTextViewMode.NORMAL);
			dynamicText2.setMode(ScratchTextViewMode.NORMAL);
			break;
		// Starting to scratch cancels any running set and runs the same zero-duration reset as a
		// later READY, but leaves the texts unchanged.
		case SCRATCHING:
			if (animatorSet != null) {
				animatorSet.cancel();
			}
			AnimatorSet2 resetAnimatorSet1 = new AnimatorSet2();
			PropertyAnimator ev1 = PropertyAnimator.create(playAgain, "scaleX", new float[] { 1.0f }).setDuration(0);
			resetAnimatorSet1.playTogether(ev1, PropertyAnimator.create(playAgain, "scaleY", new float[] { 1.0f }).setDuration(0),
					PropertyAnimator.create(scratchView, "alphaEnd", new int[] { 0 }).setDuration(0),
					PropertyAnimator.create(scratchView, "scaleEnd", new float[] { 0 }).setDuration(0),

					PropertyAnimator.create(dynamicText1, "scaleX", new float[] { 1.0f }).setDuration(0),
					PropertyAnimator.create(dynamicText1, "scaleY", new float[] { 1.0f }).setDuration(0),

					PropertyAnimator.create(dynamicText2, "scaleX", new float[] { 1.0f }).setDuration(0),
					PropertyAnimator.create(dynamicText2, "scaleY", new float[] { 1.0f }).setDuration(0));
			animatorSet = resetAnimatorSet1;
			resetAnimatorSet1.start();

			playAgain.setVisibility(View.GONE);
			label.setVisibility(View.VISIBLE);
			dynamicText1.setMode(ScratchTextViewMode.NORMAL);
			dynamicText2.setMode(ScratchTextViewMode.NORMAL);
			break;

		default:
			break;
		}
	}

	/**
	 * Reports one finished card by id on the executor; it stores itself in retryRunnable and
	 * disables the buy and play-again buttons with the progress bar shown until the reply arrives.
	 */
	public class ScratchRequestRunnable implements Runnable {
		private final long scratchId;

		public ScratchRequestRunnable(long id) {
			scratchId = id;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					buyMore.setEnabled(false);
					playAgain.setEnabled(false);
					progressBarScratch.setVisibility(View.VISIBLE);
				}
			});
			// Blocking call; it runs on the executor thread, never the UI thread.
			final Pair<GeneralResponse, ?> result = new ScratchRequest(CommonApplication.getInstance().mainResponse.access_code, scratchId).call();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						// Success or TICKET_NOT_AVAILABLE re-enables both buttons and hides the
						// progress bar; a null result shows the network error dialog,
						// GENERAL_USER_NOT_FOUND finishes, and other codes leave the buttons
						// disabled.
						if (result.first != null && GeneralResponseCode.valueOf(result.first.code) == GeneralResponseCode.SUCCESS) {
							buyMore.setEnabled(true);
							playAgain.setEnabled(true);
							progressBarScratch.setVisibility(View.INVISIBLE);
						} else {
							if (result.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {

								case GENERAL_USER_NOT_FOUND:
									finish();
									break;

								case TICKET_NOT_AVAILABLE:
									buyMore.setEnabled(true);
									playAgain.setEnabled(true);
									progressBarScratch.setVisibility(View.INVISIBLE);
									break;

								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}
}

/*
 * Runs one slot-machine table screen. onCreate checks that the shared configuration and graphics
 * are loaded, then builds the SlotsState model, the SlotsScene drawn by SlotsSceneSurfaceView, the
 * sound players and the dialogs, and wires each scene button to state changes. A spin goes from a
 * button through spin() or the bet-max handler, which starts the reels in SlotsState and hands a
 * SpinTask to the executor. That task calls the game server, updates the shared mainResponse,
 * waits out the rest of the spin time and stops the reels at the result, posting dialog work back
 * to the UI thread. SlotsState reports bonus games, level-ups and auto-spin ticks through
 * listeners, and onActivityResult continues those flows when the bonus game or the Facebook
 * connect screen returns.
 */
package com.brisaro.slots.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.BaseActivity;
import com.brisaro.common.activities.ConnectWithFacebookActivity;
import com.brisaro.common.platform.requests.PublishOnFacebookRequest;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.sounds.CommonSoundResource;
import com.brisaro.common.util.AdjustIOEvent;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.SlotsSceneSurfaceView;
import com.brisaro.slots.dialogs.PaytableDialog;
import com.brisaro.slots.graphics.ClickListener;
import com.brisaro.slots.graphics.SlotsScene;
import com.brisaro.slots.graphics.SlotsState;
import com.brisaro.slots.graphics.SoundButton;
import com.brisaro.slots.graphics.SpinButton;
import com.brisaro.slots.graphics.StopReelButton;
import com.brisaro.slots.responses.FreeSpinConfigurationResponse;
import com.brisaro.slots.responses.SpinResultResponse;
import com.brisaro.slots.responses.ThemeResponse;
import com.brisaro.slots.responses.enumerations.ThemeType;
import com.brisaro.tango.slots.R;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.IqDisclaimerDialog;
import unnamed.ScreenLayout;
import unnamed.DisclaimerListener;
import unnamed.SoundPoolPlayer;
import unnamed.FacebookSession;
import unnamed.AdEventListener;
import unnamed.Logger;
import unnamed.LevelUpDialog;
import unnamed.NewThemeDialog;
import unnamed.LevelUpListener;
import unnamed.ThemeShareListener;
import unnamed.EndSessionRequest;
import unnamed.PlaySpinRequest;

public class SlotsActivity extends BaseActivity {

	private SlotsSceneSurfaceView sceneSurfaceView;
	private SlotsScene scene;
	private SlotsState state;
	private AbsoluteLayout rootLayout;
	private PaytableDialog paytableDialog;
	private SoundPoolPlayer soundManager;
	private MediaPlayer backgroundMusic;
	protected SlotsState.InfoForDialogs infoForDialogs;
	/**
	 * Posted to the UI thread at the start of every spin. It copies the field into a local first,
	 * so a dialog nulled by onDestroy in the meantime is skipped rather than called.
	 */
	private Runnable paytableRefreshTask = new Runnable() {
		public void run() {
			PaytableDialog dialog = paytableDialog;
			if (dialog != null) {
				dialog.onSpinStarted();
			}
		}
	};

	private NewThemeDialog unlockDialog;
	/**
	 * Holds the network task that is running; each task sets it on entry, and a failed spin sets
	 * it again just before the network error dialog is shown.
	 */
	private Runnable currentTask;
	/**
	 * Level captured when the level-up share button is pressed, so the share can still be sent
	 * after the Facebook connect screen returns.
	 */
	private int level;
	/**
	 * Sorts themes in ascending order of available_on_level. It is a raw Comparator that casts
	 * both arguments, so it must only be given ThemeResponse lists.
	 */
	static Comparator<ThemeResponse> themeLevelComparator = new Comparator() {
        public int compareByLevel(ThemeResponse left, ThemeResponse right) {
            return Integer.valueOf(left.available_on_level).compareTo(
                    right.available_on_level);
        }

		@Override
		public int compare(Object object, Object object1) {
			return compareByLevel((ThemeResponse) object, (ThemeResponse) object1);
		}
	};
    /**
     * Theme chosen for a Facebook share, kept until onActivityResult handles result code 3002.
     */
    private ThemeResponse pendingTheme;

	@Override
	public boolean isPaymentActivity() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonApplication.getInstance().lastActivity = new WeakReference<>(
				SlotsActivity.this);
		// Without a ready application, slot configuration and graphics the screen cannot be built,
		// so it closes at once. onDestroy clears slotGraphics, which means a new launch needs them
		// loaded again.
		if (!SlotsApplication.isReady() || SlotsApplication.slotConfiguration == null
				|| SlotsApplication.slotGraphics == null) {
			finish();
			return;
		} else {
        // Sends the enter-table tracking event only once per install: the preference flag is set
        // to true right after the first send.
        if (!CommonApplication.getInstance()
                .getAppPreferences().getBoolean(getString(R.string.apps_flyer_first_enter_in_table_preference_key), false)) {
            final AdjustEvent enterTableEvent = new AdjustEvent(AdjustIOEvent.ENTER_TABLE.getValue());
            Adjust.trackEvent(enterTableEvent);
            CommonApplication.getInstance().saveBoolean(getString(R.string.apps_flyer_first_enter_in_table_preference_key), true);
        }

        final FreeSpinConfigurationResponse freeSpinConfigurationResponse;
        final List<FreeSpinConfigurationResponse> configurationResponses = SlotsApplication.initSoundResources().freeSpinConfigurationsResponse;
        FreeSpinConfigurationResponse freeSpinConfigurationResponseTmp = null;
        // A null list or no match leaves the configuration null, and that null goes into
        // SlotsState. When several entries match, later ones overwrite earlier ones.
        if (configurationResponses != null)
        {
            // keep the last configuration matching the current theme
            for (final FreeSpinConfigurationResponse response : configurationResponses) {
                // The theme type is picked from the reel count: 3 reels gives the three-reel id,
                // any other count the five-reel id. The same choice is repeated in the spin and
                // end-session requests.
                if (response.freeSpinsThemeId == SlotsApplication.lastSyncTime
                        && response.freeSpinsThemeType == (SlotsApplication.slotConfiguration
                                .getReelCount() == 3 ? ThemeType.THREE_REEL.id()
                                : ThemeType.FIVE_REEL.id())) {
                    freeSpinConfigurationResponseTmp = response;
                }
            }
        }
        freeSpinConfigurationResponse =  freeSpinConfigurationResponseTmp;

			rootLayout = new AbsoluteLayout(this);
			// Lets the hardware volume keys adjust the music stream, which is the stream the
			// background music and effects use.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
			shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
			shareIntent.setType("text/plain");

			unlockDialog = new NewThemeDialog(this,
					SlotsApplication.precomputations,
					SlotsApplication.slotGraphics,
					SlotsApplication.slotConfiguration);
			paytableDialog = new PaytableDialog(this,
					SlotsApplication.slotGraphics,
					SlotsApplication.slotConfiguration,
					SlotsApplication.precomputations);
			unlockDialog.addListener(new ThemeShareListener() {

				@Override
				public void onTwitterShare(final ThemeResponse response) {
					executor.submit(new Runnable() {
						public void run() {
						}
					});
				}

				@Override
				public void onFacebookShare(ThemeResponse response) {
					// Users already signed in with Facebook publish straight away. Others are sent
					// to ConnectWithFacebookActivity with result code 3002, and onActivityResult
					// finishes the share with pendingTheme.
					if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
						pendingTheme = response;
						executor.submit(new ThemeUnlockTask(SlotsApplication
								.getInstance().mainResponse.access_code,
								response.id));
					} else {
						pendingTheme = response;
						Intent intent = new Intent(SlotsActivity.this,
								ConnectWithFacebookActivity.class);
						intent.putExtra("resultCode", 3002);
						startActivityForResult(intent, 65542);
					}
				}

			});

            iQDisclaimerDialog = new IqDisclaimerDialog(this);
            iQDisclaimerDialog.addListener(new DisclaimerListener() {
                @Override
                public void onStartSubscription() {
                    // launch InternetQ ads
                    final AdEventListener listener = new AdEventListener() {
                    };
                    // The progress bar is shown before the ad request so the user sees activity
                    // while the ad loads.
                    showProgressBarRunnable.run();
                    CommonApplication.internetQAdapter.showAd(SlotsActivity.this,listener);
                }
            });

			// Maps sound ids to sources. The first five come from files in the app's files
			// directory and the rest are bundled raw resources. The ids are the keys that play()
			// is called with, for example 65544 for the button press.
			HashMap<Integer, CommonSoundResource> soundResources = new HashMap<Integer, CommonSoundResource>();
			soundResources.put(65536, new CommonSoundResource(
					SlotsApplication.getInstance().getFilesDir()
							+ "/win.mp3"));
            soundResources.put(65537, new CommonSoundResource(
					SlotsApplication.getInstance().getFilesDir()
							+ "/spin.mp3"));
            soundResources.put(65539, new CommonSoundResource(
					SlotsApplication.getInstance().getFilesDir()
							+ "/wild.mp3"));
            soundResources.put(65540, new CommonSoundResource(
					SlotsApplication.getInstance().getFilesDir()
							+ "/scatter.mp3"));
            soundResources.put(65541, new CommonSoundResource(
					SlotsApplication.getInstance().getFilesDir()
							+ "/bonus.mp3"));
            soundResources.put(65543, new CommonSoundResource(
					R.raw.slot_a_lot_wheel_stops));
            soundResources.put(65542,
					new CommonSoundResource(R.raw.insert_coin));
            soundResources.put(65544, new CommonSoundResource(R.raw.press_button));
            soundResources.put(65545, new CommonSoundResource(R.raw.pull_lever));
            soundResources.put(65546, new CommonSoundResource(R.raw.release_lever));
            soundResources.put(65538, new CommonSoundResource(R.raw.auto_pin));
            soundResources.put(65548, new CommonSoundResource(R.raw.money_sound));
            soundResources.put(65549, new CommonSoundResource(R.raw.coins_animation));

			soundManager = new SoundPoolPlayer(progressDialog, soundResources);

			// Any failure while loading background.mp3 is only logged, so the table still opens
			// without music. The stream is closed in the finally block in every case.
			FileInputStream inputStream = null;
			try {

				inputStream = new FileInputStream(
						SlotsApplication.getInstance().getFilesDir()
								+ "/background.mp3");
				backgroundMusic = new MediaPlayer();
				backgroundMusic.reset();
				backgroundMusic.setDataSource(inputStream.getFD());
				// prepare() runs synchronously on the UI thread, so the player is ready before
				// SlotsState receives it.
				backgroundMusic.prepare();
				backgroundMusic.setLooping(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			ClickListener spinClickListener = new ClickListener() {

				@Override
				public void onClick(MotionEvent event) {
					// The spin itself always runs on the UI thread, whatever thread delivers the
					// click.
					runOnUiThread(new Runnable() {
						public void run() {
							spin();
						}
					});
				}
			};

			state = new SlotsState(SlotsApplication.slotConfiguration,
					soundManager, SlotsApplication.precomputations,
					backgroundMusic, spinClickListener,freeSpinConfigurationResponse);

			if (SlotsApplication.slotGraphics == null) {
				finish();
				return;
			}

			scene = new SlotsScene(SlotsApplication.slotConfiguration,
					SlotsApplication.slotGraphics, state,
					SlotsApplication.precomputations);
			sceneSurfaceView = new SlotsSceneSurfaceView(this, scene, state);

			scene.buyChipsButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					soundManager.play(65544); // press button sound
					// Chips button handler
					getChipsHandler();
				}
			};

			scene.exitButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					// Exit button
					soundManager.play(65544);
					executor.submit(leaveTableTask);
					finish();
				}
			};

			scene.soundButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					soundManager.play(65544);
					// Toggles the sound state, then saves the new on/off value to preferences.
					// Turning sound off pauses the music and stops every playing effect; turning
					// it on only restarts the music.
					state.toggleSound(SystemClock.elapsedRealtime());
					boolean enableSound = state.getSoundButtonState() ==  SoundButton.SoundButtonState.SOUND_ENABLED ? true
							: false;
					SlotsApplication
							.getInstance()
							.saveBoolean(
									getString(R.string.quick_settings_sounds_preference_key),
									enableSound);
					if (!enableSound) {
						SlotsApplication.controlPlayer(backgroundMusic,
								CommonApplication.MediaPlayerAction.PAUSE);
						soundManager.stopAll();
					} else {
						SlotsApplication.controlPlayer(backgroundMusic,
								CommonApplication.MediaPlayerAction.START);
					}
				}
			};
			scene.linesButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					state.addLine(SystemClock.elapsedRealtime());
				}
			};
			scene.chipsButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					state.addChipsPerLine(SystemClock.elapsedRealtime());
				}
			};
			scene.betMaxButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					// bet max button
					soundManager.play(65542); // insert coin sound
					long time = SystemClock.elapsedRealtime();
					// betMax decides whether the maximum bet can be placed. If it returns true,
					// the reels start and a SpinTask is queued with the bet state now holds;
					// otherwise the chips purchase flow opens.
					if (state.betMax(time)) {
						state.startSpinning(time);
						executor.submit(new SpinTask(state.getChipsPerLine(),
								state.getLines()));
					} else {
						getChipsHandler();
					}
				}
			};
			scene.spinButton.listener = new SpinButton.SpinButtonListener() {

				@Override
				public void onStopAutoSpin() {
					state.toggleAutoSpinButton(false);
				}

				@Override
				public void onSpin() {
					SlotsActivity.this.spin();
				}

				@Override
				public void onAutoSpin() {
					state.toggleAutoSpinButton(true);
				}
			};
			scene.paytableButton.listener = new ClickListener() {
				public void onClick(MotionEvent event) {
					// paytable button
					runOnUiThread(new Runnable() {
						public void run() {
							soundManager.play(65544);
							paytableDialog.show();
						}
					});
				}
			};
			// The loop variable is final, so each listener stops the reel of its own button.
			for (final StopReelButton button : scene.stopReelButtons) {
				button.listener = new ClickListener() {
					public void onClick(MotionEvent event) {
						state.stopReelIndependently(button.getReel());
					}
				};
			}

			unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the theme-unlock dialog resumes auto-spin if it was running.
					state.resumeAutoSpinIfNecessary(true);
				}
			});
			state.listenerForDialogs = new SlotsState.ListenerForDialogs() {

				@Override
				public void onInfoForDialogs(
						final SlotsState.InfoForDialogs dialogsInfo) {
					runOnUiThread(new Runnable() {
						public void run() {
							infoForDialogs = dialogsInfo;
							// A bonus game takes precedence over a level-up. A pending level-up is
							// shown later, from onActivityResult, once the bonus game returns.
							if (dialogsInfo.infoForBonusGame != null) {
								Intent intent = new Intent(SlotsActivity.this,
										BonusGameActivity.class);
								intent.putExtra(
										"bonus",
										dialogsInfo.infoForBonusGame.bonus);
								// The bonus list is copied into a long array because Intent extras
								// take a primitive array and not a List of Longs.
								long[] bonuses = new long[dialogsInfo.infoForBonusGame.bonuses
										.size()];
								for (int i = 0; i < dialogsInfo.infoForBonusGame.bonuses
										.size(); i++) {
									bonuses[i] = dialogsInfo.infoForBonusGame.bonuses
											.get(i);
								}
								intent.putExtra(
										"bonuses",
										bonuses);

								startActivityForResult(intent, 1);
							} else if (dialogsInfo.infoForLevelUp != null) {
								showLevelUpDialog();
							}
						}
					});
				}

			};

			state.listenerForAutoSpin = new SlotsState.ListenerForAutoSpin() {

				@Override
				public void onAutoSpin(final boolean autoSpinActive) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Each auto-spin tick queues another SpinTask with the current bet; a
							// false tick opens the chips purchase flow instead.
							if (autoSpinActive) {
								executor.submit(new SpinTask(state
										.getChipsPerLine(), state.getLines()));
							} else {
								getChipsHandler();
							}
						}
					});
				}

			};
			sceneSurfaceView.setKeepScreenOn(true);

			// When the precomputed scene size equals the screen, the surface fills the window.
			// Otherwise it is centred. For example, an 800x480 scene on an 854x480 screen is
			// placed at x = (854 - 800) / 2 = 27 and y = 0.
			if (SlotsApplication.precomputations.WIDTH == ScreenLayout.screenLongSide
					&& SlotsApplication.precomputations.HEIGHT == ScreenLayout.screenShortSide) {
				setContentView(sceneSurfaceView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				AbsoluteLayout absoluteLayout = new AbsoluteLayout(this);
				absoluteLayout
						.addView(
								sceneSurfaceView,
								new AbsoluteLayout.LayoutParams(
										SlotsApplication.precomputations.WIDTH,
										SlotsApplication.precomputations.HEIGHT,
										(int) ((ScreenLayout.screenLongSide - SlotsApplication.precomputations.WIDTH) / 2f),
										(int) ((ScreenLayout.screenShortSide - SlotsApplication.precomputations.HEIGHT) / 2f)));
				setContentView(absoluteLayout,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
	}

	/**
	 * Refuses the spin when the balance cannot cover chips per line times lines. For example, a
	 * balance of 40 with 10 chips on 5 lines (50) opens the chips handler instead; a balance of 50
	 * or more starts the reels and queues the request.
	 */
	private void spin() {
		if (state.getBalance() < state.getChipsPerLine() * state.getLines()) {
			getChipsHandler();
		} else {
			state.startSpinning(SystemClock.elapsedRealtime());
			executor.submit(new SpinTask(state.getChipsPerLine(), state
					.getLines()));
		}
	}

	/**
	 * Runs one spin request off the UI thread with the bet fixed when the task was created. The
	 * same instance can be run again after a network error, which is why it keeps spinStarted.
	 */
	class SpinTask implements Runnable {
		private final long chipsPerLine;
		private final int lines;
		private boolean spinStarted;

		public SpinTask(long chipsPerLine, int lines) {
			this.chipsPerLine = chipsPerLine;
			this.lines = lines;
		}

		public void run() {
			currentTask = this;
			// restart the reels when the task is retried
			if (spinStarted) {
				state.startSpinning(SystemClock.elapsedRealtime());
			}
			// play sound for spin
			if (state.isActualAutoSpin()) {
				soundManager.play(65538);
			} else {
				soundManager.play(65537, 1, 100);
			}
			runOnUiThread(paytableRefreshTask);
			long start = System.currentTimeMillis();
			Pair<SpinResultResponse, ?> responsePair = new PlaySpinRequest(
					SlotsApplication.getInstance().primaryGameServer.ip,
					SlotsApplication.getInstance().primaryGameServer.port,
					SlotsApplication.getInstance().mainResponse.access_code,
					chipsPerLine, lines,
					SlotsApplication.lastSyncTime,
					SlotsApplication.syncCounter,
					 SlotsApplication.slotConfiguration
                    .getReelCount() == 3 ? ThemeType.THREE_REEL.id()
                    : ThemeType.FIVE_REEL.id(),
					String.valueOf(SlotsApplication.getInstance().primaryGameServer.id)).call();
			// Start and end times bracket the request, so the wait below only covers the part of
			// the spin time the network has not already used.
			spinStarted = true;
			long end = System.currentTimeMillis();

			if (responsePair.first != null && SpinResultResponse.SpinResultResponseCode.valueOf(responsePair.first.code) == SpinResultResponse.SpinResultResponseCode.SUCCESS) {
				try {
					SlotsApplication.getInstance().mainResponse.level = responsePair.first.level;
					SlotsApplication.getInstance().mainResponse.progress = responsePair.first.progress;
                    // Subtracts the net cost of the spin from the shared chip count. For example,
                    // a bet of 10 x 5 = 50 with a win of 30 and no bonus coins or bonus takes 20
                    // chips; a win of 80 subtracts -30, which adds 30 chips.
                    SlotsApplication.getInstance().mainResponse.chips -= 1L * (chipsPerLine * lines)
                            - responsePair.first.getResult().getWonAmount()
                            - responsePair.first.getBonusCoins() - responsePair.first.getResult().getBonus();
                    SlotsApplication.initSoundResources().maxBetPerLine = responsePair.first.maxBetPerLine;
                    SlotsApplication.initSoundResources().maxLines = responsePair.first.maxLines;
                    SlotsApplication.initSoundResources().defaultBetPerLineIndex = responsePair.first.defaultBetPerLineIndex;
                    SlotsApplication.initSoundResources().defaultLines = responsePair.first.defaultLines;
					// The stop positions are prepared before the sleep, so the reels can settle on
					// this result when stopAtResult runs.
					state.prepareStopReels(responsePair.first);
					// Keeps each spin visible for at least the state's spinning time. For example,
					// a spinning time of 2000 ms and a request of 500 ms sleeps 1500 ms; a request
					// of 2500 ms gives a negative value, which max clamps to 0.
					Thread.sleep(Math.max(state.getSpinningTime() - (end - start), 0l));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stop call runs on this worker thread. Only the paytable update is posted to
				// the UI thread, and only while the activity is not finishing.
				state.stopAtResult(SystemClock.elapsedRealtime(), responsePair.first);
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							PaytableDialog dialog = paytableDialog;
							if (dialog != null) {
								dialog.onSpinResult(responsePair.first);
							}
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							// Every failure stops the reels first. Server codes that are not
							// listed show nothing more.
							state.stop();
							if (responsePair.first != null) {
								switch (SpinResultResponse.SpinResultResponseCode.valueOf(responsePair.first.code)) {
									case NOT_ENOUGH_COINS:
										getChipsHandler();
										break;
									case NO_OPEN_SESSION:
										messageDialog
												.showTitleAndContentResources(
														R.string.sorry,
														R.string.no_open_session);
										break;
									case NO_SUCH_THEME:
										messageDialog
												.showTitleAndContentResources(
														R.string.sorry,
														R.string.this_theme_is_not_available);
										break;
									case YOU_PLAY_IN_ANOTHER_MACHINE:
										messageDialog
												.showTitleAndContentResources(
														R.string.sorry,
														R.string.you_are_currently_waiting_in_another_machine);
										break;
									case SERVER_IS_UNDER_MAINTENANCE:
										messageDialog
												.showTitleAndContentResources(
														R.string.oups,
														R.string.server_is_under_maintenance);
										break;
									default:
										break;
								}
							} else {
								// A null response means the request itself failed, so the task
								// records itself again before the network error dialog is shown.
								currentTask = SpinTask.this;
								showNetworkErrorDialogRunnable.run();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Walks the list in ascending level order and keeps the last theme unlocked at the given
	 * level; it returns null if none is. For example, with themes at levels 1, 5 and 10, level 7
	 * gives the level 5 theme.
	 */
	private static ThemeResponse findThemeForLevel(
			List<ThemeResponse> sortedThemes, int level) {
		ThemeResponse ans = null;
		for (ThemeResponse theme : sortedThemes) {
			if (level >= theme.available_on_level) {
				ans = theme;
			}
		}

		return ans;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the music and halts all effects while the screen is hidden; onResume restarts the
		// music only if sounds are enabled.
		SlotsApplication.controlPlayer(backgroundMusic,
				CommonApplication.MediaPlayerAction.PAUSE);
		soundManager.pause();
		soundManager.stopAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resume();
		if (SlotsApplication.areSoundsEnabled()
				&& state.getSlotsInternalState() == SlotsState.SlotsInternalState.NORMAL) {
			SlotsApplication.controlPlayer(backgroundMusic,
					CommonApplication.MediaPlayerAction.START);
		}
		((SlotsApplication) SlotsApplication.getInstance())
				.getThemeDownloadManager().refreshThemes();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Ends the server session on the executor after finishing, as the exit button also does.
		executor.submit(leaveTableTask);
	}

	/**
	 * Sends the end-session request with the same server, access code, sync values and reel-type
	 * id that each spin request uses.
	 */
	private Runnable leaveTableTask = new Runnable() {
		@Override
		public void run() {
			new EndSessionRequest(
					SlotsApplication.getInstance().primaryGameServer.ip,
					SlotsApplication.getInstance().primaryGameServer.port,
					SlotsApplication.getInstance().mainResponse.access_code,
					String.valueOf(SlotsApplication.lastSyncTime),
					String.valueOf(SlotsApplication.syncCounter),
					 SlotsApplication.slotConfiguration
                    .getReelCount() == 3 ? ThemeType.THREE_REEL.id()
                    : ThemeType.FIVE_REEL.id(),
					String.valueOf(SlotsApplication.getInstance().primaryGameServer.id)).call();
		}
	};

	/**
	 * Builds a level-up dialog from infoForDialogs, so infoForDialogs and its infoForLevelUp must
	 * be set before this runs. Dismissing it credits the level-up bonus coins to the balance and
	 * then checks for a newly unlocked theme.
	 */
	private void showLevelUpDialog() {
		LevelUpDialog levelUpDialog = new LevelUpDialog(
				SlotsActivity.this);
		levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (infoForDialogs.infoForLevelUp != null) {
					state.setBalance(state.getBalance()
							+ infoForDialogs.infoForLevelUp.bonusCoins);
					checkThemeUnlock();
				}
			}
		});
		levelUpDialog.addListener(new LevelUpListener() {
			@Override
			public void onShareClicked() {
				level = infoForDialogs.infoForLevelUp.level;
				// Signed-in Facebook users publish directly. Others go to the connect screen with
				// result code 7, which onActivityResult turns into a LevelUpTask for the saved
				// level.
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
					executor.submit(new LevelUpTask(SlotsApplication
							.getInstance().mainResponse.access_code, level));
				} else {
					Intent intent = new Intent(SlotsActivity.this,
							ConnectWithFacebookActivity.class);
					intent.putExtra("resultCode", 7);
					startActivityForResult(intent, 65542);
				}
			}

		});
		// Chooses the dialog form. With both new limits null only the level and coins are shown.
		// With maxLines null the line count is shown as 0. Otherwise the current line count is
		// shown. The max bet is always currentMaxLines times currentMaxBetPerLine, for example 20
		// x 50 = 1000.
		if (infoForDialogs.infoForLevelUp.maxBetPerLine == null
				&& infoForDialogs.infoForLevelUp.maxLines == null) {
			levelUpDialog.showLevelUp(infoForDialogs.infoForLevelUp.level,
					infoForDialogs.infoForLevelUp.bonusCoins);
		} else if (infoForDialogs.infoForLevelUp.maxLines == null) {
			levelUpDialog.showLevelUpWithStats(
					infoForDialogs.infoForLevelUp.level,
					infoForDialogs.infoForLevelUp.bonusCoins,
					0,
					infoForDialogs.infoForLevelUp.currentMaxLines
							* infoForDialogs.infoForLevelUp.currentMaxBetPerLine);
		} else {
			levelUpDialog.showLevelUpWithStats(
					infoForDialogs.infoForLevelUp.level,
					infoForDialogs.infoForLevelUp.bonusCoins,
					infoForDialogs.infoForLevelUp.currentMaxLines,
					infoForDialogs.infoForLevelUp.currentMaxLines
							* infoForDialogs.infoForLevelUp.currentMaxBetPerLine);
		}
	}

	/**
	 * Publishes a level-up to Facebook on the executor. The progress bar is shown while it runs
	 * and hidden again on the UI thread in both outcomes.
	 */
	public class LevelUpTask implements Runnable {
		private final String accessCode;
		private int level;

		public LevelUpTask(String accessCode, int level) {
			this.accessCode = accessCode;
			this.level = level;
		}

		public void run() {
			currentTask = this;
			runOnUiThread(showProgressBarRunnable);
			Pair<GeneralResponse, ?> result = PublishOnFacebookRequest
					.createLevelUpRequest(accessCode,
                            FacebookSession.getInstance().getToken(),
							level).call();
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						// A success shows a toast. A null response shows the network error dialog,
						// and any other server code shows nothing.
						if (result.first != null &&
								GeneralResponse.GeneralResponseCode.valueOf(result.first.code) ==
										GeneralResponse.GeneralResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							SlotsApplication.getInstance().showToast(
									getString(R.string.published), false);
						} else {
							hideProgressBarRunnable.run();
							if (result.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {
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

	/**
	 * Finds the themes for the previous and the new level from the list for the current reel
	 * count. Auto-spin resumes when both are the same object or the new theme is already
	 * purchased; otherwise the unlock dialog shows the new theme, and dismissing it resumes
	 * auto-spin.
	 */
	private void checkThemeUnlock() {
		ThemeResponse oldTheme, newTheme;
		List<ThemeResponse> sortedThemes = new ArrayList<ThemeResponse>(
				(SlotsApplication.slotConfiguration
                        .getReelCount() == 3) ? SlotsApplication.themesResponse.themesResponse
						: SlotsApplication.otherThemesResponse.themesResponse);
		Collections.sort(sortedThemes, themeLevelComparator);
		oldTheme = findThemeForLevel(sortedThemes,
				infoForDialogs.infoForLevelUp.previousLevel);
		newTheme = findThemeForLevel(sortedThemes,
				infoForDialogs.infoForLevelUp.level);
		if (oldTheme == newTheme || newTheme.is_purchased != 0) {
			// must resume
			state.resumeAutoSpinIfNecessary(true);
		} else {
			if (unlockDialog != null) {
				unlockDialog.showTheme(newTheme);
			}
		}
	}

	/**
	 * Publishes an unlocked theme to Facebook on the executor. Its progress bar and result
	 * handling work the same way as in LevelUpTask.
	 */
	public class ThemeUnlockTask implements Runnable {
		private long themeId;
		private final String accessCode;

		public ThemeUnlockTask(String accessCode, long themeId) {
			this.accessCode = accessCode;
			this.themeId = themeId;
		}

		public void run() {
			currentTask = this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<GeneralResponse, ?> result = PublishOnFacebookRequest
					.createNewThemeUnlockedRequest(accessCode, themeId).call();
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						if (result.first != null && GeneralResponse.GeneralResponseCode
								.valueOf(result.first.code)
								== GeneralResponse.GeneralResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							SlotsApplication.getInstance().showToast(
									getString(R.string.published), false);
						} else {
							hideProgressBarRunnable.run();
							if (result.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {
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

    @Override
	protected void OnPurchaseSuccess(CheckoutPricePointResponse request) {
		super.OnPurchaseSuccess(request);
		Logger.debug("Purchases", "SlotsActivity - OnPurchaseSuccess() is called!");
		// The purchased value is added both to the table's balance and to the shared chip count,
		// so the two stay in step.
		state.setBalance(state.getBalance() + request.value);
		SlotsApplication.getInstance().mainResponse.chips += request.value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Logger.info("BaseActivity", "SlotsActivity.onActivityResult " + requestCode + ", "
				+ resultCode + ", " + intent);
		// bonus game finished
		if (requestCode == 1
				&& resultCode == 1) {
			state.setBalance(state.getBalance() + intent.getLongExtra("bonus", 0l));
			if (infoForDialogs.infoForLevelUp != null) {
				showLevelUpDialog();
			} else {
				soundManager.resume();
				state.resumeAutoSpinIfNecessary(false);
			}
		}
		// returned from connecting with Facebook
		else if(requestCode == 65542){
			// Without a main response there is no access code, so the method returns without
			// calling the superclass.
			if(!CommonApplication.hasMainResponse())
				return;
			// Result codes 7 and 3002 match the "resultCode" extras sent to the connect screen for
			// level-up and theme shares.
			switch(resultCode){
			case 7:
				if (executor != null) {
					executor.submit(new LevelUpTask(
							SlotsApplication.getInstance().mainResponse.access_code,level));
				}
				break;
			case 3002:
				if(executor != null)
				executor.submit(new ThemeUnlockTask(SlotsApplication.getInstance().mainResponse.access_code,pendingTheme.id));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application's reference to this activity and frees the players and dialogs.
		// Clearing slotGraphics makes the next onCreate finish unless the graphics are loaded
		// again.
		CommonApplication.getInstance().lastActivity = null;
		if (soundManager != null) {
			soundManager.release();
		}
		if (backgroundMusic != null) {
			backgroundMusic.release();
		}
		if (paytableDialog != null) {
			paytableDialog.hide();
			paytableDialog.cancel();
			paytableDialog = null;
		}
		if (unlockDialog != null) {
			unlockDialog.hide();
			unlockDialog.cancel();
			unlockDialog = null;
		}
		SlotsApplication.slotGraphics = null;
		System.gc();
	}
}

package com.brisaro.common.activities;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.DailyBonusDialog;
import com.brisaro.common.dialogs.MegaBonusDialog;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.GetGeneralUserProfileStatisticsAllRequest.RequestType;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.receivers.LocalPushNotification;
import com.brisaro.common.receivers.ReferralReceiver;
import com.brisaro.common.views.MyTextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import com.brisaro.tango.slots.R;
import unnamed.ListenableItem;
import unnamed.AnimationGroup;
import unnamed.AnimatorFactory;
import unnamed.BlockedDialog;
import unnamed.ReportUserDialog;
import unnamed.SendPrivateMessageDialog;
import unnamed.ProfileDialog;
import unnamed.YesNoDialog;
import unnamed.IdNameListener;
import unnamed.FriendListener;
import unnamed.ConfirmListener;
import unnamed.ParticleSystem2;
import unnamed.TimeFormatter;
import unnamed.NumberFormatter;
import unnamed.Logger;
import unnamed.SeasonalResourceCache;
import unnamed.UserNameFormatter;
import unnamed.SeasonalFactory;
import unnamed.SeasonalView;
import unnamed.SymbolBlinkAnimator;

/**
 * Main menu screen. It runs the hourly and mega bonus panel, the lucky wheel button, the seasonal
 * background and music, local bonus notifications and the profile dialog.
 */
public class MainMenuActivity extends BaseActivity
{
	protected void handleOnlineUsers(String s)
	{
	}

	/**
	 * DAILY picks the daily preference key and messages. The other types use the hourly ones.
	 */
	public enum BonusType {DAILY, HOURLY, MEGA}
	
	/**
	 * Set when the hourly countdown reaches zero. A tap then claims instead of opening the mega
	 * bonus dialog.
	 */
	boolean isTimeToGetBonus;

	protected void handleMainMenuUserInfoPanel()
	{
		if (CommonApplication.isOnlineWithData())
		{
			ProfileDialog gud = createPlayerDialog();
			
			executor.submit(new CurrentUserProfileAvatarLoader(gud));
			
			mainMenuPopUpBalloon.setVisibility(View.GONE);
			
			// Persisted so the balloon stays hidden on later launches.
			CommonApplication.getInstance().saveBoolean(getString(R.string.main_menu_popup_balloon_visible_preference_key), false);
		}
		else
		{
			Logger.info("MainMenuActivity", "handleMainMenuUserInfoPanel else");
			// The retry action is set before the dialog shows so retrying refetches the profile.
			retryRunnable = getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();
		}
	}

	public ImageView mainMenuhourlyBonusProgressBar;
	
	private void initHourlyBonus()
	{
		mainMenuHourlyBonusTimeLeft.setTypeface(CommonApplication.getInstance().boldFont);
		initHourlyBonusClaimButton();
	}
		
	/**
	 * Skipped while finishing so no dialog is attached to a closing window.
	 */
	private void MegaBonusDialogShow()
	{
		if (!isFinishing())
		{
			MegaBonusDialog dialog = new MegaBonusDialog(this, false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					mainMenuHourlyBonusPanel.setClickable(true);
				}
			});
			// The streak count is cast to int for the dialog.
			dialog.showDialog((int) CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims, hourly_bonus_next_time);
		}
	}

	private void initHourlyBonusClaimButton()
	{
		mainMenuHourlyBonusPanel.setClickable(true);
		
		mainMenuHourlyBonusPanel.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				if (!isFinishing())
				{
					handleHourlyBonusClaimButton();
				}
			}
		});
		
		if (CommonApplication.getInstance().debuggable)
		{
			mainMenuHourlyBonusPanel.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Deliberately crashes the app in debuggable builds
					int crash = 77/0;
					return true;
				}
			});
		}
	}

	protected void handleHourlyBonusClaimButton()
	{
		if (CommonApplication.isOnlineWithData())
		{
			// Disabled to block a second claim while one is in flight. It is re-enabled when the
			// countdown reaches zero or the mega dialog is dismissed.
			mainMenuHourlyBonusPanel.setClickable(false);
			
			if (CommonApplication.getInstance().mainResponse != null)
			{
				if (isTimeToGetBonus)
				{
					mainMenuHourlyGiftBonus.setVisibility(View.INVISIBLE);
					
					hourlyAnimator.cancel();
					
					starPanel.start();
					
					pre_hourly_bonus_claim();
					
					executor.submit(claimHourlyBonusRunnable);
				}
				else
				{
					MegaBonusDialogShow();
				}
			}
		}
		else
		{
			retryRunnable = getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();
		}
	}
	
	public Runnable getProfileDetailsRunnable;

	private void updateHourlyBonus(long hourly_bonus_next_time)
	{
		this.hourly_bonus_next_time = hourly_bonus_next_time;
		
		// Cancel any earlier timer so only one countdown drives the bonus views.
		if (countDownTimerHourlyBonus != null)
		{
			countDownTimerHourlyBonus.cancel();
		}

		// Remaining time is measured against the server clock, since hourly_bonus_next_time comes
		// from the server. If it has already passed, the claim state is shown at once.
		if (hourly_bonus_next_time - CommonApplication.getServerTimeMillis() > 0)
		{
			countDownTimerHourlyBonus = new CountDownTimer(hourly_bonus_next_time - CommonApplication.getServerTimeMillis(), 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					updateHourlyBonus_(millisUntilFinished);
				}

				@Override
				public void onFinish()
				{
					updateHourlyBonus_(0);
				}
			};

			countDownTimerHourlyBonus.start();
		}
		else
		{
			updateHourlyBonus_(0);
		}
	}

	private CountDownTimer countDownTimerHourlyBonus;
	private MyTextView mainMenuHourlyBonusTimeLeft;
	private RelativeLayout mainMenuHourlyBonusPanel;
	private ImageView mainMenuHourlyGiftBonus;
	private SymbolBlinkAnimator starPanel;
	private MyTextView mainMenuHourlyBonusTextViewClaim;
	
	/**
	 * Next hourly claim time in epoch milliseconds on the server clock.
	 */
	long hourly_bonus_next_time;
	private final AnimationGroup hourlyAnimator = new AnimationGroup();

	/**
	 * A positive timeLeft shows the countdown. Zero switches the panel to the claimable state.
	 */
	private void updateHourlyBonus_(long timeLeft)
	{
		if (timeLeft > 0)
		{
			mainMenuHourlyBonusTimeLeft.setText(TimeFormatter.formatDuration(timeLeft));

			mainMenuHourlyBonusTimeLeft.setVisibility(View.VISIBLE);
			
			mainMenuHourlyGiftBonus.setVisibility(View.INVISIBLE);
			
			starPanel.start();
			
			isTimeToGetBonus = false;
			
			mainMenuHourlyBonusTextViewClaim.setVisibility(View.GONE);
		}
		else
		{
			mainMenuHourlyBonusPanel.setClickable(true);
			
			if (CommonApplication.getInstance().mainResponse != null)
				if (CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims == 4)
				{
					CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims = 5;
					mainMenuhourlyBonusProgressBar.getDrawable().setLevel(10000);

					megaBonusButton.setImageDrawable(
							getResources().getDrawable(R.drawable.mega_bonus_button_selector)
					);
				}
			mainMenuHourlyGiftBonus.setVisibility(View.VISIBLE);
			
			isTimeToGetBonus = true;
			
			// Gift icon pulses from alpha 0 to 1 over 500 ms and back, forever. It is cancelled
			// when a claim starts.
			AnimatorFactory af = AnimatorFactory.ofFloat(mainMenuHourlyGiftBonus, "alpha", new float[] {0f, 1f}).setDuration(500L);
			af.setRepeatCount(ValueAnimator.INFINITE);
			af.setRepeatMode(ValueAnimator.REVERSE);

			// When the row is at 5 the star animation keeps running alongside the claim pulse.
			if (CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims != 5)
				starPanel.stop();

			hourlyAnimator.playTogether(new ListenableItem[] {af});
			hourlyAnimator.start();
			
			mainMenuHourlyBonusTimeLeft.setVisibility(View.GONE);
			mainMenuHourlyBonusTextViewClaim.setVisibility(View.VISIBLE);
		}
	}

	public void handleSuccessfullMainResponse(MainResponse mr)
	{
		
	}

	private void moreGamesPressed()
	{
		if (CommonApplication.isOnlineWithData())
		{
			if (CommonApplication.getInstance().mainResponse.more_games_url != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(CommonApplication.getInstance().mainResponse.more_games_url));
				startActivity(i);
			}
		}
	}

	@Override
	protected void runExtraCodeAfterFetchProfileUserDetails()
	{
		super.runExtraCodeAfterFetchProfileUserDetails();
	}

	@Override
	protected void firstTimeToFetchProfileUserDetails()
	{
		super.firstTimeToFetchProfileUserDetails();
	}

	private void updateFacebookStories()
	{
		if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK)
		{
			Calendar calend = Calendar.getInstance();
			calend.setTimeInMillis(System.currentTimeMillis());
			
			long facebook_publish_stories_last_fetch_timestamp = CommonApplication.getInstance().getAppPreferences().getLong(
					CommonApplication.getInstance().getString(R.string.facebook_publish_stories_last_fetch_timestamp),
					0);

			Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
			localCalendar.setTimeInMillis(facebook_publish_stories_last_fetch_timestamp);
			
			// Whole hours since the last fetch, truncated. 90 minutes gives 1.
			long diff = (calend.getTimeInMillis() - localCalendar.getTimeInMillis())/3600000;
			
			int time_diff = (int) ((diff)%24);
			
			// A stored timestamp of 0 means stories were never fetched.
			if ((time_diff > 23) || (facebook_publish_stories_last_fetch_timestamp == 0) || (CommonApplication.getInstance().facebookPostedStories == null))
			{
				executor.submit(getFacebookPublishStoriesRunnable);				
			}			
		}
	}

	/**
	 * Schedules one local notification at nextClaimTime. The row is the hourly claim streak, and 4
	 * or more selects the mega bonus wording.
	 */
	private void createScheduledNotification(BonusType bonusType, long nextClaimTime, String prefKey, long row)
	{
		// The id is the decimal digits of game id, sub id and a type digit joined and parsed, e.g.
		// game 12, sub 3, hourly gives "1230" = 1230. The joined digits must fit in an int or
		// parseInt throws. DAILY and MEGA both get suffix "1", so they share one id.
		final int notifyID = Integer.parseInt(String.valueOf(Constants.GAME_ID.getId()) + String.valueOf(Constants.GAME_SUB_ID.getId()) + (bonusType == BonusType.HOURLY ? "0" : "1"));
				
		Calendar calend = Calendar.getInstance();
		calend.setTimeInMillis(System.currentTimeMillis());
		
		Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
		localCalendar.setTimeInMillis(nextClaimTime);
		
		// HOURLY and MEGA both use the hourly key, so they share one remembered fire time.
		String p = bonusType == BonusType.DAILY ? "local_daily_push_fireTS" : "local_hourly_push_fireTS";
		
		// With no stored value the default is the current time. The check below then schedules
		// only when nextClaimTime is new and still in the future, so repeated calls with the same
		// claim time do not re-arm the alarm.
		long fireTS = CommonApplication.getInstance().getAppPreferences().getLong(p, calend.getTimeInMillis());
		
		String payload_message;
		
		if ((fireTS != nextClaimTime) && (nextClaimTime > calend.getTimeInMillis()))
		{
			String notificationTitle = "Bonus";
			
			if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK)
			{
				notificationTitle = "Hi " + CommonApplication.getInstance().mainResponse.name + "!";
			}
			else
			{
				if (bonusType == BonusType.DAILY)
				{
					notificationTitle = "Daily Bonus";				
				}
				else if (row  >= 4)
				{
					notificationTitle = "Mega Bonus";
				}
			}

			String notificationMessage = "";
			
			if (bonusType == BonusType.HOURLY)
			{
				if (row >= 4)
				{
     	           	String payload_messages[] = {
    				    	    							getString(R.string.mega_bonus_notif_msg_1),
    				    	    							getString(R.string.mega_bonus_notif_msg_2),
    												};
     	           	
     	           	Random rand = new Random();
     	           	
     	            notificationMessage = payload_messages[rand.nextInt(payload_messages.length)];
				}
				else
				{
            	    String payload_messages[] = {
				    	    							getString(R.string.hourly_bonus_notif_msg_1),
				    	    							getString(R.string.hourly_bonus_notif_msg_2),
				    	    							getString(R.string.hourly_bonus_notif_msg_3),
				    	    							getString(R.string.hourly_bonus_notif_msg_4).replace("%1", String.valueOf(row+1)),
				    	    							getString(R.string.hourly_bonus_notif_msg_5).replace("%1", String.valueOf(5 - row))
												};
            	    
    				Random rand = new Random();
    
    				notificationMessage = payload_messages[rand.nextInt(payload_messages.length)];					
				}
			}
			else
			{
				String payload_messages[] = {
		    	    							getString(R.string.daily_bonus_notif_msg_1), 		
				    	    					getString(R.string.daily_bonus_notif_msg_2),
				    	    					getString(R.string.daily_bonus_notif_msg_3)
											};
				
				Random rand = new Random();
				notificationMessage = payload_messages[rand.nextInt(payload_messages.length)];
			}
				
			payload_message = notificationMessage;
						
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					NOTIFICATION_SERVICE);
			
			// The same id serves as notification id and PendingIntent request code, so the alarm
			// posted later reuses this slot.
			notificationManager.cancel(notifyID);
			
			Intent notificationIntent = new Intent(this, LocalPushNotification.class);
			
			notificationIntent.putExtra("payload", notificationTitle);
			notificationIntent.putExtra("title", notificationTitle);
			notificationIntent.putExtra("content", payload_message);
			notificationIntent.putExtra("notifID", notifyID);
			notificationIntent.putExtra("prefString", prefKey);
			
			// Play a sound only between 9:00 and 22:59
			if ((localCalendar.get(Calendar.HOUR_OF_DAY) < 9) || (localCalendar.get(Calendar.HOUR_OF_DAY) > 22))
			{
				notificationIntent.putExtra("sound", false);
			}
			else
			{
				notificationIntent.putExtra("sound", true);
			}
			
			PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP takes a wall-clock epoch time, matching the System.currentTimeMillis
			// comparison above.
			manager.set(AlarmManager.RTC_WAKEUP, nextClaimTime, alarmIntent);
			
			// Stored only after the alarm is set, so a later call with the same claim time is
			// skipped.
			CommonApplication.getInstance().saveLong(p, nextClaimTime); 
		}		
	}
	
	private void initLuckyWheelButton()
	{
		luckySpinsIndicatorTextView = ((MyTextView)luckyWheelButtonLayout.findViewById(R.id.luckySpinIndicatorTextView));
		winUpToTextView = ((MyTextView)luckyWheelButtonLayout.findViewById(R.id.winUpTo));
	}
	
	private void updateLuckyWheelButton(MainResponse mr)
	{
		long lucky_wheel_max_win = mr.lucky_wheel_max_win;

		// "$1" is replaced with the formatted maximum win.
		winUpToTextView.setText(getString(R.string.win_up_to).replace("$1", NumberFormatter.format(lucky_wheel_max_win)));
		
		// The spin count badge shows only for a positive balance.
		if (mr.lucky_wheel_balance > 0)
		{
			luckySpinsIndicatorTextView.setVisibility(View.VISIBLE);
			luckySpinsIndicatorTextView.setText(String.valueOf(mr.lucky_wheel_balance));
		}
		else
		{
			luckySpinsIndicatorTextView.setVisibility(View.GONE);
		}
	}

    private RelativeLayout                     mainlayout;
    private MyTextView   mainMenuPopUpBalloon;
    private MyTextView   winUpToTextView;
    private FrameLayout luckyWheelButtonLayout;
    private MyTextView   luckySpinsIndicatorTextView;
    private ImageView                           megaBonusButton;

	private MediaPlayer mediaPlayer;
	private SeasonalView seasonalView;
	private ParticleSystem2 snows;
	private ReportUserDialog reportUserDialog;
	/**
	 * Volatile, so values set in onResume are visible to other threads that read them.
	 */
	private volatile boolean enableLuckySpin;
	private volatile boolean enableScratch;
	private DailyBonusDialog dailyBonusDialog;
	private Runnable claimHourlyBonusRunnable;
	
	private Runnable getFacebookPublishStoriesRunnable;
	
	private final Runnable waitForResourcesToLoad;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
		
		Logger.verbose("MainMenuActivity", "onPause");
		
		if (dailyBonusDialog != null)
			dailyBonusDialog.pause();

		// Paired with registerPlayer in onResume.
		CommonApplication.releasePlayer(mediaPlayer, false);

		if (mediaPlayer != null)
			mediaPlayer.release();
				
		// The particle system is stopped and dropped on pause.
		if (snows != null)
		{
			snows.stop();
			snows = null;
		}
		
		videoReward_Checker_Stop();
		
		videoReward_Expire_Stop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Logger.verbose("MainMenuActivity", "onResume");
		
		// Background is chosen in order: a seasonal view, the seasonal bitmap, or the plain
		// background when seasonal is off or no image is cached.
		final Bitmap menuImage = SeasonalResourceCache.getMenuImage();
		
		final boolean seasonalPreference = CommonApplication.getInstance().getAppPreferences().getBoolean(
				getString(R.string.seasonal_preference_key),
				CommonApplication.getInstance().getResources().getBoolean(
						R.bool.seasonal_preference_default_value)
				);
		
		if (seasonalPreference)
		{
			if (menuImage == null)
			{
	        	removeCustomSeasonal();
	        	
	        	mainlayout.setBackgroundResource(R.drawable.plain_back_bitmap);
	        }
			else
			{
				SeasonalFactory sf = CommonApplication.getInstance().getSeasonalFactory();
				
				if (sf != null && sf.isSupported() && CommonApplication.getInstance().mainResponse != null &&
						CommonApplication.getInstance().mainResponse.seasonalResourcesResponse.special_menu_image == 1)
				{
					if (seasonalView == null)
			        {
						seasonalView = sf.createView(this, mainlayout);
			        }
			        else
			        {
			        	// A cached view from an earlier season is replaced when the current
			        	// seasonal id differs.
			        	if (seasonalView.getId() != SeasonalResourceCache.getSeasonalId())
			        	{
			        		removeCustomSeasonal();
			        		seasonalView = sf.createView(this, mainlayout);
			        	}					
			        }
				}
				else
				{					
					removeCustomSeasonal();					
					
					BitmapDrawable drawable = new BitmapDrawable(menuImage);
				    mainlayout.setBackgroundDrawable(drawable);
				}
			}
		}
		else
		{
			removeCustomSeasonal();
        	
        	mainlayout.setBackgroundResource(R.drawable.plain_back_bitmap);
		}
		
		if (!seasonalPreference && snows != null)
		{
			snows.stop();
			snows = null;
		}
		
        Uri uri = getIntent().getData();

        if (uri != null)
        {
			// Only http links are read for a coupon, which is saved for later use.
			if (uri.getScheme().equals("http"))
			{
				String coupon = uri.getQueryParameter("coupon");
				
				if (coupon != null)
				{
					Logger.debug("coupon", "saved");
					CommonApplication.getInstance().showToast(getString(R.string.coupon_is_saved), true);
					ReferralReceiver.storeCoupon(this, coupon);
				}
			}
		}

		if (dailyBonusDialog != null)
			dailyBonusDialog.resume();
		
		enableLuckySpin = true;
		enableScratch = true;

		if (isOnlineGameMode())
		{
			// Resource loading runs on the executor only in online mode.
			executor.submit(waitForResourcesToLoad);
		}
		
		if (CommonApplication.areBackgroundSoundsEnabled())
		{
			// Seasonal music plays only when background sounds are on, a sound file exists and the
			// seasonal preference is set.
			FileInputStream fis = SeasonalResourceCache.openSound();
	
			if (fis != null)
			{
				if (seasonalPreference)
				{
					mediaPlayer = new MediaPlayer();
					
					try
					{
						mediaPlayer.setDataSource(fis.getFD());
						mediaPlayer.prepare();
					
						if (mediaPlayer != null)
						{
							mediaPlayer.setLooping(true);
							
							// Background music at 0.4 volume on both channels.
							mediaPlayer.setVolume(0.4f, 0.4f);
							
							mediaPlayer.start();
							
							// Registered here so onPause can release it through
							// CommonApplication.releasePlayer.
							CommonApplication.registerPlayer(mediaPlayer);
						}
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							// The descriptor can be closed once setDataSource returns, so the
							// stream is closed whether or not playback started.
							fis.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	protected void generalUserIsNotFound()
	{
		Logger.warn("MainMenuActivity", "generalUserIsNotFound(), goto Login Activity");
		
		// Clearing the access code before returning to the first platform screen stops it from
		// signing in with the rejected user again.
		CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), null);
		
		finish();
		
		Intent i = new Intent(this, CommonApplication.firstPlatformClass);
		
		// CLEAR_TOP with NEW_TASK starts the first screen without this menu beneath it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);
	}
	
	/**
	 * Builds the profile dialog and its message and remove-friend dialogs, wires their listeners
	 * and returns it unshown.
	 */
	private ProfileDialog createPlayerDialogFull()
	{
		final ProfileDialog friendsDialog = new BlockedDialog(this);
		

		final SendPrivateMessageDialog messageDialog = new SendPrivateMessageDialog(this);
		
		messageDialog.addListener(new IdNameListener()
		{
			@Override
			public void onIdNameResult(long userId, String s)
			{
				messageDialog.dismiss();
				executor.submit(new PrivateMessageSender(userId, s));
			}
		});
		
		
		final YesNoDialog removeUDialog = new YesNoDialog(this, R.string.are_you_sure_you_want_to_remove___from_your_friends);
					
		
		friendsDialog.setFriendListener(new FriendListener()
		{
			@Override
			public void onFriendNamed(long id, String name)
			{
				friendsDialog.dismiss();
				messageDialog.showForRecipient(id, name);
			}

			@Override
			public void onFriendLightLoaded(final GeneralUserLightResponse profile)
			{
				// Listeners from an earlier profile are removed so a confirm acts only on this
				// one.
				removeUDialog.clearListeners();
				removeUDialog.addListener(new ConfirmListener()
				{
					@Override
					public void onCancel()
					{
					}
					
					@Override
					public void onConfirm()
					{
						removeUDialog.dismiss();
						executor.submit(new FriendshipActionTask(profile.id, RequestType.REMOVE_FRIEND, friendsDialog));
					}
				});
				
				friendsDialog.dismiss();
				
				// "$1" in the prompt becomes the friend's display name.
				removeUDialog.setTexts((getString(R.string.are_you_sure_you_want_to_remove___from_your_friends).replace("$1", UserNameFormatter.getDisplayName(profile))), "");
			}

			@Override
			public void onFriendAdded(long id)
			{
				executor.submit(new FriendshipActionTask(id, RequestType.REMOVE_FAVORITE, friendsDialog));
			}

			@Override
			public void onFriendRemoved(long id)
			{
				executor.submit(new FriendshipActionTask(id, RequestType.ADD_FRIEND, friendsDialog));
			}

			@Override
			public void onFriendBlocked(long id)
			{
				executor.submit(new FriendshipActionTask(id, RequestType.ADD_FAVORITE, friendsDialog));
			}
			
			@Override
			public void onFriendsLoaded()
			{
				friendsDialog.dismiss();
				
				Intent i = new Intent(MainMenuActivity.this, AvatarBuilderActivity.class);
				i.putExtra("byUserProfile", true);
				startActivityForResult(i, 65537);
			}

			@Override
			public void onFriendsEmpty()
			{
				friendsDialog.dismiss();
			}

			@Override
			public void onFriendsRefresh()
			{
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK)
				{
					executor.submit(new ChangeAvatarRunnable(-1, 1, friendsDialog));	
				}
				else
				{
					if (Constants.GAME_SUB_ID == GameSubId.TANGO)
					{
						// The toast is posted to the UI thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								CommonApplication.getInstance().showToast(getString(R.string.tango_facebook_not_available), false);
							}
						});
					}
					else
					{
						Intent i = new Intent(MainMenuActivity.this, ConnectWithFacebookActivity.class);
						i.putExtra("resultCode", 10);
						startActivityForResult(i, 65542);
					}
				}
			}
			
			@Override
			public void onFriendSearch(String s)
			{
				// The empty string is checked first so it gets its own message. A null value fails
				// this test and falls to the invalid-name message.
				if ("".equals(s))
				{
					if (MainMenuActivity.this.messageDialog != null)
					{
						MainMenuActivity.this.messageDialog.showContentResource(R.string.settings_empty_username_is_not_allowed);
					}
				}
				else if (s == null || s.length() > getResources().getInteger(R.integer.player_name_max_length) ||
						s.length() < 1)
				{
					if (MainMenuActivity.this.messageDialog != null)
					{
						MainMenuActivity.this.messageDialog.showTitledMessage(getString(R.string.settings_invalid_in_game_name),
								getString(R.string.settings_in_game_name_should_be_up_to_characters)
								.replace("$1", String.valueOf(getResources().getInteger(R.integer.player_name_max_length))));
					}
				}
				else
				{
					executor.submit(new ChangeInAppNameRunnable(s, false, friendsDialog));
				}
			}

			@Override
			public void onFriendsError()
			{
				executor.submit(new ChangeAvatarRunnable(-1, 2, friendsDialog));
			}

			@Override
			public void onFriendUnblocked(long id)
			{
				reportUserDialog.showForUser(id);
			}

			@Override
			public void onFriendUpdated(long id, int resultCode)
			{
				executor.submit(new ClaimDailyBonusRunnable(friendsDialog, id, resultCode));
			}
		});

		return friendsDialog;
	}
}

package com.brisaro.common.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import io.branch.referral.Branch;
import org.json.JSONObject;

import com.brisaro.tango.slots.R;
import unnamed.OnlineFriendsAdapter;
import unnamed.BlockedDialog;
import unnamed.ReportUserDialog;
import unnamed.ProfileDialog;
import unnamed.YesNoDialog;
import unnamed.FriendListener;
import unnamed.ParticleSystem2;
import unnamed.Logger;
import unnamed.SeasonalResourceCache;
import unnamed.SeasonalFactory;
import unnamed.SeasonalView;
import unnamed.Animator2;
import unnamed.AnimatorSet2;
import unnamed.PropertyAnimator;
import unnamed.xl;

/**
 * The main menu screen. On start it reads referral link parameters, and on focus it lays out the
 * seasonal background and particles. It also animates the online-friends toggle and sends menu
 * buttons to background tasks or the network-problem dialog.
 */
public class MainMenuActivity extends BaseActivity {
	
	public Runnable getProfileDetailsRunnable;
    
	private Runnable getFriendsAndRequests;

    protected OnlineFriendsAdapter onlineFriendsAdapter = null;

    //Animator Members
    private Animator2 animator = null;
    private ToggleButton onlineFriendsButton = null;
    private LinearLayout onlineFriendsLinearLayout = null;
    CompoundButton.OnCheckedChangeListener onlineFriendsCheckedChangeListener = null;

    private RelativeLayout mainlayout;
    private ReportUserDialog reportUserDialog;
    private SeasonalView seasonalView;
    private Intent settingsIntent;
    private ParticleSystem2 snows;
    private YesNoDialog tangoLoginPromptDialog;

    @Override
    public void onNewIntent(Intent data) {
    	// Only stores the new intent, so later getIntent() calls see it. Nothing else is processed
    	// here.
    	this.setIntent(data);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        Branch branch = Branch.a(this);
        branch.a(new Branch.e() {
            @Override
            public void a(JSONObject branchParams, xl branchError) {
                // The parameters are read only when the error argument is null.
                if (branchError == null) {
                	//do not proccess this params twice
                	if (branchParams.length()>10) {
                		SharedPreferences shared = CommonApplication.getInstance().getAppPreferences(); 
                		// The click timestamp of the last handled link is kept in preferences, so
                		// the same click delivered again on a later start is not handled twice. 0
                		// means no link has been handled yet.
                		long lastProccessedBranchReferrakItemTimestamp=shared.getLong("branchReferrakProccessedItemTimestamp", 0);
                		
   	                    // A link is handled only when it was clicked and its +click_timestamp
   	                    // differs from the stored one. A missing timestamp reads as 0 and matches
   	                    // the default, so it is skipped until some link has been stored.
   	                    if ((branchParams.length()> 0) && branchParams.optBoolean("+clicked_branch_link", false) && (branchParams.optLong("+click_timestamp")!= lastProccessedBranchReferrakItemTimestamp)) {
	   	                    		// The timestamp is stored before any mode handling, so a
	   	                    		// payload with an unknown mode still counts as handled.
	   	                    		CommonApplication.getInstance().putLongPreference("branchReferrakProccessedItemTimestamp", branchParams.optLong("+click_timestamp"));
		                        Logger.debug("MainMenuActivity", "onCreateonCreate -------------------------------------------------------------");
		                        Logger.debug("MainMenuActivity", "onCreateonCreate onInitFinished proccess: " + branchParams.toString());
		                        Logger.debug("MainMenuActivity", "onCreateonCreate -------------------------------------------------------------");
		                        
		                        // A missing mode falls back to "local". A value other than "local"
		                        // or "remote" skips both branches but is still logged below.
		                        String mode = branchParams.optString("mode", "local");
		                        // Stays -1 unless local mode supplied a positive popupId. This
		                        // value is what the PopupId attribute reports.
		                        int promo = -1;

		                        if (mode.equals("local")) {
		                            promo = branchParams.optInt("popupId", -1);

		                            // Only positive popup ids are stored, under the pending-action
		                            // preference.
		                            if (promo > 0) {
		                                Logger.debug("MainMenuActivity", "parseBranchIoParams Branch.io ------------> " + branchParams.optBoolean("+is_first_session")+" || "+branchParams.optBoolean("+clicked_branch_link"));
		                                Logger.debug("MainMenuActivity", "parseBranchIoParams Branch.io onInitFinished (local) promo: " + promo);
		                                CommonApplication.getInstance().putIntPreference(getString(R.string.pending_action_from_intent), promo);
		                                if (promo == 23) { // coupon
		                                    // A missing coupon key yields an empty string here,
		                                    // which is stored as is.
		                                    String coupon = branchParams.optString("coupon");
		                                    if (coupon != null) {
		                                        CommonApplication.getInstance().putStringPreference(getString(R.string.pending_action_from_intent_extra), coupon);
		                                        Logger.info("MainMenuActivity", "parseBranchIoParams Branch.io received -> coupon: " + coupon);
		                                    }
		                                }
		                            }
		                        }
		                        else if (mode.equals("remote")) {
		                            // Defaults to -1 when absent. Only positive action ids are
		                            // stored.
		                            Long omAction = branchParams.optLong("om_action", -1L);
		                            if (omAction != null && omAction > 0) {
		                                CommonApplication.getInstance().putLongPreference(getString(R.string.omAction), omAction.longValue());
		                                Logger.info("MainMenuActivity", "parseBranchIoParams Branch.io received -> om_action: " + omAction);
		                            }
		                            
		                            // Empty when absent, so the length check decides whether a
		                            // class name is stored.
		                            String omActionCls = branchParams.optString("om_action_cls");
		                            if (omActionCls != null && omActionCls.length() > 0) {
		                                CommonApplication.getInstance().putStringPreference(getString(R.string.omActionCls), omActionCls);
		                                Logger.info("MainMenuActivity", "parseBranchIoParams Branch.io received -> om_action_cls: " + omActionCls);
		                            }
		                            Logger.debug("MainMenuActivity", "parseBranchIoParams Branch.io onInitFinished (remote) | om_action: " + omAction + " | om_actions_cls: " + omActionCls);                                    
		                        }
		                        
		                        // Logged once per handled link, whatever the mode. For remote
		                        // mode, promo is -1.
		                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Referral Install").putCustomAttribute("Mode", mode).putCustomAttribute("PopupId", Integer.valueOf(promo)));
		                        Branch.a(MainMenuActivity.this).a("processed");
	   	                    }
                    	}
                    } 
            }
        }, true, this);
    }
    
    @Override
    public void getProfileDetailsOnDismiss()
    {
        Logger.info("MainMenuActivity", "getProfileDetailsOnDismiss");
        // The profile refresh is submitted only while the executor is not shut down.
        if (!executor.isShutdown()) {
            executor.submit(getProfileDetailsRunnable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        unitializeSurfaceViews();
        
        // snows doubles as a done flag: this setup runs only until a particle system has been
        // created, and only on API 11 or later. When there is no particle image, snows stays null
        // and the background logic repeats on every focus change.
        if(snows == null && Build.VERSION.SDK_INT >= 11 ) {
        	
	        //Check if Seasonal backgrounds are enabled
			Bitmap particlesBitmap = SeasonalResourceCache.getParticlesImage();
			SharedPreferences settings = CommonApplication.getInstance().getAppPreferences();
			// Falls back to the default from resources when the user has never set the preference.
			boolean seasonalEnabled = settings.getBoolean(getString(R.string.seasonal_preference_key), 
					CommonApplication.getInstance().getResources().getBoolean(R.bool.seasonal_preference_default_value));
			
			// The two branches differ only in the particle effect. With seasonal off, nothing runs
			// here and the layout keeps its current background.
			if(seasonalEnabled && (particlesBitmap != null)) {
	    		View emiter = findViewById(R.id.particlesEmitter1);
				ViewGroup parent = (ViewGroup)emiter.getParent();
				
		        CommonApplication.getInstance().display.getHeight();
		    	int width = CommonApplication.getInstance().display.getWidth();
		    	
		    	snows = new ParticleSystem2(R.id.mainMenuRelativeLayout, this, 200, 
				new BitmapDrawable(particlesBitmap), 10000L);
				
				int pWidth = width;
				
	    		// The horizontal range passed is plus or minus half the display width, e.g. -540
	    		// to 540 on a 1080 px wide display.
	    		snows.setSpeedModuleAndAngleRange(0.0f, 0.2f, 0, 180).setRotationSpeed(144.0f).setScaleRange(0.5f, 1.0f)
				.setPositionRange(-pWidth*0.5f, pWidth*0.5f, 0.0f, 10.0f).setAcceleration(0.00001f,90).setFadeOut(10000L)
				.emit(0, emiter, 15);
	    		
	    		//setup the menu background
				Bitmap bitmap = SeasonalResourceCache.getMenuImage();
				// With no seasonal menu image, any custom seasonal view is dropped and the plain
				// background is used.
				if (bitmap == null) {
					removeCustomSeasonal();
					mainlayout.setBackgroundResource(R.drawable.plain_back_bitmap);
				} else {
					SeasonalFactory factory = CommonApplication.getInstance().getActiveLoginProvider();
	
					// A custom seasonal view is used only when the active provider supports it and
					// special_menu_image is 1. Otherwise the menu image becomes a plain
					// background.
					if (factory != null && factory.isSupported() && CommonApplication.getInstance().mainResponse != null && 
							CommonApplication.getInstance().mainResponse.seasonalResourcesResponse.special_menu_image== 1) {
						if (seasonalView == null) { // create seasonal for the
													// first time
							seasonalView = factory.createView(this, mainlayout);
						} else if (seasonalView.getId() != SeasonalResourceCache
								.getSeasonalId()) // seasonal has changed, delete
													// the old one and add new one
						{
							removeCustomSeasonal();
							seasonalView = factory.createView(this, mainlayout);
						}
					} else {
						removeCustomSeasonal();
						mainlayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
	    		}else if (seasonalEnabled && particlesBitmap== null) {
	    			// Same background logic as above, without starting particles.
	    			Bitmap bitmap = SeasonalResourceCache.getMenuImage();
		    		if (bitmap == null)
		    		{
		    			removeCustomSeasonal();
		    			mainlayout.setBackgroundResource(R.drawable.plain_back_bitmap);
		    		}
		    		else
		    		{
		    			SeasonalFactory factory = CommonApplication.getInstance().getActiveLoginProvider();
	
		    			if (factory!= null && factory.isSupported() && CommonApplication.getInstance().mainResponse!= null
		    					&& CommonApplication.getInstance().mainResponse.seasonalResourcesResponse.special_menu_image== 1) {
		    				if (seasonalView== null) { //create seasonal for the first time
		    					seasonalView = factory.createView(this, mainlayout);
		    				} else if (seasonalView.getId()!= SeasonalResourceCache.getSeasonalId()) { //seasonal has changed, delete the old one and add new one
		    					removeCustomSeasonal();
		    					seasonalView = factory.createView(this, mainlayout);
		    				}
		    			} else {
		    				removeCustomSeasonal();
		    				mainlayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		    			}
		    		}
	    		}
        }
    }
    
    // Animates In the Online Friends Button
    protected void updateOnlineFriendsButton(boolean disableExistingCheck)
    {
        // Below API 11 the panel is moved with layout margins and view animations. From API 11 on,
        // translationX and alpha are animated instead.
        if (Build.VERSION.SDK_INT < 11)
            this.updateOnlineFriendsButtonPreHoneycomb(disableExistingCheck);
        else
            this.updateOnlineFriendsButtonHoneycombAndUp(disableExistingCheck);            
    }

    // Pre Honeycomb Animation Code
    protected void updateOnlineFriendsButtonPreHoneycomb(boolean disableExistingCheck)
    {
        float friendOnlineMargin_PLACEHOLDER = CommonApplication.getInstance().getResources().getDimension(R.dimen.online_friends_margin);

        // With no friends online, a negative right margin of online_friends_margin hides the panel
        // and the button is disabled.
        if (onlineFriendsAdapter.isEmpty())
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)onlineFriendsLinearLayout.getLayoutParams();
            params.rightMargin = -(int)friendOnlineMargin_PLACEHOLDER;
            // The same params object is set again so the layout applies the changed margin.
            onlineFriendsLinearLayout.setLayoutParams(onlineFriendsLinearLayout.getLayoutParams());
            onlineFriendsButton.clearAnimation();
            onlineFriendsButton.setEnabled(false);

            if (!disableExistingCheck)
            {
                // The listener is detached while unchecking, so the programmatic change does not
                // fire it. It is put back right after.
                onlineFriendsButton.setOnCheckedChangeListener(null);
                onlineFriendsButton.setChecked(false);
                onlineFriendsButton.setOnCheckedChangeListener(onlineFriendsCheckedChangeListener);
            }
        }

        else {
            onlineFriendsButton.setVisibility(View.VISIBLE);
            onlineFriendsButton.setEnabled(true);

            // When true, the sound plays and the panel is moved to match the checked state. When
            // false, only the button's alpha animation changes and the panel stays where it is.
            if (disableExistingCheck) {
                if (onlineFriendsButton.isChecked()) {
                    CommonApplication.getSoundPlayer().play(10);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)onlineFriendsLinearLayout.getLayoutParams();
                    params.rightMargin = 0;
                    onlineFriendsLinearLayout.setLayoutParams(onlineFriendsLinearLayout.getLayoutParams());

                    // A zero-length alpha from 1 to 1, kept by fillAfter, replaces any running
                    // pulse with full opacity.
                    AlphaAnimation anim_in = new AlphaAnimation(1.0f, 1.0f);            		
                    anim_in.setRepeatCount(1);        		
                    anim_in.setFillAfter(true);
                    anim_in.setDuration(0);
                    onlineFriendsButton.clearAnimation();
                    onlineFriendsButton.startAnimation(anim_in);
                }
                else {
                    CommonApplication.getSoundPlayer().play(10);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)onlineFriendsLinearLayout.getLayoutParams();
                    params.rightMargin = -(int)friendOnlineMargin_PLACEHOLDER;
                    onlineFriendsLinearLayout.setLayoutParams(onlineFriendsLinearLayout.getLayoutParams());

                    // Pulses between half and full opacity, 700 ms each way, until another
                    // animation replaces it.
                    AlphaAnimation anim_in = new AlphaAnimation(0.5f, 1.0f);            		
                    anim_in.setRepeatCount(Animation.INFINITE);
                    anim_in.setRepeatMode(Animation.REVERSE);
                    anim_in.setFillAfter(true);
                    anim_in.setDuration(700);
                    onlineFriendsButton.clearAnimation();
                    onlineFriendsButton.startAnimation(anim_in);
                }
            }
            else {
                if (onlineFriendsButton.isChecked())
                {
                    AlphaAnimation anim_in = new AlphaAnimation(1.0f, 1.0f);             				
                    anim_in.setRepeatCount(1);
                    anim_in.setFillAfter(true);
                    anim_in.setDuration(0);
                    onlineFriendsButton.clearAnimation();
                    onlineFriendsButton.startAnimation(anim_in);
                }
                else
                {
                    AlphaAnimation anim_in = new AlphaAnimation(0.5f, 1.0f);            			
                    anim_in.setRepeatCount(Animation.INFINITE);
                    anim_in.setRepeatMode(Animation.REVERSE);
                    anim_in.setFillAfter(true);
                    anim_in.setDuration(700);
                    onlineFriendsButton.clearAnimation();
                    onlineFriendsButton.startAnimation(anim_in);
                }
            }
        }
    }

    // Honeycomb+ Animation
    protected void updateOnlineFriendsButtonHoneycombAndUp(boolean disableExistingCheck)
    {
        float friendOnlineMargin_PLACEHOLDER = CommonApplication.getInstance().getResources().getDimension(R.dimen.online_friends_margin);

        // Check to see if we have friends online, slide the panel out
        // if not
        if (onlineFriendsAdapter.isEmpty())
        {
            // Only one animator is tracked. Every branch cancels the previous one before starting
            // its own and keeps the new one in animator, so a pulse never outlives a state change.
            if (animator != null)
                animator.cancel();

            onlineFriendsButton.setEnabled(false);
            
            if(!disableExistingCheck){
            	// The listener is detached so that setChecked(false) does not fire it, then
            	// restored.
            	onlineFriendsButton.setOnCheckedChangeListener(null);
                onlineFriendsButton.setChecked(false);
                onlineFriendsButton.setOnCheckedChangeListener(onlineFriendsCheckedChangeListener);
            }
            
            // A zero duration moves the panel to the hidden offset at once.
            animator = (PropertyAnimator.ofFloat(
            		onlineFriendsLinearLayout,
                    "translationX",
                    new float[] {friendOnlineMargin_PLACEHOLDER}).setDuration(0L));                  
            animator.start();
        }
        // If the list is not empty, see if the panel is "open" or not, animates
        // either full fade in, or slide in with pulsing "closed" UI cue
        else {
            // Any running animation is cancelled before the new one starts
            if (disableExistingCheck) {
                if (onlineFriendsButton.isChecked()) {
                    // Fade in / slide in / remove alpha
                    CommonApplication.getSoundPlayer().play(10);

                    if (animator != null)
                        animator.cancel();
                    
                    onlineFriendsButton.setVisibility(View.VISIBLE);
                    onlineFriendsButton.setEnabled(true);

                    PropertyAnimator alpha = (PropertyAnimator.ofFloat(
                            onlineFriendsButton,
                            "alpha",
                            new float[] {1.0f}).setDuration(0L));

                    // Slides the panel from the hidden offset back to 0 while alpha goes to full
                    // at the same time.
                    PropertyAnimator translation = (PropertyAnimator.ofFloat(
                            onlineFriendsLinearLayout,
                            "translationX",
                            new float[] {friendOnlineMargin_PLACEHOLDER, 0.0f}));

                    AnimatorSet2 anim_set = new AnimatorSet2();
                    anim_set.playTogether(alpha, translation);
                    anim_set.start();
                    animator = anim_set;
                }
                else {
                    // Fade + pulse + slide
                    CommonApplication.getSoundPlayer().play(10);

                    if (animator != null)
                        animator.cancel();
                    
                    onlineFriendsButton.setVisibility(View.VISIBLE);
                    onlineFriendsButton.setEnabled(true);

                    PropertyAnimator alpha = (PropertyAnimator.ofFloat(
                            onlineFriendsButton,
                            "alpha",
                            new float[] {1.0f}).setDuration(0L));
                    
                    PropertyAnimator pulse = (PropertyAnimator.ofFloat(
                            onlineFriendsButton,
                            "alpha",
                            new float[] {0.5f, 1.0f}).setDuration(700L));
                    pulse.setRepeatCount(-1);
                    pulse.setRepeatMode(2);

                    PropertyAnimator translation = (PropertyAnimator.ofFloat(
                            onlineFriendsLinearLayout,
                            "translationX",
                            new float[] {0.0f, friendOnlineMargin_PLACEHOLDER}));

                    AnimatorSet2 anim_set = new AnimatorSet2();
                    // The steps run in order: alpha jumps to full, the panel slides from 0 to the
                    // hidden offset, then the pulse runs. The -1 and 2 match the INFINITE and
                    // REVERSE values used in the pre-Honeycomb path.
                    anim_set.playSequentially(alpha, translation, pulse);
                    anim_set.start();
                    animator = anim_set;
                }
            }
            else {
                // Fade in or pulse
                if (onlineFriendsButton.isChecked()) {
                    // Fade in
                    if (animator != null)
                        animator.cancel();

                    onlineFriendsButton.setVisibility(View.VISIBLE);
                    onlineFriendsButton.setEnabled(true);

                    Animator2 alpha = (PropertyAnimator.ofFloat(
                            onlineFriendsButton,
                            "alpha",
                            new float[] {1.0f}).setDuration(0L));
                    alpha.start();
                    animator = alpha;
                }
                else
                {
                    // Pulse
                    if (animator != null)
                        animator.cancel();

                    onlineFriendsButton.setVisibility(View.VISIBLE);
                    onlineFriendsButton.setEnabled(true);

                    PropertyAnimator pulse = (PropertyAnimator.ofFloat(
                            onlineFriendsButton,
                            "alpha",
                            new float[] {0.5f, 1.0f}).setDuration(700L));
                    pulse.setRepeatCount(-1);
                    pulse.setRepeatMode(2);
                    pulse.start();
                    animator = pulse;
                }
            }

        }
    }

    protected void handleOnlineUser(GeneralUserProfileResponse onlineUserProfileResponse)
	{
	}
	
	protected void onAmazonLeaderBoard() {
	}

	@SuppressWarnings("deprecation")
    protected void handleLeaderboardsButton() {
		if (CommonApplication.isNetworkConnected()) {
			executor.submit(new ThisWeekLeaderboardLoadTask());
		} else {
			// Without network, the retry action is the profile refresh, not the leaderboard load.
			retryRunnable = getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();
		}
	}
	
	@SuppressWarnings("deprecation")
    protected void handleSocialButton() {
		if(CommonApplication.isNetworkConnected()) {
			// Unread messages open the inbox, pending friend requests
			// open the request list, otherwise the inbox is shown
			if (CommonApplication.getInstance().mainResponse.new_private_messages > 0) {
				executor.submit(new GetInboxTask());
			}
			else if (CommonApplication.getInstance().mainResponse.new_friend_requests > 0) {
				executor.submit(getFriendsAndRequests);
			} else {
				executor.submit(new GetInboxTask());
			}
		} else {
			Logger.warn("MainMenuActivity","handleSocialButton else");
			retryRunnable= getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();
		}
	}
	
	@SuppressWarnings("deprecation")
    protected void handleGetChipsButton() {
		if (CommonApplication.isNetworkConnected()) {
			executor.submit(new BaseActivity.FetchCheckoutPricePointsRunnable(VirtualGoodType.CHIPS));
		} else {
			Logger.warn("MainMenuActivity","handleGetChipsButton else");
			retryRunnable= getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();	
		}
	}
	
	@SuppressWarnings("deprecation")
    protected void handleMoreGamesButton() {
		if (CommonApplication.isNetworkConnected()) {
			moreGamesPressed();
		}
		else
		{
			Logger.warn("MainMenuActivity","handleMoreGamesButton else");
			retryRunnable= getProfileDetailsRunnable;
			networkConnectionProblemsDialog.show();	
		}
	}
	
	protected void handleSettingsButton() {
		startActivityForResult(settingsIntent, 65536);
	}
	
    protected void handleGiftsButton() {
        if (CommonApplication.isNetworkConnected()) {
            // In TANGO builds, guests get a login prompt instead of the gift list. In other
            // builds, IS_FACEBOOK, IS_GUEST and IS_ABZORBA users get the gift list, and any other
            // user type is sent to connect with Facebook.
            if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
                if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST) {
					tangoLoginPromptDialog.showPrompt(getString(R.string.connect_and_play_with_tango),
							getString(R.string.tango_suggest_user_to_login_as_tango));
                } else {
                    executor.submit(new SocialGiftsListTask(true));
                }
            }
            else {
                if ((UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) ||
                        (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST) ||
                        (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_ABZORBA)) {
                    executor.submit(new SocialGiftsListTask(true));
                } else {
                    startConnectWithFacebookActivity(false);
                }
            }
        } else {
            retryRunnable = getProfileDetailsRunnable;
            networkConnectionProblemsDialog.show();
        }
    }

	private ProfileDialog createPlayerDialog() {
		// A BlockedDialog is used as the profile dialog. Its add, remove, note, select and block
		// callbacks do nothing here.
		final ProfileDialog profileDialog = new BlockedDialog(this);
		
		profileDialog.setFriendListener(new FriendListener() {
			@Override
			public void onAddFriend(long userId) {}
			@Override
			public void onRemoveFriend(long userId) {}
			@Override
			public void onSendNote(long userId, String note) {}
			@Override
			public void onUserSelected(GeneralUserLightResponse userLightResponse) {}
			@Override
			public void onBlockUser(long friendUserId) {}
			
			@Override
			public void onEditAvatar() {
				// The dialog is dismissed before the avatar screen opens, and the result comes
				// back under request code 65537.
				profileDialog.dismiss();
				Intent intent = new Intent(MainMenuActivity.this, AvatarBuilderActivity.class);
				intent.putExtra("byUserProfile", true);
				startActivityForResult(intent, 65537);
			}

			@Override
			public void onChooseAvatarSet() {
				profileDialog.dismiss();
				Intent intent = new Intent(MainMenuActivity.this, AvatarSetsChooserActivity.class);
				startActivity(intent);
			}

			@Override
			public void onUseFacebookAvatar() {
				// Facebook users change avatar directly. TANGO builds show a toast posted to the
				// UI thread. All others are sent to connect with Facebook.
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
					executor.submit(new MainMenuActivity.ChangeAvatarRunnable(-1, 1, profileDialog));
				}
                else if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
                    MainMenuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonApplication.getInstance().showToast(getString(R.string.tango_facebook_not_available), false);
                        }
                    });
                }
				else
					startConnectWithFacebookActivity(false);
			}

			@Override
			public void onNameChanged(String name) {
				// Empty names get their own message. Names from 1 up to player_name_max_length
				// characters are submitted. Longer names get the length message with $1 replaced
				// by the limit, e.g. "12" for a limit of 12.
				if (name.equals(""))
				{
					if (messageDialog != null)
						messageDialog.showContentResource(R.string.settings_empty_username_is_not_allowed);
				}
				else if (name != null && name.length() <= getResources().getInteger(R.integer.player_name_max_length) && name.length() >= 1)
					executor.submit(new MainMenuActivity.ChangeInAppNameRunnable(name, false, profileDialog));
				else
				{
					if (messageDialog != null)
						messageDialog.showTitledMessage(getString(R.string.settings_invalid_in_game_name), getString(
                            R.string.settings_in_game_name_should_be_up_to_characters).replace("$1", String.valueOf(getResources().getInteger(
									R.integer.player_name_max_length))));
				}
			}

			@Override
			public void onResetAvatar()
			{
                executor.submit(new MainMenuActivity.ChangeAvatarRunnable(-1, 2, profileDialog));
			}

			@Override
			public void onReportUser(long userId) {
				reportUserDialog.showForUser(userId);			
			}

            @Override
            public void onJoinTournament(long tournamentIdToJoin, int tournamentGroupId) {
                executor.submit(MainMenuActivity.this.new ClaimDailyBonusRunnable(profileDialog, tournamentIdToJoin, tournamentGroupId));
            }
		});
		return profileDialog;
	}
}

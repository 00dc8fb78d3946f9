package com.brisaro.common.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.adapters.GeneralUserListAdapter;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.MegaBonusDialog;
import com.brisaro.common.dialogs.OfferDialog;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.luckywheel.LuckyWheelActivity;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameId;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.ClaimHourlyBonusRequest;
import com.brisaro.common.platform.requests.FacebookLikeRequest;
import com.brisaro.common.platform.requests.FacebookPublishAvatarRequest;
import com.brisaro.common.platform.requests.FacebookPublishStoriesRequest;
import com.brisaro.common.platform.requests.GeneralUserExitGameRequest;
import com.brisaro.common.platform.requests.GetFavoritesRequest;
import com.brisaro.common.platform.requests.GetFriendRequestsRequest;
import com.brisaro.common.platform.requests.GetFriendsRequest;
import com.brisaro.common.platform.requests.GetLuckyWheelWinningPoints;
import com.brisaro.common.platform.requests.GetOnlineFriendsRequest;
import com.brisaro.common.platform.requests.GetProfileRequest;
import com.brisaro.common.platform.requests.GetScratchesRequest;
import com.brisaro.common.platform.requests.PublishOnFacebookRequest;
import com.brisaro.common.platform.responses.FacebookPublishStoriesResponse;
import com.brisaro.common.platform.responses.GameServerResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.HourlyBonusResponse;
import com.brisaro.common.platform.responses.LuckyWheelWinningPointsResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.MenuOptionResponse;
import com.brisaro.common.platform.responses.OfferWallResponse;
import com.brisaro.common.platform.responses.RankingResponse;
import com.brisaro.common.platform.responses.ScratchesResponse;
import com.brisaro.common.platform.responses.SocialGiftResponse;
import com.brisaro.common.platform.responses.SocialGiftsResponse;
import com.brisaro.common.platform.responses.enumerations.GameMode;
import com.brisaro.common.platform.responses.enumerations.OnOrOffStatus;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.receivers.ReferralReceiver;
import com.brisaro.common.util.AdjustIOEvent;
import com.brisaro.common.util.AnalyticsUtils;
import com.brisaro.common.util.FlurryEvent;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.ParticlesView;
import com.brisaro.common.views.VideoRewardView;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.brisaro.tango.slots.R;
import unnamed.FacebookFriendsAdapter;
import unnamed.SocialGiftsAdapter2;
import unnamed.RewardsDialog;
import unnamed.GeneralMessageDialog;
import unnamed.BlockedDialog;
import unnamed.UpdateDialog;
import unnamed.YesNoDialog;
import unnamed.ResourceLoader;
import unnamed.FacebookTokenListener;
import unnamed.DialogButtonListener;
import unnamed.GameEventListener;
import unnamed.OfferBtnViewWrapListener;
import unnamed.GiftActionListener;
import unnamed.SocialGiftsListener;
import unnamed.FacebookSession;
import unnamed.FlurryTracker;
import unnamed.NumberFormatter;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.NativeAdBanner;
import unnamed.FyberAdListener;
import unnamed.RewardedVideoController;
import unnamed.MainMenuOfferController;
import unnamed.SymbolBlinkAnimator;

/**
 * Main menu screen. Request runnables run on executor and post their UI work with runOnUiThread.
 * Most of them check isFinishing before touching views, and hide the progress bar before handling
 * the result.
 */
public class MainMenuActivity extends BaseActivity {

    /**
     * The type of local notification passed to createScheduledNotification; this class schedules
     * DAILY and HOURLY.
     */
    public enum BonusType {
        DAILY,
        HOURLY,
        MEGA
    }

    private ParticlesView.ParticleSystemView dummyView;

    private boolean closeActivity;

    private LoadAvatarImageRunnable getGeneralUserProfileImageRunnable;

    /**
     * This is set only on the hourly claim path, right before MegaBonusDialogShow.
     */
    long hourly_bonus_next_time;

    private boolean isFirstTimeToFetchProfileUserDetails;

    private LeaderboardsDialog leaderboardsDialog;

    private FrameLayout luckyWheelButtonLayout;

    private MyTextView mainMenuChipsWalletTextView;

    private RelativeLayout mainMenuHourlyBonusPanel;

    private MyTextView mainMenuHourlyBonusTextViewClaim;

    private MyTextView mainMenuHourlyBonusTimeLeft;

    private MyTextView mainMenuPopUpBalloon;

    private FrameLayout mainMenuScratchLayout;

    private Button mainMenuTangoButton;

    private FrameLayout mainMenuVideoRewardPanel;

    public ImageView mainMenuhourlyBonusProgressBar;

    private RelativeLayout mainlayout;

    private ImageView megaBonusButton;

    private MainMenuOfferController offerBtnViewWrap;

    private Animation popupBalloonAnimation;

    private SymbolBlinkAnimator starPanel;

    private NativeAdBanner tapDaqHandler;

    private VideoRewardView videoRewardView;

    public WrapperForTheAnimation wrapperForChipsDiamondsLevelTxtAnimation;

    private final long ONLINE_FRIENDS_DURATION = 700L;

    protected boolean killApp;

    protected LinearLayout mainMenuSecondRowLinearLayout;

    public LinearLayout mainMenuScrollableMenuHorizontalLinearLayout;

    private RewardsDialog earnedChipsFromFriendsDialog;

    protected Runnable pendingRunnable;

    private FacebookSession facebookSDKWrapper;

    public Runnable showNetworkErrorDialogRunnable = new Runnable() {
        public void run() {

            // The dialog may not exist yet, so this checks for null. The runnable must run on the
            // UI thread; background code posts it with runOnUiThread.
            if (networkConnectionProblemsDialog != null) {
                networkConnectionProblemsDialog.show();
            }
        }
    };

    /**
     * This makes sure unitializeSurfaceViews removes the dummy particle view only once.
     */
    boolean isFirstTimeCreated = true;

    boolean isTimeToGetBonus = false;

    CompoundButton.OnCheckedChangeListener onlineFriendsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any change of the check state refreshes the online-friends button; isChecked is not
            // used.
            updateOnlineFriendsButton(true);
        }
    };


    GameEventListener leaderboardsDialogListener = new GameEventListener() {
        @Override
        public void onStart() {
            executor.submit(new HallOfFameRunnable(true));
        }

        @Override
        public void onPause() {
            executor.submit(new HallOfFameRunnable(false));
        }

        @Override
        public void onResume() {
            // THIS_WEEK leads to LeaderboardsLoadTask(true); any other tab leads to
            // ThisWeekLeaderboardLoadTask.
            if (leaderboardsDialog.getTab() == LeaderboardsDialog.TABS.THIS_WEEK) {
                executor.submit(new LeaderboardsLoadTask(true));
            } else {
                executor.submit(new ThisWeekLeaderboardLoadTask());
            }
        }

        @Override
        public void onFinish() {
            executor.submit(new LeaderboardsLoadTask(false));
        }

        @Override
        public void onLevelChanged(long gUserId) {

            // The profile dialog is created on the UI thread before the loader is submitted, so
            // the loader has a dialog to fill.
            final BlockedDialog profileDialog = (BlockedDialog) createPlayerDialogFull();
            executor.submit(new ProfileAvatarLoader(gUserId, profileDialog));

        }

        @Override
        public void onReset() {
            onAmazonLeaderBoard();
        }
    };

    private Runnable inviteFriendsRunnable = new Runnable() {
        @Override
        public void run() {

            switch (CommonApplication.getInstance().mainResponse.invite_friends_facebook_status) {
                default:
                    return;
            }

        }
    };

    private Runnable likeFacebookPageRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            final Pair<GeneralResponse, Integer> result = new FacebookLikeRequest(CommonApplication.getInstance().mainResponse.access_code).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {

                        // A null result.first means no response arrived, so the network dialog is
                        // shown. A response with another code shows nothing.
                        if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                            hideProgressBarRunnable.run();

                            // After a like, the profile is fetched again so the main response
                            // reflects the change.
                            executor.submit(getProfileDetailsRunnable);

                            CommonApplication.getInstance().showToast(getString(R.string.thank_you_for_liking_us), false);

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

    };

    private Runnable getFacebookPublishStoriesRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            final Pair<FacebookPublishStoriesResponse, Integer> result = new FacebookPublishStoriesRequest(CommonApplication.getInstance().mainResponse.access_code).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {

                        if (result.first != null && FacebookPublishStoriesResponse.FacebookPublishStoriesResponseCode.valueOf(result.first.code) == FacebookPublishStoriesResponse.FacebookPublishStoriesResponseCode.SUCCESS) {
                            hideProgressBarRunnable.run();

                            // On success the fetch time is saved and the posted stories are cached
                            // on the application object.
                            CommonApplication.getInstance().saveLong(CommonApplication.getInstance().getString(R.string.facebook_publish_stories_last_fetch_timestamp), Calendar.getInstance().getTimeInMillis());

                            CommonApplication.getInstance().facebookPostedStories = result.first.stories;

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

    };

    private Runnable shareOnFacebookRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            // This reads the Facebook token and the current level on the executor thread.
            // facebookSDKWrapper and mainResponse must already be set.
            final Pair<GeneralResponse, Integer> result
                    = PublishOnFacebookRequest.createLevelUpRequest(
                    CommonApplication.getInstance().mainResponse.access_code,
                    facebookSDKWrapper.getToken(),
                    CommonApplication.getInstance().mainResponse.level
            ).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {

                        if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                            hideProgressBarRunnable.run();

                            CommonApplication.getInstance().showToast(getString(R.string.published), false);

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

    };

    private Runnable shareAvatarChangeOnFacebookRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            // The share-avatar flag is reset to 0 before any check. The share is therefore not
            // attempted again, even when the user is logged out, lacks publish_actions, or the
            // request fails.
            CommonApplication.getInstance().saveInt(getString(R.string.facebook_share_avatar_change), 0);

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);


            if (facebookSDKWrapper.isLoggedIn()) {

                if (facebookSDKWrapper.hasPermission("publish_actions")) {

                    final Pair<GeneralResponse, Integer> result
                            = new FacebookPublishAvatarRequest(
                            CommonApplication.getInstance().mainResponse.access_code).call();

                    MainMenuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isFinishing()) {

                                if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                                    hideProgressBarRunnable.run();

                                    CommonApplication.getInstance().showToast(getString(R.string.published_on_fb), false);

                                } else {
                                    hideProgressBarRunnable.run();

                                    if (result.first == null) {

                                        showNetworkErrorDialogRunnable.run();

                                    } else {
                                        switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {
                                            // These codes log the error and show the login error
                                            // title as a toast. Any other code shows nothing.
                                            case MISSING_FIELDS:
                                            case SUCCESS:
                                            case UNRECOGNIZED:
                                            case SERVER_ERROR:
                                                Logger.error("MainMenuActivity", "shareAvatarChangeOnFacebookRunnable " + "Error: " + GeneralResponse.GeneralResponseCode.valueOf(result.first.code));
                                                CommonApplication.getInstance().showToast(getString(R.string.login_error_dialog_title), false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                            }
                        }

                    });

                } else {
                    Logger.error("MainMenuActivity", "shareAvatarChangeOnFacebookRunnable: " + "cant publish, no permmision `publish_actions`");
                }

            }
        }

    };

    private Runnable getOnlineFriends = new Runnable() {

        @Override
        public void run() {

            final Pair<Pair<RankingResponse, String>, Integer> result = new GetOnlineFriendsRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

            // This is a quiet background refresh with no progress bar and no error dialog. The raw
            // response string is passed on only on success.
            if (result.first != null && result.first.first != null && RankingResponse.RankingResponseCode.valueOf(result.first.first.code) == RankingResponse.RankingResponseCode.SUCCESS) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            handleOnlineUsers(result.first.second);
                        }
                    }
                });
            }
        }
    };

    private Runnable exitGameRunnable = new Runnable() {

        @Override
        public void run() {

            // killApp is set before the exit request, and the activity finishes whatever the
            // result. The exit request is sent only if a main response exists.
            killApp = true;

            runOnUiThread(showProgressBarRunnable);

            if (CommonApplication.hasMainResponse()) {
                new GeneralUserExitGameRequest(CommonApplication.getInstance().mainResponse.access_code).call();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideProgressBarRunnable.run();

                    finish();

                }
            });

        }

    };

    private Runnable goToLoginActivityRunnable = new Runnable() {

        @Override
        public void run() {

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            // The server is told the user left before the login flow starts. This requires
            // mainResponse to be present.
            new GeneralUserExitGameRequest(CommonApplication.getInstance().mainResponse.access_code).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {
                        hideProgressBarRunnable.run();

                        // This runs only while the activity is not finishing.
                        generalUserIsNotFound();

                    }

                }
            });

        }
    };

    private Runnable luckySlotLoad = new Runnable() {

        @Override
        public void run() {

            Pair<LuckyWheelWinningPointsResponse, Integer> result = new GetLuckyWheelWinningPoints(CommonApplication.getInstance().mainResponse.access_code).call();

            if (result.first != null && LuckyWheelWinningPointsResponse.LuckyWheelWinningPointsResponseCode.valueOf(result.first.code) == LuckyWheelWinningPointsResponse.LuckyWheelWinningPointsResponseCode.SUCCESS) {

                CommonApplication.getInstance().luckyWheelWinningPoints = result.first;

                // The winning points are always cached on success. The wheel opens only when
                // enableLuckySpin was set, and the flag is cleared first so a repeated load does
                // not open it twice.
                if (enableLuckySpin) {
                    enableLuckySpin = false;

                    MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

                    MainMenuActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (!isFinishing()) {

                                Intent intent = new Intent(MainMenuActivity.this, LuckyWheelActivity.class);
                                // 65538 is the request code under which the wheel's result comes
                                // back.
                                startActivityForResult(intent, 65538);

                                hideProgressBarRunnable.run();
                            }

                        }

                    });
                }
            }

        }

    };

    /**
     * Both flags are written from the UI thread and read and cleared on executor threads, which is
     * why they are volatile.
     */
    private volatile boolean enableLuckySpin;

    private volatile boolean enableScratch;

    private Runnable getScratches = new Runnable() {

        @Override
        public void run() {

            // enableScratch is a one-shot gate. It is cleared before the request, so a second
            // submission cannot open the screen twice. It is restored only when no response
            // arrived, so a retry can get through.
            if (enableScratch) {
                enableScratch = false;

                retryRunnable = this;

                MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

                final Pair<ScratchesResponse, Integer> result = new GetScratchesRequest(CommonApplication.getInstance().mainResponse.access_code).call();

                MainMenuActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!isFinishing()) {

                            if (result.first != null && ScratchesResponse.ScratchesResponseCode.valueOf(result.first.code) == ScratchesResponse.ScratchesResponseCode.SUCCESS) {

                                CommonApplication.getInstance().scratchesResponse = result.first;

                                // A null scratch list is replaced with an empty one before
                                // ScratchActivity is started.
                                if (CommonApplication.getInstance().scratchesResponse.scratchesResponse == null) {
                                    CommonApplication.getInstance().scratchesResponse.scratchesResponse = new ArrayList<>();
                                }

                                hideProgressBarRunnable.run();

                                Intent intent = new Intent(MainMenuActivity.this, ScratchActivity.class);
                                // 65544 is the request code under which the result of this screen
                                // comes back.
                                startActivityForResult(intent, 65544);

                            } else {
                                hideProgressBarRunnable.run();

                                if (result.first == null) {
                                    enableScratch = true;
                                    showNetworkErrorDialogRunnable.run();
                                } else {
                                    switch (ScratchesResponse.ScratchesResponseCode.valueOf(result.first.code)) {
                                        case AUTHENTICATION_FAILED:
                                            generalUserIsNotFound();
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

    };


    private Runnable claimHourlyBonusRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            final Pair<HourlyBonusResponse, Integer> result = new ClaimHourlyBonusRequest(CommonApplication.getInstance().mainResponse.access_code).call();

            if (!isFinishing()) {

                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (result.first != null && HourlyBonusResponse.HourlyBonusResponseCode.valueOf(result.first.code) == HourlyBonusResponse.HourlyBonusResponseCode.SUCCESS) {

                            // A non-zero mega bonus type takes a separate path: the reward is
                            // credited only when the dialog is dismissed. Type 2 opens scratches,
                            // type 3 adds a lucky wheel spin, and any other type adds
                            // hourly_bonus_value chips.
                            if (result.first.hourly_mega_bonus_type != 0) {
                                starPanel.start();
                                final MegaBonusDialog megaBonusDialog = new MegaBonusDialog(MainMenuActivity.this, true);
                                megaBonusDialog.showDialog(result.first.hourly_mega_bonus_type, result.first.hourly_bonus_value);

                                megaBonusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        megaBonusButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_hourly_button_selector));

                                        CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims = result.first.hourly_bonus_row_claims;

                                        // The drawable level runs from 0 to 10000, and each claim
                                        // in the row adds 2000, so five claims fill the bar. For
                                        // example, 3 claims gives level 6000.
                                        mainMenuhourlyBonusProgressBar.getDrawable().setLevel((int) (result.first.hourly_bonus_row_claims * 2000L));

                                        updateHourlyBonus(result.first.hourly_bonus_next_global_time);

                                        switch (result.first.hourly_mega_bonus_type) {
                                            case 2:
                                                // getScratches does nothing unless enableScratch is
                                                // set.
                                                executor.submit(getScratches);
                                                break;

                                            case 3:

                                                // The spin is added to the local balance before the
                                                // winning points are loaded. luckySlotLoad opens the
                                                // wheel only if enableLuckySpin is set.
                                                CommonApplication.getInstance().mainResponse.lucky_wheel_balance++;

                                                executor.submit(luckySlotLoad);

                                                break;

                                            default:
                                                CommonApplication.getInstance().mainResponse.chips += result.first.hourly_bonus_value;
                                                updateChipsBalance(CommonApplication.getInstance().mainResponse.chips).setDuration(2000L).start();
                                                break;
                                        }

                                    }
                                });

                            } else if (result.first.hourly_bonus_value > 0L) {
                                mainMenuHourlyBonusPanel.setClickable(true);

                                starPanel.start();

                                mainMenuHourlyBonusTextViewClaim.setVisibility(View.GONE);

                                // Chips are credited locally at once. The balance animation and
                                // the chip particles below both last 3000 ms, so the counter and
                                // the particles finish together.
                                CommonApplication.getInstance().mainResponse.chips += result.first.hourly_bonus_value;

                                // Play sound
                                CommonApplication.getSoundPlayer().play(25);

                                // The panel shows the claimed amount instead of a countdown. The
                                // countdown comes back when the particle animation reports that it
                                // has finished.
                                mainMenuHourlyBonusTimeLeft.setText("+" + NumberFormatter.format(result.first.hourly_bonus_value));
                                mainMenuHourlyBonusTimeLeft.setVisibility(View.VISIBLE);

                                // The mega bonus dialog is shown at most 4 times in total: the
                                // counter lives in app preferences and is raised before each show.
                                // Both fields are set before MegaBonusDialogShow is called.
                                int megaBonusDialogMaxShows = 4;
                                int counter = CommonApplication.getInstance().getAppPreferences().getInt("megaBonusDialog", 0);
                                if (counter < megaBonusDialogMaxShows) {

                                    counter++;
                                    CommonApplication.getInstance().saveInt("megaBonusDialog", counter);

                                    hourly_bonus_next_time = result.first.hourly_bonus_next_global_time;
                                    CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims = result.first.hourly_bonus_row_claims;

                                    MegaBonusDialogShow();

                                }

                                final ParticlesView.ParticleSystemView view = new ParticlesView.ParticleSystemView(MainMenuActivity.this);
                                mainlayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                view.setListener(new ParticlesView.ParticleSystemView.FinishListener() {
                                    @Override
                                    public void onFinished(int particleCount) {
                                        switch (particleCount) {

                                            // Only a finish report with particleCount 1 removes
                                            // the overlay and restores the progress bar and
                                            // countdown. Other counts are ignored.
                                            case 1:

                                                mainlayout.removeView(view);

                                                mainMenuhourlyBonusProgressBar.getDrawable().setLevel((int) (2000L * result.first.hourly_bonus_row_claims));

                                                CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims = result.first.hourly_bonus_row_claims;

                                                updateHourlyBonus(result.first.hourly_bonus_next_global_time);

                                                break;

                                            default:
                                                break;
                                        }

                                    }
                                });

                                int[] LMHBP = new int[2];
                                // getLocationInWindow returns window coordinates, so the particles
                                // fly from the bonus panel to the chips wallet in the same frame
                                // of reference as the full-screen overlay.
                                mainMenuHourlyBonusPanel.getLocationInWindow(LMHBP);
                                final float xFrom = LMHBP[0];
                                final float yFrom = LMHBP[1];

                                int[] LMCWTP = new int[2];
                                mainMenuChipsWalletTextView.getLocationInWindow(LMCWTP);
                                final float xTO = LMCWTP[0];
                                final float yTo = LMCWTP[1];

                                updateChipsBalance(CommonApplication.getInstance().mainResponse.chips).setDuration(3000L).start();

                                // Play sound
                                CommonApplication.getSoundPlayer().play(24);

                                view.startChipEffect(xFrom, yFrom, xTO, yTo, 3000);

                            } else if (result.first.hourly_bonus_next_global_time > 0L) {
                                mainMenuHourlyBonusPanel.setClickable(true);

                                updateHourlyBonus(result.first.hourly_bonus_next_global_time);
                            }

                            // The hourly notification preference defaults to false. When enabled,
                            // the notification is rescheduled to the new next time after every
                            // claim.
                            if (CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.is_local_hourly_push_enabled_preference_key), false)) {

                                createScheduledNotification(BonusType.HOURLY, result.first.hourly_bonus_next_global_time, getString(R.string.is_local_hourly_push_enabled_preference_key), result.first.hourly_bonus_row_claims);

                            }

                        } else if (result.first == null) {

                            showNetworkErrorDialogRunnable.run();

                        } else {
                            switch (HourlyBonusResponse.HourlyBonusResponseCode.valueOf(result.first.code)) {
                                default:
                                    break;
                            }
                        }

                    }

                });

                mainMenuHourlyBonusPanel.setClickable(true);
            }
        }

    };

    private Runnable getFriendsAndRequests = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            runOnUiThread(showProgressBarRunnable);

            final Pair<Pair<RankingResponse, String>, Integer> newFriendsResult = new GetFriendRequestsRequest(CommonApplication.getInstance().mainResponse.access_code, GetFriendRequestsRequest.Type.IN).call();

            // The two requests run one after another on this thread. Friends are fetched only if
            // the incoming-requests call succeeded, and the dialog is filled from both.
            if (newFriendsResult.first != null && newFriendsResult.first.first != null && RankingResponse.RankingResponseCode.valueOf(newFriendsResult.first.first.code) == RankingResponse.RankingResponseCode.SUCCESS) {

                final List newFriendRequests = newFriendsResult.first.first.generalUserProfilesResponse;

                final Pair<Pair<RankingResponse, String>, Integer> result = new GetFriendsRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!isFinishing()) {

                            // NOT_VALID_FACEBOOK_TOKEN is treated like SUCCESS here, so the
                            // friends list is still shown.
                            if (result.first != null && result.first.first != null
                                    && (RankingResponse.RankingResponseCode.valueOf(result.first.first.code) == RankingResponse.RankingResponseCode.SUCCESS
                                    || RankingResponse.RankingResponseCode.valueOf(result.first.first.code) == RankingResponse.RankingResponseCode.NOT_VALID_FACEBOOK_TOKEN)) {

                                socialDialog.show();

                                socialDialog.setTab(SocialDialog.TABS.FRIENDS);

                                // When incoming requests exist, the badge and new_friend_requests
                                // take their count. Otherwise both are reset to 0 and the plain
                                // friends list is shown.
                                if (newFriendRequests != null) {
                                    // New user requests
                                    socialDialog.updateFriendsBadge(newFriendRequests.size(), System.currentTimeMillis());
                                    CommonApplication.getInstance().mainResponse.new_friend_requests = newFriendRequests.size();

                                    socialDialog.friendsAdapter.setFriendsAndRequests(result.first.first.generalUserProfilesResponse, newFriendRequests);
                                } else {

                                    if (result.first.first.generalUserProfilesResponse == null || result.first.first.generalUserProfilesResponse.size() == 0) {

                                        // The no-friends frame shows only for Facebook users with
                                        // an empty list. The no-users text shows for any empty
                                        // list.
                                        if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
                                            socialDialog.noFriendsFrame.setVisibility(View.VISIBLE);
                                        } else {
                                            socialDialog.noFriendsFrame.setVisibility(View.GONE);
                                        }

                                        socialDialog.noUsersText.setVisibility(View.VISIBLE);
                                    }

                                    // All users
                                    socialDialog.updateFriendsBadge(0, System.currentTimeMillis());
                                    CommonApplication.getInstance().mainResponse.new_friend_requests = 0;

                                    socialDialog.friendsAdapter.type = GeneralUserListAdapter.Type.FRIENDS;
                                    socialDialog.friendsAdapter.setUsers(result.first.first.generalUserProfilesResponse);
                                }

                                socialDialog.setNoUsersVisible(result.first.first.generalUserProfilesResponse == null ? 0 : result.first.first.generalUserProfilesResponse.size());

                                // Inbox messages
                                socialDialog.updateInboxBadge(CommonApplication.getInstance().mainResponse.new_private_messages, CommonApplication.getInstance().mainResponse.my_timestamp);

                                hideProgressBarRunnable.run();

                            } else {

                                hideProgressBarRunnable.run();

                                if (result.first != null && result.first.first != null) {
                                    switch (RankingResponse.RankingResponseCode.valueOf(result.first.first.code)) {
                                        default:
                                            break;
                                    }
                                } else {
                                    showNetworkErrorDialogRunnable.run();
                                }
                            }
                        }

                    }
                });

            } else {

                runOnUiThread(hideProgressBarRunnable);

                // Without a response from the first request, the network dialog is posted. A
                // non-success code shows nothing.
                if (newFriendsResult.first != null && newFriendsResult.first.first != null) {
                    switch (RankingResponse.RankingResponseCode.valueOf(newFriendsResult.first.first.code)) {
                        default:
                            break;
                    }
                } else {
                    runOnUiThread(showNetworkErrorDialogRunnable);
                }
            }
        }

    };

    public Runnable getProfileDetailsRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.debug("MainMenuActivity", "getProfileDetailsRunnable");

            // Like the other request runnables, this one stores itself in retryRunnable before
            // calling the server. The network error dialog then pairs with the most recent
            // request.
            retryRunnable = this;

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            if (isFirstTimeToFetchProfileUserDetails) {
                // Server time is synchronised only on this activity's first profile fetch.
                CommonApplication.ensureServerTime();
            }

            String referrer = ReferralReceiver.getReferrer(MainMenuActivity.this);

            // The session flag is read and then cleared at once, so fromLogin is true for one
            // profile fetch only.
            boolean fromLogin = CommonApplication.getInstance().isSessionFlagSet();

            CommonApplication.getInstance().setSessionFlag(false);

            final String UserAccessCode = CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.access_code_preference_key), null);

            // Without a stored access code there is nothing to authenticate with, so the user goes
            // to the not-found flow and no request is made.
            if (UserAccessCode == null) {
                generalUserIsNotFound();
                return;
            }

            final Pair<Pair<MainResponse, String>, Integer> result
                    = new GetProfileRequest(
                    UserAccessCode,
                    isFirstTimeToFetchProfileUserDetails,
                    referrer,
                    fromLogin,
                    false
            ).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {
                        if (result.first != null && result.first.first != null && MainResponse.MainResponseCode.valueOf(result.first.first.code) == MainResponse.MainResponseCode.SUCCESS) {

                            // If the balloon is not showing it is animated in; if it is already
                            // visible it is only kept visible. The preference defaults to true, so
                            // the balloon shows until that preference is set to false.
                            if (shouldIShowBalloon() && CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.main_menu_popup_balloon_visible_preference_key), true)) {
                                if (mainMenuPopUpBalloon.getVisibility() != View.VISIBLE) {
                                    mainMenuPopUpBalloon.startAnimation(popupBalloonAnimation);
                                } else {
                                    mainMenuPopUpBalloon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mainMenuPopUpBalloon.setVisibility(View.INVISIBLE);
                            }

                            CommonApplication.getInstance().saveBoolean(getString(R.string.login_screen_extra_login_dialog_preference_key), false);

                            CommonApplication.getInstance().filterReleasedApps(result.first.first);

                            if (isFirstTimeToFetchProfileUserDetails) {
                                CommonApplication.getSoundPlayer().play(3);

                                // The register event is sent once per install, guarded by the
                                // stored flag. The login event and user identifiers are set on
                                // each activity's first fetch.
                                if (!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.apps_flyer_first_register_preference_key), false)) {
                                    Adjust.trackEvent(new AdjustEvent(AdjustIOEvent.REGISTER.getValue()));

                                    CommonApplication.getInstance().saveBoolean(getString(R.string.apps_flyer_first_register_preference_key), true);

                                    FlurryTracker.logEvent(FlurryEvent.REGISTER);
                                    AnalyticsUtils.logEvent(AnalyticsUtils.AnalyticsEvents.REGISTER);
                                }

                                AnalyticsUtils.logEvent(AnalyticsUtils.AnalyticsEvents.USER_LOGIN);
                                AnalyticsUtils.setUserId(String.valueOf(result.first.first.general_uid));
                                Crashlytics.setUserIdentifier(String.valueOf(result.first.first.general_uid));
                                Crashlytics.setUserName(String.valueOf(result.first.first.general_uid));
                            }

                            // Drop the menu options marked as IGNORE
                            List<MenuOptionResponse> menuOptionResponseList = result.first.first.menuOptionsResponse;
                            // The IGNORE entries are removed from the response's own list, and it
                            // is then sorted in place. Because this same object becomes
                            // mainResponse below, the stored menu list is the filtered, sorted
                            // one.
                            Iterator<MenuOptionResponse> iterator = menuOptionResponseList.iterator();

                            while (iterator.hasNext()) {
                                if (MenuOptionResponse.MenuOptionResponseEnum.fromId(iterator.next().option_id) == MenuOptionResponse.MenuOptionResponseEnum.IGNORE) {
                                    iterator.remove();
                                }
                            }

                            Collections.sort(menuOptionResponseList, comparator);

                            // Lay out the menu options on two rows when a second row exists, else on one
                            if (mainMenuSecondRowLinearLayout != null) {

                                // Both rows are cleared before re-adding, because the TANGO,
                                // SCRATCH and lucky wheel views are the same objects on every
                                // fetch. ViewGroup.addView throws IllegalStateException for a view
                                // that still has a parent, so they must be detached from the
                                // previous layout first.
                                mainMenuScrollableMenuHorizontalLinearLayout.removeAllViews();
                                mainMenuSecondRowLinearLayout.removeAllViews();

                                int size = (int) CommonApplication.getInstance().getResources().getDimension(R.dimen.main_menu_scrollable_menu_button_size);

                                int index2ndRow = 0;
                                int index1stRow = 0;

                                for (MenuOptionResponse menuOptionResponse : menuOptionResponseList) {

                                    LinearLayout parentLayout;
                                    int index;

                                    // Options alternate between the rows in sorted order. For
                                    // options A, B, C, D, E, row one gets A, C, E at indices 0, 1,
                                    // 2 and row two gets B, D at indices 0, 1.
                                    if (((index1stRow + index2ndRow) % 2 == 0)) {
                                        parentLayout = mainMenuScrollableMenuHorizontalLinearLayout;
                                        index = index1stRow++;
                                    } else {
                                        parentLayout = mainMenuSecondRowLinearLayout;
                                        index = index2ndRow++;
                                    }

                                    switch (MenuOptionResponse.MenuOptionResponseEnum.fromId(menuOptionResponse.option_id)) {
                                        case IGNORE:
                                            continue;

                                        case TANGO:
                                            mainMenuTangoButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                                            parentLayout.addView(mainMenuTangoButton, index);

                                            break;

                                        case SCRATCH:
                                            mainMenuScratchLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                                            parentLayout.addView(mainMenuScratchLayout, index);
                                            break;

                                        case LUCKY_WHEEL:
                                            luckyWheelButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));

                                            updateLuckyWheelButton(result.first.first);

                                            parentLayout.addView(luckyWheelButtonLayout, index);

                                            break;

                                        default:
                                            break;
                                    }

                                    // The game-specific hook gets the same row and slot index.
                                    // Every option is expected to end up with exactly one view at
                                    // that index. If none is added, a later addView with a larger
                                    // index would be past the row's child count and throw
                                    // IndexOutOfBoundsException.
                                    handleSpecificMenuOption2(menuOptionResponse.option_id, parentLayout, index);
                                }

                            } else {
                                mainMenuScrollableMenuHorizontalLinearLayout.removeAllViews();
                                float scale = CommonApplication.getInstance().getResources().getDimension(R.dimen.main_menu_scrollable_menu_button_size);

                                int index = 0;
                                for (MenuOptionResponse menuOptionResponse : menuOptionResponseList) {

                                    switch (MenuOptionResponse.MenuOptionResponseEnum.fromId(menuOptionResponse.option_id)) {
                                        case IGNORE:
                                            continue;

                                        case TANGO:
                                            mainMenuTangoButton.setLayoutParams(new LinearLayout.LayoutParams((int) scale, (int) scale));
                                            mainMenuScrollableMenuHorizontalLinearLayout.addView(mainMenuTangoButton, index);

                                            break;

                                        case SCRATCH:
                                            mainMenuScratchLayout.setLayoutParams(new LinearLayout.LayoutParams((int) scale, (int) scale));
                                            mainMenuScrollableMenuHorizontalLinearLayout.addView(mainMenuScratchLayout, index);
                                            break;

                                        case LUCKY_WHEEL:
                                            updateLuckyWheelButton(result.first.first);

                                            luckyWheelButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int) scale, (int) scale));
                                            mainMenuScrollableMenuHorizontalLinearLayout.addView(luckyWheelButtonLayout, index);

                                            break;

                                        default:
                                            break;
                                    }

                                    // The index advances for every option, whether its view was
                                    // added above or by the hook. Each hook call must therefore
                                    // fill its slot, or the next addView would point past the end
                                    // of the row.
                                    handleSpecificMenuOption(menuOptionResponse.option_id, index);

                                    index++;
                                }
                            }

                            // The referrer is cleared only after a successful fetch, so a failed
                            // fetch sends it again on the next attempt.
                            if (referrer != null) {
                                ReferralReceiver.clearReferrer(MainMenuActivity.this);
                            }

                            if (result.first.first.invitationsAcceptedResponse != null && result.first.first.invitationsAcceptedResponse.size() > 0) {
                                earnedChipsFromFriendsDialog.setInvitations(result.first.first.invitationsAcceptedResponse);
                                earnedChipsFromFriendsDialog.show();
                            }

                            int update_version = result.first.first.update_version;

                            // The optional update prompt is shown only once
                            if (update_version == 1) {
                                // alreadyShownOptionalUpdate is an instance field. The optional
                                // prompt therefore appears once per activity instance, and later
                                // fetches treat it as 0 (no update).
                                if (alreadyShownOptionalUpdate) {
                                    update_version = 0;
                                } else {
                                    update_version = 1;
                                }
                            }

                            if (update_version == 1) {
                                alreadyShownOptionalUpdate = true;
                            }

                            if (!isFinishing()) {
                                // 0 means no update and 1 an optional one; both run the full
                                // success handling. 2 is a mandatory update: the response and
                                // access code are stored and only the blocking prompt is shown.
                                // The menu rebuild above and the hourly bonus and push code below
                                // run for every value.
                                switch (update_version) {
                                    case 0:
                                    case 1: {

                                        // Only the first offer-wall entry is announced. Its
                                        // quantity replaces "$1" in the message.
                                        if (result.first.first.offerWallsResponse != null && result.first.first.offerWallsResponse.size() > 0) {
                                            OfferWallResponse offerWallResponse = result.first.first.offerWallsResponse.get(0);

                                            if (messageDialog != null) {
                                                messageDialog.showTitleAndContent(getString(R.string.offer_wall_title), getString(R.string.you_have_received__from_offer_wall).replace("$1", String.valueOf(offerWallResponse.quantity)));
                                            }
                                        }

                                        CommonApplication.getInstance().mainResponse = result.first.first;

                                        // my_timestamp is stamped with the device clock at the
                                        // moment the response is accepted.
                                        CommonApplication.getInstance().mainResponse.my_timestamp = System.currentTimeMillis();

                                        setMainResponseForSpecific(result.first.second);

                                        handleSuccessfullMainResponse(CommonApplication.mainResponseCache);

                                        if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q && !CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.iq_has_post_user_log_in), false)) {
                                            CommonApplication.getInstance().saveBoolean(getString(R.string.iq_has_post_user_log_in), true);
                                            CommonApplication.internetQAdapter.onUserLoggedIn(MainMenuActivity.this);
                                        }

                                        if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_TANGO) {
                                            CommonApplication.getInstance().saveBoolean(getString(R.string.tango_guest_preference_key), false);
                                        }

                                        // A guest whose session should become a full account gets
                                        // the guest preference cleared and the session-over
                                        // dialog.
                                        if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST && shouldIConvertGuestTangoUserToTangoUser()) {
                                            CommonApplication.getInstance().saveBoolean(getString(R.string.tango_guest_preference_key), false);
                                            yourSessionAsGuestIsOver.show();
                                        }

                                        getGeneralUserProfileImageRunnable = new LoadAvatarImageRunnable(result.first.first.general_uid);

                                        int pic_version = CommonApplication.getInstance().getAppPreferences().getInt(getString(R.string.pic_version), 0);

                                        // The image is fetched again when nothing is cached, on
                                        // the first fetch, or when the server's pic_version is
                                        // newer than the stored one. The stored version is updated
                                        // as soon as the load is submitted, not when it finishes.
                                        if (CommonApplication.cachedBitmap == null || isFirstTimeToFetchProfileUserDetails || pic_version < result.first.first.pic_version) {
                                            executor.submit(getGeneralUserProfileImageRunnable);

                                            CommonApplication.getInstance().saveInt(getString(R.string.pic_version), result.first.first.pic_version);
                                        }


                                        if (isFirstTimeToFetchProfileUserDetails) {
                                            // First time set all accessories types
                                            CommonApplication.setAccessoryTypes(result.first.first.accessoryTypesResponse);

                                            // First time set all game servers
                                            CommonApplication.getInstance().gameServers = result.first.first.gameServersResponse;

                                            // Pick the default server of each game mode
                                            for (GameServerResponse gameServerResponse : result.first.first.gameServersResponse) {
                                                // One default server is picked for NORMAL and one
                                                // for TOURNAMENT. If several defaults share a mode,
                                                // the last one in the list wins.
                                                if (gameServerResponse.is_default && gameServerResponse.gameMode == GameMode.NORMAL) {
                                                    CommonApplication.getInstance().primaryGameServer = gameServerResponse;
                                                } else if (gameServerResponse.is_default && gameServerResponse.gameMode == GameMode.TOURNAMENT) {
                                                    CommonApplication.getInstance().secondaryGameServer = gameServerResponse;
                                                }
                                            }

                                            if (Constants.GAME_ID == GameId.BLACKJACK && Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER) {
                                                // This override requires gameServersResponse to be
                                                // non-empty, or get(0) throws.
                                                CommonApplication.getInstance().primaryGameServer = result.first.first.gameServersResponse.get(0);
                                            }

                                            firstTimeToFetchProfileUserDetails();

                                            // The connect button appears only for guest or
                                            // own-account users on the four listed sub ids. It
                                            // stays hidden everywhere else.
                                            if ((Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID) || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC) || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON) || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)) {
                                                if ((UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST) || (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_ABZORBA)) {
                                                    mainMenuFBConnectButton.setVisibility(View.VISIBLE);
                                                } else {
                                                    mainMenuFBConnectButton.setVisibility(View.GONE);
                                                }
                                            } else {
                                                mainMenuFBConnectButton.setVisibility(View.GONE);
                                            }

                                            if (Build.VERSION.SDK_INT >= 16) {

                                                settingsButton.getViewTreeObserver()
                                                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                // The listener removes itself on its first call, so
                                                                // the cross-ad check runs once after the first
                                                                // layout pass. By then the widths it reads are real.
                                                                DisplayUtils.removeGlobalLayoutListener(settingsButton, this);

                                                                if (result.first.first.cross_ads_enabled == 1 && getResources().getString(R.string.tapdaq_appid).length() > 2) {

                                                                    View v = findViewById(R.id.topEmptySpace);
                                                                    // The ad needs about 2.12 times the settings button
                                                                    // width. For example, a 100 px button needs 212 px,
                                                                    // so the banner is created only if topEmptySpace is
                                                                    // wider than that.
                                                                    int spacePxNeeded = (int) (settingsButton.getWidth() * 2.12f);


                                                                    if (spacePxNeeded < v.getWidth()) {
                                                                        tapDaqHandler = new NativeAdBanner();

                                                                        // Both errors only log. NoSuchMethodError is caught
                                                                        // so that a runtime mismatch with the Play services
                                                                        // library leaves the screen without the banner
                                                                        // instead of crashing.
                                                                        try {
                                                                            tapDaqHandler.initialize2(MainMenuActivity.this, (ImageView) findViewById(R.id.tapDaqBtn), (LinearLayout) findViewById(R.id.lvBallance));
                                                                        } catch (GooglePlayServicesNotAvailableException e) {
                                                                            e.printStackTrace();
                                                                            Crashlytics.logException(e);
                                                                        } catch (NoSuchMethodError e) {
                                                                            e.printStackTrace();
                                                                            Crashlytics.logException(e);
                                                                        }

                                                                    } else {
                                                                        Logger.warn("MainMenuActivity", "Not enough space to initialize & show TapDaq cross ad");
                                                                    }

                                                                    Logger.debug("MainMenuActivity", "topEmptySpace.getWidth:" + v.getWidth() + " settingsButton.getWidth:" + settingsButton.getWidth() + " neededWidth: " + spacePxNeeded);
                                                                }

                                                            }
                                                        });

                                            }

                                            if (result.first.first.eligible_for_interstitial == 1) {
                                                interstitialInit();
                                            }

                                            // This flag is cleared only here, at the end of a
                                            // successful fetch with update_version 0 or 1. A
                                            // failed fetch or a mandatory update (2) leaves it
                                            // true, so the next fetch repeats all first-time work:
                                            // server time, registration events, server lists, ads
                                            // setup.
                                            isFirstTimeToFetchProfileUserDetails = false;
                                        }

                                        runExtraCodeAfterFetchProfileUserDetails();

                                        videoReward_Checker_Start();

                                        // The banner is shown only when ads are ON and the user is
                                        // not a gold member. Otherwise it is destroyed, so a
                                        // change on the server takes effect at the next refresh.
                                        if ((result.first.first.ads_status == OnOrOffStatus.ON) && (result.first.first.gold_member == 0)) {
                                            Logger.info("MainMenuActivity", "run: " + result.first.first.ads_status + " " + result.first.first.gold_member);
                                            bannerAdInit();
                                        } else {
                                            bannerAdDestroy();
                                            Logger.info("MainMenuActivity", "run: " + result.first.first.ads_status + " " + result.first.first.gold_member);
                                        }

                                        final String access_code = result.first.first.access_code;

                                        // The next fetch reads this key at the top of the
                                        // runnable. Whatever access code this response carries is
                                        // therefore the one used next time.
                                        CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
                                        CommonApplication.getInstance().saveLong(getString(R.string.user_id_preference_key), result.first.first.general_uid);

                                        handleMainResponse(result.first.first);

                                        String couponCode = ReferralReceiver.getCoupon(MainMenuActivity.this);

                                        // A pending coupon is claimed on every successful fetch
                                        // for as long as getCoupon returns it.
                                        if (couponCode != null) {
                                            executor.submit(new ClaimCouponRunnable(couponCode));
                                        }

                                        if (getResources().getBoolean(R.bool.coupon_walmart)) {
                                            // The second coupon claim runs only when its bool
                                            // resource is on and its stored flag is not yet set.
                                            if (!ReferralReceiver.getWalmartCouponFlag(MainMenuActivity.this)) {
                                                executor.submit(new ClaimWalmartCouponRunnable());
                                            }
                                        }

                                        if (CommonApplication.getInstance().isOfflineOnly()) {
                                            executor.submit(getOnlineFriends);
                                        }

                                        hideProgressBarRunnable.run();

                                        if (update_version == 1) {

                                            // Trigger an application update prompt
                                            if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || Constants.GAME_SUB_ID == GameSubId.TANGO) {

                                                if (updateApplicationDialog != null) {
                                                    updateApplicationDialog.showUpdatePrompt(false);
                                                }
                                            }
                                        }

                                        // UPDATE FACEBOOK STORIES
                                        updateFacebookStories();

                                        break;
                                    }
                                    case 2: {

                                        CommonApplication.getInstance().mainResponse = result.first.first;

                                        CommonApplication.getInstance().mainResponse.my_timestamp = System.currentTimeMillis();

                                        setMainResponseForSpecific(result.first.second);

                                        final String access_code = result.first.first.access_code;

                                        CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
                                        CommonApplication.getInstance().saveLong(getString(R.string.user_id_preference_key), result.first.first.general_uid);

                                        hideProgressBarRunnable.run();

                                        if (updateApplicationDialog != null) {
                                            updateApplicationDialog.showUpdatePrompt(true);
                                        }

                                        break;
                                    }
                                    default:
                                        break;

                                }

                                // INVISIBLE keeps the panel's space in the layout when the hourly
                                // bonus is off. The countdown is refreshed only when it is on.
                                mainMenuHourlyBonusPanel.setVisibility(result.first.first.hourly_bonus_status == OnOrOffStatus.ON ? View.VISIBLE : View.INVISIBLE);

                                if (result.first.first.hourly_bonus_status == OnOrOffStatus.ON) {
                                    updateHourlyBonus(result.first.first.hourly_bonus_next_global_time);
                                }

                                // PUSH NOTIFICATIONS
                                if (CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.is_local_daily_push_enabled_preference_key), false)) {
                                    // The daily notification passes -1 as the row-claims value,
                                    // since only the hourly bonus has a claim streak.
                                    createScheduledNotification(BonusType.DAILY, result.first.first.daily_bonus_next_global_time, getString(R.string.is_local_daily_push_enabled_preference_key), -1L);
                                }

                                if (CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.is_local_hourly_push_enabled_preference_key), false)) {
                                    createScheduledNotification(BonusType.HOURLY, result.first.first.hourly_bonus_next_global_time, getString(R.string.is_local_hourly_push_enabled_preference_key), result.first.first.hourly_bonus_row_claims);
                                }
                            }
                        } else {
                            hideProgressBarRunnable.run();

                            if (result.first != null && result.first.first != null) {

                                switch (MainResponse.MainResponseCode.valueOf(result.first.first.code)) {

                                    case BANNED_USER:

                                        // Days are rounded down and never shown as less than 1.
                                        // For example, 36 hours gives 1 day, and 5 hours gives 0,
                                        // which is shown as 1.
                                        long banDays = TimeUnit.MILLISECONDS.toDays(result.first.first.banExpiresInMillis);
                                        final long banDaysToDisplay = banDays == 0L ? 1L : banDays;

                                        final GeneralMessageDialog generalMessageDialog = new GeneralMessageDialog(MainMenuActivity.this, R.string.banned_title, R.string.banned_context, new int[]{R.layout.general_dialog_green_button, R.layout.general_dialog_black_button}, R.string.banned_btn0, R.string.banned_btn1);
                                        generalMessageDialog.addListener(new DialogButtonListener() {

                                            @Override
                                            public void onButtonClicked(int ind) {

                                                generalMessageDialog.dismiss();

                                                switch (ind) {
                                                    case 0:

                                                        // If no activity can open the terms URL, the click
                                                        // does nothing.
                                                        try {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.first.first.terms_url)));
                                                        } catch (ActivityNotFoundException e) {
                                                            // No activity can open the terms page
                                                        }

                                                        break;

                                                    case 1:

                                                        exitGameRunnable.run();

                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                        generalMessageDialog.show();

                                        // The day count replaces "$1"; the text reads "day" for 1
                                        // and "days" above that.
                                        generalMessageDialog.setContent(getString(R.string.banned_context).replace("$1", banDaysToDisplay + (banDaysToDisplay <= 1L ? " day" : " days")));

                                        break;

                                    // A missing user or a request with missing fields sends the
                                    // user back through the not-found flow.
                                    case GENERAL_USER_NOT_FOUND:
                                    case MISSING_FIELDS:
                                        generalUserIsNotFound();
                                        break;

                                    default:
                                        break;
                                }
                            } else {

                                showNetworkErrorDialogRunnable.run();

                            }
                        }
                    }
                }
            });
        }
    };

    private final Runnable waitForResourcesToLoad = new Runnable() {

        @Override
        public void run() {

            // This blocks the executor thread until the resources have loaded. The progress dialog
            // cannot be cancelled during the wait, and becomes cancellable again afterwards.
            if (!ResourceLoader.loaded) {
                progressDialog.setCancelable(false);
                MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

                ResourceLoader.waitForResourcesToLoad();

                runOnUiThread(hideProgressBarRunnable);
                progressDialog.setCancelable(true);
            }

            // closeActivity is set when the Facebook token listener finds the user logged out. The
            // profile fetch is then skipped, because the login flow has taken over.
            if (!closeActivity) {
                if (CommonApplication.isNetworkConnected()) {

                    // Remove no network dialog if visible
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (networkConnectionProblemsDialog != null) {
                                networkConnectionProblemsDialog.dismiss();
                            }

                        }
                    });

                    Logger.debug("MainMenuActivity", "waitForResourcesToLoad getProfileDetailsRunnable");
                    executor.submit(getProfileDetailsRunnable);
                } else {
                    // Offline, the profile fetch is stored in retryRunnable just before the
                    // network dialog is shown, so that dialog's retry repeats it.
                    retryRunnable = getProfileDetailsRunnable;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (networkConnectionProblemsDialog != null) {
                                networkConnectionProblemsDialog.show();
                            }
                        }
                    });
                }
            }

        }

    };


    private SocialDialog socialDialog;

    private SocialGiftsDialog socialGiftsDialog;

    private Button mainMenuFBConnectButton;

    private Button settingsButton;

    private GeneralMessageDialog yourSessionAsGuestIsOver;

    private YesNoDialog tangoLoginPromptDialog;

    private UpdateDialog updateApplicationDialog;

    public SocialGiftsListener socialGiftsDialogListener = new SocialGiftsListener() {
        @Override
        public void onGiftIdsLoaded(List<SocialGiftsAdapter2.FriendEntry> gifts) {
            // A null list closes the dialog. For the TANGO sub id all entries go to the task as
            // they are; otherwise only checked friends are sent, and nothing happens when none are
            // checked.
            if (gifts != null) {
                if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
                    executor.submit(new SendTangoGiftsTask(gifts));
                } else {

                    List<SocialGiftsAdapter2.FriendEntry> selected = new ArrayList<>();

                    for (SocialGiftsAdapter2.FriendEntry friend : gifts) {
                        if (friend.isChecked()) {
                            selected.add(friend);
                        }
                    }

                    if (selected.size() > 0) {
                        sendGiftsDialog(selected);
                    }
                }
            } else {
                if (socialGiftsDialog != null) {
                    socialGiftsDialog.dismiss();
                }
            }
        }

        @Override
        public void onGiftsRemoved(List<FacebookFriendsAdapter.SelectableFriend> toInvite) {
            if (toInvite != null) {
                if (Constants.GAME_SUB_ID != GameSubId.TANGO) {

                    List<FacebookFriendsAdapter.SelectableFriend> selected = new ArrayList<>();

                    for (FacebookFriendsAdapter.SelectableFriend friend : toInvite) {
                        if (friend.isSelected()) {
                            selected.add(friend);
                        }
                    }

                    // Unlike gifts, the invite dialog is opened even when no friend is selected.
                    sendInvitesDialog(selected);
                }
            } else {
                if (socialGiftsDialog != null) {
                    socialGiftsDialog.dismiss();
                }
            }

        }

        @Override
        public void onLoading() {
            startConnectWithFacebookActivity(false);
        }

        @Override
        public void onLoaded() {
            tangoLoginPromptDialog.setTexts(getString(R.string.connect_and_play_with_tango), getString(R.string.tango_suggest_user_to_login_as_tango));
        }

        @Override
        public void onGiftLoaded(SocialGiftResponse gift, boolean hasMoreToShow) {
            if (Constants.GAME_SUB_ID == GameSubId.TANGO) {

                Set<String> ids = new HashSet<>();
                ids.add(String.valueOf(gift.id));

                ArrayList fromIds = new ArrayList();
                fromIds.add(String.valueOf(gift.from_t_uid));

                executor.submit(new SendGiftsToFriendsTask(ids, fromIds));
            } else {

                Set<String> ids = new HashSet<>();
                ids.add(String.valueOf(gift.id));

                collectGiftsDialog(ids, hasMoreToShow);
            }
        }

        @Override
        public void onGiftsLoaded(SocialGiftsResponse gifts) {

            if (Constants.GAME_SUB_ID == GameSubId.TANGO) {

                Set<String> ids = new HashSet<>();
                ArrayList fromIds = new ArrayList();

                for (SocialGiftResponse giftResponse : gifts.socialGiftsResponse) {

                    long diff = System.currentTimeMillis() - giftResponse.date_to_collect.getTime();

                    // A gift is collected if the server marks it ready, or if its collect date has
                    // passed. For example, a date 10 minutes ago gives a diff of 600000 ms, which
                    // is above 0.
                    if (giftResponse.is_ready_to_collect == 1 || diff > 0) {
                        ids.add(String.valueOf(giftResponse.id));
                        fromIds.add(giftResponse.from_t_uid);
                    }
                }

                executor.submit(new SendGiftsToFriendsTask(ids, fromIds));

            } else {

                Set<String> ids = new HashSet<>();

                for (SocialGiftResponse giftResponse : gifts.socialGiftsResponse) {
                    ids.add(String.valueOf(giftResponse.id));
                }

                // Every gift id in the response is collected at once, with hasMoreToShow fixed to
                // true.
                collectGiftsDialog(ids, true);
            }
        }

        @Override
        public void onEmptyList() {
            executor.submit(new SocialGiftFriendsTask(false));
        }

        @Override
        public void onPageChanged(int count) {
            CommonApplication.getInstance().showToast(getString(R.string.max_limit_gifts_reached_msg).replace("$1", String.valueOf(count)), false);
        }

        @Override
        public void onItemRemoved(int remaining) {
            CommonApplication.getInstance().showToast(getString(R.string.facebook_invite_friends_limit).replace("$1", String.valueOf(remaining)), false);
        }

        @Override
        public void onRetry() {
            executor.submit(new SocialGiftsListTask(false));
        }

        @Override
        public void onCancel() {

            // submit on a shut-down executor throws RejectedExecutionException, so the refresh is
            // skipped once the executor is shut down.
            if (!executor.isShutdown()) {
                Logger.error("MainMenuActivity", "SocialGiftsDialogListener");
                executor.submit(getProfileDetailsRunnable);
            }

        }

        @Override
        public void onSelectAll() {
            // Only Facebook users load invitable friends. Everyone else is sent to the earn-chips
            // tab with the no-friends panel.
            if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
                executor.submit(new FacebookInvitableFriendsTask(false));
            } else {
                socialGiftsDialog.setTab(SocialGiftsDialog.Tab.EARN_CHIPS);
                socialGiftsDialog.showHaveNoFriendsToInvitePanel(true);
            }
        }

        @Override
        public void onDone() {
            if (socialGiftsDialog != null) {
                socialGiftsDialog.dismiss();
            }

            startConnectWithFacebookActivity(true);
        }
    };

    private Runnable getFavorites = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            MainMenuActivity.this.runOnUiThread(showProgressBarRunnable);

            final Pair<Pair<RankingResponse, String>, Integer> result = new GetFavoritesRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

            MainMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {

                        if (result.first != null && result.first.first != null && RankingResponse.RankingResponseCode.valueOf(result.first.first.code) == RankingResponse.RankingResponseCode.SUCCESS) {

                            if (result.first.first.generalUserProfilesResponse == null || result.first.first.generalUserProfilesResponse.size() == 0) {
                                socialDialog.noUsersText.setVisibility(View.VISIBLE);
                            }

                            socialDialog.friendsAdapter.type = GeneralUserListAdapter.Type.FAVORITE;
                            socialDialog.friendsAdapter.setUsers(result.first.first.generalUserProfilesResponse);
                            socialDialog.setTab(SocialDialog.TABS.FAVORITES);

                            socialDialog.setNoUsersVisible(result.first.first.generalUserProfilesResponse == null ? 0 : result.first.first.generalUserProfilesResponse.size());

                            hideProgressBarRunnable.run();

                        } else {
                            hideProgressBarRunnable.run();

                            if (result.first != null && result.first.first != null) {

                                switch (RankingResponse.RankingResponseCode.valueOf(result.first.first.code)) {

                                    default:
                                        break;

                                }
                            } else {
                                showNetworkErrorDialogRunnable.run();
                            }
                        }
                    }
                }

            });

        }

    };

    GiftActionListener socialDialogListener = new GiftActionListener() {
        @Override
        public void onOpen() {
            executor.submit(getProfileDetailsRunnable);
        }

        @Override
        public void onSent(long gUserId) {
            final BlockedDialog profileDialog = (BlockedDialog) createPlayerDialogFull();
            executor.submit(new ProfileAvatarLoader(gUserId, profileDialog));
        }

        @Override
        public void onClose() {
            socialDialog.hide();

            handleGiftsButton();
        }

        @Override
        public void onRefresh() {
            executor.submit(new GetInboxTask());
        }

        @Override
        public void onCountChanged(int count) {
            executor.submit(new GetInboxTask(false, count));
        }

        @Override
        public void onAccepted(long gUserId) {
            executor.submit(new GetThreadTask(gUserId));
        }

        @Override
        public void onSentWithCount(long gUserId, int count) {
            executor.submit(new GetThreadTask(gUserId, count));
        }

        @Override
        public void onDeclined(long gUserId) {
            executor.submit(new DeletePrivateMessageTask(gUserId));
        }

        @Override
        public void onSentWithMessage(long gUserId, String message) {
            executor.submit(new PrivateMessageSender(gUserId, message));
        }

        @Override
        public void onRemoved(long gUserId) {
            executor.submit(new DeleteMessagesThreadTask(gUserId));
        }

        @Override
        public void onError() {
            executor.submit(getFriendsAndRequests);
        }

        @Override
        public void onExpired(long gUserId) {
            executor.submit(new AcceptFriendTask(gUserId));
        }

        @Override
        public void onViewed(long gUserId) {
            executor.submit(new RejectFriendTask(gUserId));
        }

        @Override
        public void onEmpty() {
            executor.submit(getFavorites);
        }

    };

    FacebookTokenListener facebookSDKWrapperListener = new FacebookTokenListener() {
        @Override
        public void onTokenReceived(AccessToken accessToken) {

            // If the token arrives but the session is not logged in, the profile fetch is
            // suppressed and the user is sent to login. Otherwise, whatever was waiting for the
            // token runs.
            if (!facebookSDKWrapper.isLoggedIn()) {
                closeActivity = true;
                executor.submit(goToLoginActivityRunnable);
            } else { // execute pending runnable
                if (pendingRunnable != null) {
                    executor.submit(pendingRunnable);
                }
            }

        }
    };

    private boolean alreadyShownOptionalUpdate;

    OfferBtnViewWrapListener offerBtnViewWrapListener = new OfferBtnViewWrapListener() {
        @Override
        public void onOfferClicked() {

            if (offerDialog != null) {
                // The old dismiss listener is removed before hiding and cancelling. Dialog
                // dispatches that callback later through a message, and by then offerDialog would
                // point to the new dialog, which the old callback would cancel and null out.
                offerDialog.setOnDismissListener(null);
                offerDialog.hide();
                offerDialog.cancel();
                offerDialog = null;
            }

            // A new dialog is built only while the offer button exists, because the start time and
            // the price point both come from it.
            if (offerBtnViewWrap != null) {
                offerDialog = new OfferDialog(MainMenuActivity.this, MainMenuActivity.this, offerDialogListener);
                offerDialog.updateTimer(offerBtnViewWrap.getStartTime());
                offerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (offerDialog != null) {
                            offerDialog.cancel();
                        }
                        offerDialog = null;

                    }
                });
                offerDialog.setMeUpFinal(offerBtnViewWrap.getPricePoint());
            }

        }

        @Override
        public void onOfferFinished() {

            // Once removed, the offer button stays null, so later offer clicks do nothing.
            if (offerBtnViewWrap != null) {
                offerBtnViewWrap.dismiss();
                offerBtnViewWrap = null;
            }
        }
    };

    private boolean videoRewardTest = false;
    /**
     * 1000 × 60 × 2 = 120000 ms, so the reward popup is polled every two minutes.
     */
    private long videoRewardintervalTime = (1000 * 60 * 2);
    private long videoRewardLastUpd = 0;
    // check every 2 mins

    Runnable videoReward_Checker_Runnable = new Runnable() {
        @Override
        public void run() {
            try {

                Logger.info("MainMenuActivity", "videoReward.videoReward_Checker_Runnable RUN!");
                videoRewardLastUpd = System.currentTimeMillis();

                if (executor != null) {
                    executor.submit(new RetrievePopupRunnable());
                }

            } finally {

                if (handler != null) {
                    handler.postDelayed(videoReward_Checker_Runnable, videoRewardintervalTime);
                }

            }
        }
    };

    Runnable videoReward_Expire_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.info("MainMenuActivity", "videoReward.videoReward_Expire_Runnable RUN!");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoRewardDestroy();
                    }
                });

            } finally {
                videoReward_Checker_Start();
            }
        }
    };

    VideoRewardView.RewardListener videoRewardViewListener = new VideoRewardView.RewardListener() {
        @Override
        public void onPlayClicked() {

            runOnUiThread(showProgressBarRunnable);

            // The expiry timer is stopped so the offer is not destroyed while the ad is loading or
            // playing.
            videoReward_Expire_Stop();

            videoRewardAd = new RewardedVideoController(MainMenuActivity.this, String.valueOf(videoRewardView.getBonus()), String.valueOf(videoRewardView.getAmount()));
            videoRewardAd.setListener(new FyberAdListener() {

                @Override
                public void onVideoResult(final boolean success, final int response) {
                    super.onVideoResult(success, response);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                Logger.error("MainMenuActivity", "videoReward.onVideoOnActivityResultEvent.OK --> show claim");
                                // After a completed video, the panel is disabled at once and claim
                                // runs 400 ms later, when it is enabled again. A second tap in
                                // that window has no effect.
                                mainMenuVideoRewardPanel.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainMenuVideoRewardPanel.setEnabled(true);
                                        if (videoRewardView != null) {
                                            videoRewardView.claim();
                                        } else {
                                            CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), true);
                                        }
                                    }
                                }, 400);
                                mainMenuVideoRewardPanel.setEnabled(false);

                            } else {
                                CommonApplication.getInstance().showToast("Ad wasn't completed. Please, watch the full video to receive the reward.", true);
                                Logger.error("MainMenuActivity", "videoReward.onVideoOnActivityResultEvent.Error (USER CANCELED or ERROR) errorcode: " + response);
                            }
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    runOnUiThread(hideProgressBarRunnable);

                    // The ad is shown as soon as it loads, but only if the controller still exists
                    // and reports that it is loaded.
                    if (videoRewardAd != null && videoRewardAd.isLoaded()) {
                        videoRewardAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    runOnUiThread(hideProgressBarRunnable);
                    Logger.error("MainMenuActivity", "videoReward.onAdFailedToLoad: videoRewardAd onAdFailedToLoad errorCode: " + errorCode);
                    CommonApplication.getInstance().showToast("Failed to load ad. Please try again.", true);
                }
            });

            if (videoRewardAd != null) {
                videoRewardAd.load(false);
            }

            mainMenuVideoRewardPanel.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mainMenuVideoRewardPanel != null) {
                        mainMenuVideoRewardPanel.setEnabled(false);
                    } else {
                        Logger.error("MainMenuActivity", "videoReward.GetPopupItemResponseRunnable.video add unavailable, hiding box ");
                        if (mainMenuVideoRewardPanel != null) {
                            mainMenuVideoRewardPanel.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, 888);
            // The panel is disabled as soon as play is pressed, and again 888 ms later, so
            // repeated taps cannot start another load.
            if (mainMenuVideoRewardPanel != null) {
                mainMenuVideoRewardPanel.setEnabled(false);
            }


            Logger.info("MainMenuActivity", "videoReward.onPlayPressed");
        }

        @Override
        public void onClaimClicked() {
            Logger.info("MainMenuActivity", "videoReward.onClaimPressed");

            // With videoRewardTest set, claiming replays the video locally and sends no claim to
            // the server.
            if (videoRewardTest) {
                if (videoRewardView != null) {
                    videoRewardView.play();
                }
                videoReward_Checker_Start();
            } else {
                executor.submit(new ClaimPopupRunnable());
                videoReward_Checker_Start();
            }

        }

        @Override
        public void onChipsRewardEnd() {

            Logger.info("MainMenuActivity", "videoReward.onFinishDiamonds");

            if (videoRewardView != null) {

                // Despite the callback's name, the reward amount is added to diamonds. The
                // displayed balance animates from the wrapper's current value plus the amount.
                CommonApplication.getInstance().mainResponse.diamonds += videoRewardView.getAmount();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDiamondsBalance(wrapperForChipsDiamondsLevelTxtAnimation.getDiamonds() + videoRewardView.getAmount()).setDuration(345L).start();
                    }
                });

                videoRewardView.destroy();
                videoRewardView = null;
            }
            if (videoRewardAd != null) {
                videoRewardAd = null;
            }
            videoReward_Checker_Start();


        }

        @Override
        public void onFreeSpinRewardEnd() {
            Logger.info("MainMenuActivity", "videoReward.onFinishLuckyWheel");

            if (videoRewardView != null) {
                videoRewardView.destroy();
            }

            videoRewardView = null;

            // The spin is credited and the button refreshed only while the activity is not
            // finishing. Polling restarts only in that case too.
            if (!isFinishing()) {
                CommonApplication.getInstance().mainResponse.lucky_wheel_balance++;

                updateLuckyWheelButton(CommonApplication.getInstance().mainResponse);

                videoReward_Checker_Start();
            }
        }
    };


    @Override
    public boolean isPaymentActivity() {
        // this activity should have payment
        return true;
    }

    @Override
    public boolean hasAdsActivity() {
        // this activity should have ads
        return true;
    }

    public void initializeSurfaceViews() {
        // This adds a zero-sized particle view to the main layout. unitializeSurfaceViews removes
        // it the first time it is called; later calls leave the layout unchanged.
        dummyView = new ParticlesView.ParticleSystemView(this);
        mainlayout.addView(dummyView, new ViewGroup.LayoutParams(0, 0));
    }

    public void unitializeSurfaceViews() {
        // Removal happens only once. Calling initializeSurfaceViews again after this would leave
        // its new view attached.
        if (isFirstTimeCreated) {
            mainlayout.removeView(dummyView);
            dummyView = null;
            isFirstTimeCreated = false;
        }
    }
}

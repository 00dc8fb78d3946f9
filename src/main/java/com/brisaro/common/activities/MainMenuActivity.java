package com.brisaro.common.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.brisaro.common.dialogs.DailyBonusDialog;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.platform.responses.MenuOptionResponse;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.ParticlesView;
import com.brisaro.common.views.VideoRewardView;
import java.util.Comparator;
import unnamed.SocialDialogPresenter;
import unnamed.OnlineFriendsAdapter;
import unnamed.AnimationGroup;
import unnamed.InvitationsHistoryDialog;
import unnamed.RewardsDialog;
import unnamed.GeneralMessageDialog;
import unnamed.RedeemCouponDialog;
import unnamed.ReportUserDialog;
import unnamed.UpdateDialog;
import unnamed.FacebookTokenListener;
import unnamed.GameEventListener;
import unnamed.OfferBtnViewWrapListener;
import unnamed.GiftActionListener;
import unnamed.SocialGiftsListener;
import unnamed.ParticleSystem2;
import unnamed.FacebookSession;
import unnamed.NativeAdBanner;
import unnamed.MainMenuOfferController;
import unnamed.SeasonalView;
import unnamed.SymbolBlinkAnimator;
import unnamed.Animator2;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.brisaro.common.CommonApplication;
import com.brisaro.common.adapters.GeneralUserListAdapter;
import com.brisaro.common.dialogs.MegaBonusDialog;
import com.brisaro.common.dialogs.OfferDialog;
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
import unnamed.BlockedDialog;
import unnamed.YesNoDialog;
import unnamed.ResourceLoader;
import unnamed.DialogButtonListener;
import unnamed.FlurryTracker;
import unnamed.NumberFormatter;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.FyberAdListener;
import unnamed.RewardedVideoController;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import unnamed.DrawUtils;
import unnamed.ConfirmListener;
import unnamed.ItemSelectionListener;
import unnamed.OnlineFriendClickListener;
import unnamed.PlatformInitializer;
import unnamed.PlatformModule;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import io.branch.referral.Branch;
import org.json.JSONObject;
import unnamed.ProfileDialog;
import unnamed.FriendListener;
import unnamed.SeasonalResourceCache;
import unnamed.SeasonalFactory;
import unnamed.AnimatorSet2;
import unnamed.PropertyAnimator;
import unnamed.BranchError;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import com.brisaro.common.platform.requests.GetGeneralUserProfileStatisticsAllRequest.RequestType;
import com.brisaro.common.receivers.LocalPushNotification;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import unnamed.ListenableItem;
import unnamed.AnimatorFactory;
import unnamed.SendPrivateMessageDialog;
import unnamed.IdNameListener;
import unnamed.TimeFormatter;
import unnamed.UserNameFormatter;
import com.brisaro.common.interpolation.EaseInterpolator;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.Popup;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;
import com.google.gson.Gson;
import unnamed.Evaluators;
import unnamed.ItemListenerAdapter;
import unnamed.SineEaseInterpolator;
import com.brisaro.common.dialogs.FacebookLikePageDialog;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.responses.ReleasedAppResponse;
import com.brisaro.common.platform.responses.enumerations.VipLevel;
import com.brisaro.common.views.TutorialView;
import unnamed.FriendSelectionListener;
import unnamed.FacebookLikeListener;
import unnamed.RateGameDialog;
import unnamed.RateGameListener;
import unnamed.VipEmailListener;
import unnamed.VipPopupDialog;
import android.text.TextUtils;
import com.brisaro.common.platform.requests.ClaimPopUpRequest;
import com.brisaro.common.platform.requests.ClaimSecretBonusRequest;
import com.brisaro.common.platform.requests.GetHallOfFameRequest;
import com.brisaro.common.platform.requests.RetrievePopUpRequest;
import com.brisaro.common.platform.requests.SendGiftsToFriendsGeneric;
import com.brisaro.common.platform.responses.PopupItemResponse;
import com.brisaro.common.platform.responses.enumerations.PopupItemCategory;
import com.brisaro.common.platform.responses.enumerations.PopupItemType;
import com.brisaro.common.platform.requests.AcceptFriendRequest;
import com.brisaro.common.platform.requests.DeleteMessagesThreadRequest;
import com.brisaro.common.platform.requests.DeletePrivateMessageRequest;
import com.brisaro.common.platform.requests.GetAThreadRequest;
import com.brisaro.common.platform.requests.GetInboxRequest;
import com.brisaro.common.platform.requests.GetLeaderboardsRequest;
import com.brisaro.common.platform.requests.RejectFriendRequest;
import com.brisaro.common.platform.responses.FriendshipStatusResponse;
import com.brisaro.common.platform.responses.InboxResponse;
import com.brisaro.common.platform.responses.LeaderboardResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.platform.responses.ResponseError;
import com.brisaro.common.dialogs.SocialGiftsDialog.Tab;
import com.brisaro.common.platform.requests.CollectAndSendBackRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.requests.GetSocialGiftFriendsRequest;
import com.brisaro.common.platform.requests.GetSocialGiftInvitableFriendsRequest;
import com.brisaro.common.platform.requests.GetSocialGiftsListRequest;
import com.brisaro.common.platform.requests.GetTangoFriendsForSendGiftsRequest;
import com.brisaro.common.platform.requests.GetUrlImageRequest;
import com.brisaro.common.platform.requests.SocialGiftsCollectRequest;
import com.brisaro.common.platform.responses.FacebookFriendResponse;
import com.brisaro.common.platform.responses.FacebookFriendsResponse;
import com.brisaro.common.platform.responses.FriendResponse;
import com.brisaro.common.platform.responses.FriendsResponse;
import com.brisaro.common.platform.responses.GeneralResponse.GeneralResponseCode;
import com.brisaro.common.platform.responses.SocialGiftsResponse.SocialGiftsResponseCode;
import com.brisaro.common.platform.responses.TangoFriendResponse;
import com.brisaro.common.platform.responses.TangoFriendsResponse;
import unnamed.FacebookFriendsAdapter.SelectableFriend;
import unnamed.SocialGiftsAdapter2.FriendEntry;
import com.brisaro.common.platform.requests.ClaimCouponRequest;
import com.brisaro.common.platform.requests.ClaimCouponWalmartRequest;
import com.brisaro.common.platform.requests.ClaimDailyBonusRequest;
import com.brisaro.common.platform.requests.EditGeneralUserRequest;
import com.brisaro.common.platform.requests.VipSendUserEmailRequest;
import com.brisaro.common.platform.responses.CouponResponse;
import com.brisaro.common.platform.responses.CouponResponse.CouponResponseCode;
import com.brisaro.common.dialogs.TangoInviteFriendsDialog;
import com.brisaro.common.platform.requests.CouponRedemptionRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileStatisticsAllRequest;
import com.brisaro.common.platform.requests.GetPersonalizedAvatarImageRequest;
import com.brisaro.common.platform.requests.SendPrivateMessageRequest;
import com.brisaro.common.platform.requests.SendTangoInvitationsRequest;
import com.brisaro.common.platform.responses.CouponRedemptionResponse;
import com.brisaro.common.platform.responses.enumerations.AvatarType;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import org.json.JSONArray;
import unnamed.MainMenuListener;

/**
 * Main menu screen. Request runnables run on executor and post their UI work with runOnUiThread.
 * Most of them check isFinishing before touching views, and hide the progress bar before handling
 * the result.
 */
public class MainMenuActivity extends BaseActivity {
    protected static final String TAG = "MainMenuActivity";
    public LayoutInflater inflater;
    // wrapper
    private FacebookSession facebookSDKWrapper;
    // popup balloon
    private Animation popupBalloonAnimation;
    private Animation shake;
    // Tango
    private Button mainMenuTangoButton;
    private YesNoDialog tangoLoginPromptDialog;
    // animator

    //Animator Members
    private Animator2 animator = null;
    //main UI
    private RelativeLayout mainlayout;
    // earnedChipsFromFriends Dialog
    private RewardsDialog earnedChipsFromFriendsDialog;
    //fb connect Button
    private Button mainMenuFBConnectButton;
    // The Level Value Text View
    private MyTextView mainMenuLevelValueTextView;
    private MyTextView mainMenuChipsWalletTextView;
    // The Diamonds Value Text View
    private MyTextView mainMenuDiamondsWalletTextView;
    private MyTextView mainMenuPopUpBalloon;
    private MediaPlayer mediaPlayer;
    private ParticlesView.ParticleSystemView dummyView;

    // progress bar
    public ImageView mainMenuProgressProgressBar;
    // player name
    public MyTextView mainMenuPlayerNameTextView;
    // hourly bonus
    private ImageView mainMenuHourlyGiftBonus;
    private MyTextView mainMenuHourlyBonusTimeLeft;
    private MyTextView mainMenuHourlyBonusTextViewClaim;
    public ImageView mainMenuhourlyBonusProgressBar;
    // settings button \ fbconnect
    private Button settingsButton;
    private FrameLayout giftsButton;
    // settings Intent
    private Intent settingsIntent;
    // social
    private ImageButton socialButton;
    private RelativeLayout mainMenuUserInfoPanel;
    private RelativeLayout mainMenuHourlyBonusPanel;
    private SymbolBlinkAnimator starPanel;
    // leaderboard
    private LeaderboardsDialog leaderboardsDialog;
    private RelativeLayout leaderboardsButton;
    private MyTextView leaderboardsPointsTxt;
    // other
    private UpdateDialog updateApplicationDialog;
    public LinearLayout mainMenuScrollableMenuHorizontalLinearLayout;
    protected LinearLayout mainMenuSecondRowLinearLayout;
    private GeneralMessageDialog yourSessionAsGuestIsOver;
    // create the message dialogs
    protected GeneralMessageDialog notEnoughChipsDialog;
    private GeneralMessageDialog leaveApplicationDialog;
    private GeneralMessageDialog specialLeaveApplicationDialog;
    // tap daq
    private NativeAdBanner tapDaqHandler;
    // redeem coupon
    private RedeemCouponDialog redeemCouponDialog;
    // Snows
    private ParticleSystem2 snows;
    // megaBonusButton,socialContainer
    private ImageView megaBonusButton;
    private RelativeLayout socialContainer;
    /**
     * Holds a task instance that returned early while a Facebook permission was pending, so that
     * same instance, with its permissionRequested flag, can be run again.
     */
    protected Runnable pendingRunnable;
    // social dialog
    private SocialDialog socialDialog;
    // Social Games Dialog
    private SocialGiftsDialog socialGiftsDialog;
    /**
     * Each list keeps its own LruCache keyed by a Long. Entries evicted from one cache never
     * affect another, and once a cache passes its size limit, its least recently used bitmap is
     * dropped first.
     */
    private LruCache<Long, Bitmap> sendInvitesCache;
    private LruCache<Long, Bitmap> sendReceiveGiftsCache;
    // invitation history accepted dialog
    private InvitationsHistoryDialog acceptedInvitationsHistoryDialog;
    // MyScratch
    private FrameLayout mainMenuGet;
    private FrameLayout mainMenuScratchLayout;
    private MyTextView mainMenuScratchTextView;
    // Reward Video
    private FrameLayout mainMenuVideoRewardPanel;
    // daily bonus
    private DailyBonusDialog dailyBonusDialog;
    private CountDownTimer countDownTimerHourlyBonus;
    // chips wrapper
    public WrapperForTheAnimation wrapperForChipsDiamondsLevelTxtAnimation;
    // chips and diamonds
    protected long totalChips;
    protected long totalDiamonds;
    // rotate wheel
    private FrameLayout luckyWheelButtonLayout;
    // friend list for tango like
    private ToggleButton onlineFriendsButton = null;
    private LinearLayout onlineFriendsLinearLayout = null;
    /**
     * Created together with the activity and never reassigned, so code can use it without a null
     * check.
     */
    private final AnimationGroup giftAnimator = new AnimationGroup();
    private final AnimationGroup hourlyAnimator = new AnimationGroup();
    private ReportUserDialog reportUserDialog;
    private SeasonalView seasonalView;
    private LruCache<Long, Bitmap> leaderboardCache;
    private LruCache<Long, Bitmap> onlineFriendsCache;
    /**
     * Shared bitmap cache keyed by user id, handed to every invite-friends dialog this activity
     * opens.
     */
    private LruCache<Long, Bitmap> tangoInviteFriendsCache;
    private MainMenuOfferController offerBtnViewWrap;
    private LoadAvatarImageRunnable getGeneralUserProfileImageRunnable;
    // orders menu options by their index
    final Comparator<MenuOptionResponse> comparator = new Comparator<MenuOptionResponse>() {

        // Uses Integer.compareTo instead of subtracting the indexes, so very large or negative
        // indexes cannot overflow and flip the sign. Options with equal indexes compare as equal,
        // and a null option or list entry throws. Example: indexes 3 and 1 return a positive
        // value, so the option with index 1 sorts first.
        public int compare(MenuOptionResponse lhs, MenuOptionResponse another) {
            return Integer.valueOf(lhs.index).compareTo(Integer.valueOf(another.index));
        }
    };
    /**
     * Starts false, as Java booleans do until they are assigned.
     */
    private boolean alreadyShownOptionalUpdate;

    protected OnlineFriendsAdapter onlineFriendsAdapter = null;
    protected boolean killApp;
    private boolean closeActivity;

    public Runnable showNetworkErrorDialogRunnable = new Runnable() {
        public void run() {

            // The dialog may not exist yet, so this checks for null. The runnable must run on the
            // UI thread; background code posts it with runOnUiThread.
            if (networkConnectionProblemsDialog != null) {
                networkConnectionProblemsDialog.show();
            }
        }
    };
    private VideoRewardView videoRewardView;
    private MyTextView balanceBalloonUpdateTV;
    private AnimationGroup balanceBalloonShowTVAnimSet;

    /**
     * This makes sure unitializeSurfaceViews removes the dummy particle view only once.
     */
    boolean isFirstTimeCreated = true;

    CompoundButton.OnCheckedChangeListener onlineFriendsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any change of the check state refreshes the online-friends button; isChecked is not
            // used.
            updateOnlineFriendsButton(true);
        }
    };
    /**
     * Next hourly claim time in epoch milliseconds on the server clock.
     */
    long hourly_bonus_next_time;

    /**
     * Set when the hourly countdown reaches zero. A tap then claims instead of opening the mega
     * bonus dialog.
     */
    boolean isTimeToGetBonus = false;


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
    // Runnables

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

            final Pair<GeneralResponse, ?> result = new FacebookLikeRequest(CommonApplication.getInstance().mainResponse.access_code).call();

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

            final Pair<FacebookPublishStoriesResponse, ?> result = new FacebookPublishStoriesRequest(CommonApplication.getInstance().mainResponse.access_code).call();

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
            final Pair<GeneralResponse, ?> result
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

                    final Pair<GeneralResponse, ?> result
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
                                            case AUTHENTICATION_FAILED:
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

            final Pair<Pair<RankingResponse, String>, ?> result = new GetOnlineFriendsRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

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

            Pair<LuckyWheelWinningPointsResponse, ?> result = new GetLuckyWheelWinningPoints(CommonApplication.getInstance().mainResponse.access_code).call();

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

                final Pair<ScratchesResponse, ?> result = new GetScratchesRequest(CommonApplication.getInstance().mainResponse.access_code).call();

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
    // Hourly Bonus


    private Runnable claimHourlyBonusRunnable = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            final Pair<HourlyBonusResponse, ?> result = new ClaimHourlyBonusRequest(CommonApplication.getInstance().mainResponse.access_code).call();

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

                                int[] hourlyBonusPanelLocation = new int[2];
                                // getLocationInWindow returns window coordinates, so the particles
                                // fly from the bonus panel to the chips wallet in the same frame
                                // of reference as the full-screen overlay.
                                mainMenuHourlyBonusPanel.getLocationInWindow(hourlyBonusPanelLocation);
                                final float xFrom = hourlyBonusPanelLocation[0];
                                final float yFrom = hourlyBonusPanelLocation[1];

                                int[] chipsWalletLocation = new int[2];
                                mainMenuChipsWalletTextView.getLocationInWindow(chipsWalletLocation);
                                final float xTo = chipsWalletLocation[0];
                                final float yTo = chipsWalletLocation[1];

                                updateChipsBalance(CommonApplication.getInstance().mainResponse.chips).setDuration(3000L).start();

                                // Play sound
                                CommonApplication.getSoundPlayer().play(24);

                                view.startChipEffect(xFrom, yFrom, xTo, yTo, 3000);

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
    // Facebook's Get Friends and Requests Button

    private Runnable getFriendsAndRequests = new Runnable() {

        @Override
        public void run() {
            retryRunnable = this;

            runOnUiThread(showProgressBarRunnable);

            final Pair<Pair<RankingResponse, String>, ?> newFriendsResult = new GetFriendRequestsRequest(CommonApplication.getInstance().mainResponse.access_code, GetFriendRequestsRequest.Type.IN).call();

            // The two requests run one after another on this thread. Friends are fetched only if
            // the incoming-requests call succeeded, and the dialog is filled from both.
            if (newFriendsResult.first != null && newFriendsResult.first.first != null && RankingResponse.RankingResponseCode.valueOf(newFriendsResult.first.first.code) == RankingResponse.RankingResponseCode.SUCCESS) {

                final List newFriendRequests = newFriendsResult.first.first.generalUserProfilesResponse;

                final Pair<Pair<RankingResponse, String>, ?> result = new GetFriendsRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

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
    // the runnable that executes when we want to get the profile details for Facebook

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

            final Pair<Pair<MainResponse, String>, ?> result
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
                                                                            tapDaqHandler.initialize(MainMenuActivity.this, (ImageView) findViewById(R.id.tapDaqBtn), (LinearLayout) findViewById(R.id.lvBallance));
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
                                            if (!ReferralReceiver.getPartnerCouponFlag(MainMenuActivity.this)) {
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

            final Pair<Pair<RankingResponse, String>, ?> result = new GetFavoritesRequest(CommonApplication.getInstance().mainResponse.access_code, false).call();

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

    SocialDialogPresenter socialDialogListener = new SocialDialogPresenter() {
        @Override
        public void onHide() {
            executor.submit(getProfileDetailsRunnable);
        }

        @Override
        public void showProfile(long gUserId) {
            final BlockedDialog profileDialog = (BlockedDialog) createPlayerDialogFull();
            executor.submit(new ProfileAvatarLoader(gUserId, profileDialog));
        }

        @Override
        public void onSendGiftClicked() {
            socialDialog.hide();

            handleGiftsButton();
        }

        @Override
        public void loadInbox() {
            executor.submit(new GetInboxTask());
        }

        @Override
        public void loadMoreInbox(int count) {
            executor.submit(new GetInboxTask(false, count));
        }

        @Override
        public void loadThread(long gUserId) {
            executor.submit(new GetThreadTask(gUserId));
        }

        @Override
        public void loadMoreMessages(long gUserId, int count) {
            executor.submit(new GetThreadTask(gUserId, count));
        }

        @Override
        public void onMessageUserClicked(long gUserId) {
            executor.submit(new DeletePrivateMessageTask(gUserId));
        }

        @Override
        public void sendMessage(long gUserId, String message) {
            executor.submit(new PrivateMessageSender(gUserId, message));
        }

        @Override
        public void deleteMessages(long gUserId) {
            executor.submit(new DeleteMessagesThreadTask(gUserId));
        }

        @Override
        public void loadFriends() {
            executor.submit(getFriendsAndRequests);
        }

        @Override
        public void acceptFriend(long gUserId) {
            executor.submit(new AcceptFriendTask(gUserId));
        }

        @Override
        public void rejectFriend(long gUserId) {
            executor.submit(new RejectFriendTask(gUserId));
        }

        @Override
        public void loadFavorites() {
            executor.submit(getFavorites);
        }

        @Override
        public void toggleFavorite(long gUserId) {
            executor.submit(new FriendshipActionTask(gUserId, socialDialog.getTab() == SocialDialog.TABS.FAVORITES ? RequestType.REMOVE_FAVORITE : RequestType.ADD_FAVORITE, createPlayerDialogFull()));
        }

        @Override
        public void removeFriend(long gUserId) {
            executor.submit(new FriendshipActionTask(gUserId, RequestType.REMOVE_FRIEND, createPlayerDialogFull()));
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
                    if (videoRewardAd != null && videoRewardAd.isAdAvailable()) {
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

    private final long ONLINE_FRIENDS_DURATION = 700L;
    /**
     * Volatile makes a write from one thread visible to reads on other threads. It does not make a
     * read-then-write sequence atomic.
     */
    private volatile boolean enableScratch;
    private volatile boolean enableLuckySpin;
    private MyTextView mainMenuSocialRequestNumTextView;
    private MyTextView giftsIndicator;
    private MyTextView luckySpinsIndicatorTextView;
    private MyTextView winUpToTextView;
    private boolean isFirstTimeToFetchProfileUserDetails;
    private View mainMenuCrossAdButton;
    private Button mainMenuCrossAdButtonCloseButton;

    /**
     * The type of local notification passed to createScheduledNotification; this class schedules
     * DAILY and HOURLY.
     */
    public enum BonusType {
        DAILY,
        HOURLY,
        MEGA
    }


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
    public ImageView mainMenuAvatarImageView;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application is told this activity is resumed as early as creation, before any
        // platform setup.
        CommonApplication.getInstance().onActivityResumed(this);

        PlatformInitializer.init(this, new PlatformModule[0]);

        // While this activity is in the foreground, the hardware volume keys adjust the music
        // stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // FLAG_HARDWARE_ACCELERATED is only available from API 11, so older versions skip the
        // call.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The fade transition applies to this activity's entry.
        overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
        setContentView(R.layout.main_menu);

        // All five bitmap caches use the same 0.125 (1/8) fraction. Each is handed only to the
        // component that draws from it, except leaderboardCache, which the leaderboards dialog and
        // the social dialog share.
        sendReceiveGiftsCache = DrawUtils.createBitmapCache(0.125f);
        sendInvitesCache = DrawUtils.createBitmapCache(0.125f);
        onlineFriendsCache = DrawUtils.createBitmapCache(0.125f);
        leaderboardCache = DrawUtils.createBitmapCache(0.125f);
        tangoInviteFriendsCache = DrawUtils.createBitmapCache(0.125f); // 1/8

        popupBalloonAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_balloon_animation);
        // The sound plays when the animation starts, but the balloon is set VISIBLE only when it
        // ends.
        popupBalloonAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                CommonApplication.getSoundPlayer().play(9);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                mainMenuPopUpBalloon.setVisibility(View.VISIBLE);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        StateListDrawable list[] = new StateListDrawable[16];

        for (int i = 0; i < list.length; i++) {
            list[i] = new StateListDrawable();
        }

        // These flags are reset on every creation, so a recreated activity starts from the same
        // state.
        alreadyShownOptionalUpdate = false;

        isFirstTimeToFetchProfileUserDetails = true;

        // Button identifiers follow the order of the layout and text arrays. 0 is more games, 1 is
        // yes, which exits, and 2 is no, which only dismisses through the default branch.
        leaveApplicationDialog = new GeneralMessageDialog(this, R.string.leave_application_dialog_title,
                R.string.leave_application_dialog_content, new int[]{R.layout.general_dialog_red_button,
                R.layout.general_dialog_black_button, R.layout.general_dialog_green_button}, R.string.more_games,
                R.string.yes, R.string.no);

        leaveApplicationDialog.addListener(new DialogButtonListener() {
            @Override
            public void onButtonClicked(int identifier) {
                // The dialog is dismissed first, whichever button was pressed.
                leaveApplicationDialog.dismiss();

                switch (identifier) {
                    case 0:
                        moreGamesPressed();
                        break;
                    case 1:
                        executor.submit(exitGameRunnable);
                        break;
                    default:
                        break;
                }
            }
        });

        // Identifiers here are 0 for send feedback, 1 for leave and 2 for play, in the same order
        // as the arrays.
        specialLeaveApplicationDialog = new GeneralMessageDialog(this, R.string.special_leave_application_title,
                R.string.special_leave_application_body, new int[]{R.layout.general_dialog_black_button,
                R.layout.general_dialog_black_button, R.layout.general_dialog_green_button}, R.string.send_feedback,
                R.string.leave, R.string.play);

        specialLeaveApplicationDialog.addListener(new DialogButtonListener() {
            @Override
            public void onButtonClicked(int identifier) {
                specialLeaveApplicationDialog.dismiss();
                switch (identifier) {
                    case 0:
                        // send feedback
                        SendFeedback();
                        break;
                    case 1:
                        // leave
                        executor.submit(exitGameRunnable);
                        break;
                    case 2:
                        Play();
                        break;
                    default:
                        break;
                }
            }
        });
        redeemCouponDialog = new RedeemCouponDialog(this);
        tangoLoginPromptDialog = new YesNoDialog(this, "", "");
        updateApplicationDialog = new UpdateDialog(this);
        earnedChipsFromFriendsDialog = new RewardsDialog(this);
        acceptedInvitationsHistoryDialog = new InvitationsHistoryDialog(this);

        redeemCouponDialog.setListener(new RedeemCouponDialog.RedeemCouponListener() {
            @Override
            public void onRedeem(String text) {
                // Redemption runs on the executor, off the UI thread. The dialog is hidden at once
                // and does not wait for the result.
                executor.submit(new CouponRedeemer(text));
                redeemCouponDialog.hide();
            }

            @Override
            public void onFacebookLike() {
                redeemCouponDialog.hide();
                DrawUtils.openFacebookPage(MainMenuActivity.this, CommonApplication.getInstance().mainResponse.facebook_page_id);
            }
        });

        // Identifier 0 is cancel, which does nothing beyond the dismiss, and 1 is buy chips.
        notEnoughChipsDialog = new GeneralMessageDialog(this, R.string.not_enough_chips_title,
                R.string.not_enough_chips_description, new int[]{R.layout.general_dialog_black_button,
                R.layout.general_dialog_green_button}, R.string.cancel,
                R.string.buy_chips);

        notEnoughChipsDialog.addListener(new DialogButtonListener() {
            @Override
            public void onButtonClicked(int identifier) {
                notEnoughChipsDialog.dismiss();
                switch (identifier) {
                    case 0:
                        break;
                    case 1:
                        getChipsHandler();
                        break;
                    default:
                        break;
                }
            }
        });
        // closeActivity is set before the runnable is submitted, so the flag is already true
        // whenever the login runnable starts. Declining leaves everything as it was.
        tangoLoginPromptDialog.addListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                closeActivity = true;
                executor.submit(goToLoginActivityRunnable);
            }

            @Override
            public void onCancel() {
            }
        });

        yourSessionAsGuestIsOver = new GeneralMessageDialog(this, R.string.tango_guest_to_tango_title,
                R.string.tango_guest_to_tango_content, new int[]{R.layout.general_dialog_green_button},
                R.string.ok);

        // This dialog has a single button, so every identifier leads to the login screen.
        yourSessionAsGuestIsOver.addListener(new DialogButtonListener() {
            @Override
            public void onButtonClicked(int identifier) {
                yourSessionAsGuestIsOver.dismiss();
                closeActivity = true;
                executor.submit(goToLoginActivityRunnable);
            }
        });

        reportUserDialog = new ReportUserDialog(this);
        reportUserDialog.addListener(new ItemSelectionListener() {
            public void onItemSelected(String key, long senderOfTheGiftId) {
                executor.submit(new ReportUserRunnable(key, senderOfTheGiftId));
            }
        });

        // The gifts dialog receives two separate caches, one for send/receive gifts and one for
        // invites.
        socialGiftsDialog = new SocialGiftsDialog(this, sendReceiveGiftsCache, sendInvitesCache);
        socialGiftsDialog.addDialogListener(socialGiftsDialogListener);

        leaderboardsDialog = new LeaderboardsDialog(this, leaderboardCache);
        leaderboardsDialog.addDialogListener(leaderboardsDialogListener);

        // This dialog reuses leaderboardCache rather than having a cache of its own.
        socialDialog = new SocialDialog(this, leaderboardCache);
        socialDialog.setPresenter(socialDialogListener);

        mainlayout = (RelativeLayout) findViewById(R.id.mainMenuRelativeLayout);

        initializeSurfaceViews();

        // The settings screen's class comes from CommonApplication rather than from this package.
        settingsIntent = new Intent(this, CommonApplication.fourthPlatformClass);

        mainMenuPlayerNameTextView = (MyTextView) findViewById(R.id.mainMenuPlayerNameTextView);
        balanceBalloonUpdateTV = (MyTextView) findViewById(R.id.balanceUpdateTV);
        mainMenuChipsWalletTextView = (MyTextView) findViewById(R.id.mainMenuChipsWalletTextView);
        mainMenuDiamondsWalletTextView = (MyTextView) findViewById(R.id.mainMenuDiamondsWalletTextView);
        mainMenuProgressProgressBar = (ImageView) findViewById(R.id.mainMenuProgressProgressBar);
        mainMenuhourlyBonusProgressBar = (ImageView) findViewById(R.id.mainMenuHourlyBonusProgressBar);
        mainMenuLevelValueTextView = (MyTextView) findViewById(R.id.mainMenuLevelValueTextView);
        mainMenuSocialRequestNumTextView = (MyTextView) findViewById(R.id.mainMenuFriendsNumTextView);

        // Only extra large screens look up the second row. On every other size
        // mainMenuSecondRowLinearLayout stays null, so any code that uses it must allow for that.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // extra large screens
                mainMenuScrollableMenuHorizontalLinearLayout = (LinearLayout) findViewById(R.id.mainMenuScrollableMenuHorizontalLinearLayout);
                mainMenuSecondRowLinearLayout = (LinearLayout) findViewById(R.id.mainMenuSecondRowLinearLayout);
                break;
            default:
                mainMenuScrollableMenuHorizontalLinearLayout = (LinearLayout) findViewById(R.id.mainMenuScrollableMenuHorizontalLinearLayout);
                break;
        }

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // These views are inflated with a null parent, so they are not attached anywhere yet. The
        // layout params of their XML roots apply only once they are added to a parent.
        mainMenuScratchLayout = (FrameLayout) inflater.inflate(R.layout.main_menu_scratch_button_layout, null);
        mainMenuScratchTextView = (MyTextView) mainMenuScratchLayout
                .findViewById(R.id.mainMenuScratchButtonIndicator);

        // The Tango button shares the generic main menu button layout; its background selector
        // and its word make it distinct.
        mainMenuTangoButton = (Button) inflater.inflate(R.layout.main_menu_button_layout, null);
        mainMenuTangoButton.setBackgroundResource(R.drawable.tango_button_selector);
        mainMenuTangoButton.setText(R.string.tango);

        mainMenuCrossAdButton = inflater.inflate(R.layout.cross_ad_layout, null);
        mainMenuCrossAdButtonCloseButton = (Button) mainMenuCrossAdButton
                .findViewById(R.id.mainMenuCrossAdButtonCloseButton);

        luckyWheelButtonLayout = (FrameLayout) inflater.inflate(R.layout.main_menu_lucky_wheel_button_layout, null);
        initLuckyWheelButton();

        mainMenuFBConnectButton = (Button) findViewById(R.id.mainMenuFBConnectButton);

        mainMenuFBConnectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Users who are already Facebook users have the connect button hidden. Everyone
                // else is sent to the Facebook connect flow.
                if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
                    mainMenuFBConnectButton.setVisibility(Button.GONE);
                } else {
                    startConnectWithFacebookActivity(true);
                }
            }
        });

        onlineFriendsLinearLayout = (LinearLayout) findViewById(R.id.onlineFriendsLinearLayout);
        onlineFriendsButton = (ToggleButton) findViewById(R.id.onlineFriendsButton);
        final ListView onlineListView = (ListView) findViewById(R.id.onlineFriendsListView);

        onlineFriendsAdapter = new OnlineFriendsAdapter(MainMenuActivity.this, onlineFriendsCache,
                new OnlineFriendClickListener() {
                    @Override
                    public void onProfileClicked(GeneralUserProfileResponse profile) {
                        handleOnlineUser(profile);
                    }
                });

        leaderboardsButton = (RelativeLayout) findViewById(R.id.mainMenuLeaderboardsButton);
        leaderboardsPointsTxt = (MyTextView) findViewById(R.id.mainMenuLeaderboardsPointsTxt);
        leaderboardsPointsTxt.setTypeface(CommonApplication.getInstance().digitFont);

        mainMenuGet = (FrameLayout) findViewById(R.id.mainMenuGet);
        socialContainer = (RelativeLayout) findViewById(R.id.socialContainer);

        settingsButton = (Button) findViewById(R.id.mainMenuSettingsButton);
        giftsButton = (FrameLayout) findViewById(R.id.mainMenuGiftsButton);
        giftsIndicator = (MyTextView) findViewById(R.id.mainMenuGiftsIndicator);
        socialButton = (ImageButton) findViewById(R.id.mainMenuSocialButton);

        // In the slots game the online friends panel and the leaderboards button are hidden, and
        // the list never gets an adapter.
        if (Constants.GAME_ID == GameId.SLOTS) {
            onlineFriendsLinearLayout.setVisibility(View.GONE);
            leaderboardsButton.setVisibility(View.GONE);
        } else {
            onlineFriendsLinearLayout.setVisibility(View.VISIBLE);
            onlineFriendsButton.setChecked(false);
            onlineListView.setAdapter(onlineFriendsAdapter);
            if (CommonApplication.getInstance().isOfflineOnly()) {
                onlineFriendsButton.setChecked(false);
                onlineFriendsButton.setEnabled(true);
                // The listener is attached only after setChecked(false), so resetting the toggle
                // here does not fire it. When the app is not offline-only, the toggle stays
                // disabled and gets no listener.
                onlineFriendsButton.setOnCheckedChangeListener(onlineFriendsCheckedChangeListener);
                updateOnlineFriendsButton(false);
            } else {
                onlineFriendsButton.setEnabled(false);
            }
        }

        // Under the Tango sub id the whole social container is hidden.
        if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
            socialContainer.setVisibility(View.GONE);
        }

        mainMenuPopUpBalloon = (MyTextView) findViewById(R.id.mainMenuPopUpBalloon);

        mainMenuCrossAdButtonCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainMenuCrossAdButton.setVisibility(View.GONE);
            }
        });

        // Disabling the view and re-enabling it 1000 ms later ignores repeat taps during that
        // second, so a double tap cannot start the handler twice. The settings, gifts, social,
        // leaderboards, user info, lucky wheel and scratch buttons below use the same pattern.
        mainMenuGet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuGet.setEnabled(false);
                handleGetChipsButton();
                mainMenuGet.postDelayed(new Runnable() {
                    public void run() {
                        mainMenuGet.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mainMenuUserInfoPanel = (RelativeLayout) findViewById(R.id.mainMenuUserInfoPanel);

        mainMenuUserInfoPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuUserInfoPanel.setEnabled(false);
                pre_create_user_dialog();
                handleMainMenuUserInfoPanel();
                mainMenuUserInfoPanel.postDelayed(new Runnable() {
                    public void run() {
                        mainMenuUserInfoPanel.setEnabled(true);
                    }
                }, 1000);
            }
        });

        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsButton.setEnabled(false);
                pre_settings();
                handleSettingsButton();
                settingsButton.postDelayed(new Runnable() {
                    public void run() {
                        settingsButton.setEnabled(true);
                    }
                }, 1000);
            }
        });
        giftsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giftsButton.setEnabled(false);
                handleGiftsButton();
                giftsButton.postDelayed(new Runnable() {
                    public void run() {
                        giftsButton.setEnabled(true);
                    }
                }, 1000);
            }
        });

        socialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                socialButton.setEnabled(false);
                handleSocialButton();
                socialButton.postDelayed(new Runnable() {
                    public void run() {
                        socialButton.setEnabled(true);
                    }
                }, 1000);
            }
        });

        leaderboardsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leaderboardsButton.setEnabled(false);
                handleLeaderboardsButton();
                leaderboardsButton.postDelayed(new Runnable() {
                    public void run() {
                        leaderboardsButton.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mainMenuScratchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuScratchLayout.setEnabled(false);
                executor.submit(getScratches);
                mainMenuScratchLayout.postDelayed(new Runnable() {
                    public void run() {
                        mainMenuScratchLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mainMenuTangoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST) {
                    tangoLoginPromptDialog.setTexts(getString(R.string.connect_and_play_with_tango),
                            getString(R.string.tango_suggest_user_to_login_as_tango));
                } else {
                    executor.submit(new TangoInviteTask(0));
                }
            }
        });


        luckyWheelButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                luckyWheelButtonLayout.setEnabled(false);
                pre_lucky_wheel();
                executor.submit(luckySlotLoad);
                luckyWheelButtonLayout.postDelayed(new Runnable() {
                    public void run() {
                        luckyWheelButtonLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mainMenuScratchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuScratchLayout.setEnabled(false);
                pre_scratch();
                executor.submit(getScratches);
                mainMenuScratchLayout.postDelayed(new Runnable() {
                    public void run() {
                        mainMenuScratchLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // The duration is forced to 1000 ms, overriding whatever the animation resource sets.
        shake = AnimationUtils.loadAnimation(MainMenuActivity.this, R.anim.shake);
        shake.setDuration(1000);

        mainMenuVideoRewardPanel = (FrameLayout) findViewById(R.id.mainMenuVideoRewardPanel);
        // INVISIBLE, unlike GONE, keeps the panel's space in the layout, so the width set in the
        // layout callback below still takes effect while it is hidden.
        mainMenuVideoRewardPanel.setVisibility(View.INVISIBLE);

        ((FrameLayout) findViewById(R.id.mainMenuOfferView)).setVisibility(View.INVISIBLE);

        mainMenuAvatarImageView = (ImageView) findViewById(R.id.mainMenuAvatarImageView);

        mainMenuHourlyBonusPanel = (RelativeLayout) findViewById(R.id.mainMenuHourlyBonusPanel);
        mainMenuHourlyBonusTextViewClaim = (MyTextView) findViewById(R.id.mainMenuHourlyBonusTextViewClaim);
        mainMenuHourlyBonusTimeLeft = (MyTextView) findViewById(R.id.mainMenuHourlyBonusTimeLeft);
        mainMenuHourlyGiftBonus = (ImageView) findViewById(R.id.gift_bonus);

        ImageView[] starPanelImageViews = new ImageView[5];
        starPanelImageViews[0] = (ImageView) findViewById(R.id.mega_bonus_star1);
        starPanelImageViews[1] = (ImageView) findViewById(R.id.mega_bonus_star2);
        starPanelImageViews[2] = (ImageView) findViewById(R.id.mega_bonus_star3);
        starPanelImageViews[3] = (ImageView) findViewById(R.id.mega_bonus_star4);
        starPanelImageViews[4] = (ImageView) findViewById(R.id.mega_bonus_star5);

        megaBonusButton = (ImageView) findViewById(R.id.mega_bonus_button);
        starPanel = new SymbolBlinkAnimator(starPanelImageViews, 10);

        // Animates the level, chips and diamonds texts.
        wrapperForChipsDiamondsLevelTxtAnimation = new WrapperForTheAnimation(mainMenuLevelValueTextView,
                mainMenuChipsWalletTextView, mainMenuDiamondsWalletTextView);

        // These run after every view lookup above, so the fields they use are already assigned.
        initBeforeGettingInformation();
        initHourlyBonus();

        // FacebookSession is a shared instance. setActivity binds it to this activity before the
        // listener is added.
        facebookSDKWrapper = FacebookSession.getInstance();
        facebookSDKWrapper.setActivity(this);

        facebookSDKWrapper.addListener(facebookSDKWrapperListener);

        // The launching intent goes through the same path as intents delivered later. This call
        // comes after setup, so the views, dialogs and listeners above already exist when it runs.
        onNewIntent(getIntent());

        // Sizing waits for the first global layout because getHeight() returns 0 until the panel
        // has been measured and laid out.
        mainMenuUserInfoPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed before anything else because setLayoutParams
                        // below triggers another layout pass, which would otherwise call this
                        // callback again and resize the panel on every pass. Removing it first
                        // makes the resize run exactly once.
                        DisplayUtils.removeOnGlobalLayoutListener(mainMenuUserInfoPanel, this);

                        LinearLayout.LayoutParams newLayout = (LinearLayout.LayoutParams) mainMenuVideoRewardPanel.getLayoutParams();
                        // The video reward panel's width is derived from the user info panel's
                        // height. For example, a height of 100 px gives a width of 114 px, and a
                        // height of 57 px gives 64.98, which the int cast truncates to 64. The
                        // cast to LinearLayout.LayoutParams requires the panel's parent to be a
                        // LinearLayout; any other parent throws ClassCastException here.
                        newLayout.width = (int) (mainMenuUserInfoPanel.getHeight() * 1.14f);
                        mainMenuVideoRewardPanel.setLayoutParams(newLayout);
                    }
                });
    }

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
            public void a(JSONObject branchParams, BranchError branchError) {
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
	   	                    		CommonApplication.getInstance().saveLong("branchReferrakProccessedItemTimestamp", branchParams.optLong("+click_timestamp"));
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
		                                CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), promo);
		                                if (promo == 23) { // coupon
		                                    // A missing coupon key yields an empty string here,
		                                    // which is stored as is.
		                                    String coupon = branchParams.optString("coupon");
		                                    if (coupon != null) {
		                                        CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), coupon);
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
		                                CommonApplication.getInstance().saveLong(getString(R.string.omAction), omAction.longValue());
		                                Logger.info("MainMenuActivity", "parseBranchIoParams Branch.io received -> om_action: " + omAction);
		                            }
		                            
		                            // Empty when absent, so the length check decides whether a
		                            // class name is stored.
		                            String omActionCls = branchParams.optString("om_action_cls");
		                            if (omActionCls != null && omActionCls.length() > 0) {
		                                CommonApplication.getInstance().saveString(getString(R.string.omActionCls), omActionCls);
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
	    		snows.addDirectionInitializer(0.0f, 0.2f, 0, 180).addRotationSpeed(144.0f).addScaleRange(0.5f, 1.0f)
				.addPositionInitializer(-pWidth*0.5f, pWidth*0.5f, 0.0f, 10.0f).addSpeedAtAngle(0.00001f,90).addLinearAlphaFade(10000L)
				.start(0, emiter, 15);
	    		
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
        float onlineFriendsMargin = CommonApplication.getInstance().getResources().getDimension(R.dimen.online_friends_margin);

        // With no friends online, a negative right margin of online_friends_margin hides the panel
        // and the button is disabled.
        if (onlineFriendsAdapter.isEmpty())
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)onlineFriendsLinearLayout.getLayoutParams();
            params.rightMargin = -(int)onlineFriendsMargin;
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
                    params.rightMargin = -(int)onlineFriendsMargin;
                    onlineFriendsLinearLayout.setLayoutParams(onlineFriendsLinearLayout.getLayoutParams());

                    // Pulses between half and full opacity, 700 ms each way, until another
                    // animation replaces it.
                    AlphaAnimation anim_in = new AlphaAnimation(0.5f, 1.0f);            		
                    anim_in.setRepeatCount(Animation.INFINITE);
                    anim_in.setRepeatMode(Animation.REVERSE);
                    anim_in.setFillAfter(true);
                    anim_in.setDuration(ONLINE_FRIENDS_DURATION);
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
                    anim_in.setDuration(ONLINE_FRIENDS_DURATION);
                    onlineFriendsButton.clearAnimation();
                    onlineFriendsButton.startAnimation(anim_in);
                }
            }
        }
    }

    // Honeycomb+ Animation
    protected void updateOnlineFriendsButtonHoneycombAndUp(boolean disableExistingCheck)
    {
        float onlineFriendsMargin = CommonApplication.getInstance().getResources().getDimension(R.dimen.online_friends_margin);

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
                    new float[] {onlineFriendsMargin}).setDuration(0L));                  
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
                            new float[] {onlineFriendsMargin, 0.0f}));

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
                            new float[] {0.5f, 1.0f}).setDuration(ONLINE_FRIENDS_DURATION));
                    pulse.setRepeatCount(ValueAnimator.INFINITE);
                    pulse.setRepeatMode(ValueAnimator.REVERSE);

                    PropertyAnimator translation = (PropertyAnimator.ofFloat(
                            onlineFriendsLinearLayout,
                            "translationX",
                            new float[] {0.0f, onlineFriendsMargin}));

                    AnimatorSet2 anim_set = new AnimatorSet2();
                    // The steps run in order: alpha jumps to full, the panel slides from 0 to the
                    // hidden offset, then the pulse runs.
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
                            new float[] {0.5f, 1.0f}).setDuration(ONLINE_FRIENDS_DURATION));
                    pulse.setRepeatCount(ValueAnimator.INFINITE);
                    pulse.setRepeatMode(ValueAnimator.REVERSE);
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
					tangoLoginPromptDialog.setTexts(getString(R.string.connect_and_play_with_tango),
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
		
		profileDialog.addListener(new FriendListener() {
			@Override
			public void onFriendRemoved(long userId) {}
			@Override
			public void onFriendAdded(long userId) {}
			@Override
			public void onFriendNamed(long userId, String note) {}
			@Override
			public void onFriendLightLoaded(GeneralUserLightResponse userLightResponse) {}
			@Override
			public void onFriendBlocked(long friendUserId) {}
			
			@Override
			public void onFriendsLoaded() {
				// The dialog is dismissed before the avatar screen opens, and the result comes
				// back under request code 65537.
				profileDialog.dismiss();
				Intent intent = new Intent(MainMenuActivity.this, AvatarBuilderActivity.class);
				intent.putExtra("byUserProfile", true);
				startActivityForResult(intent, 65537);
			}

			@Override
			public void onFriendsEmpty() {
				profileDialog.dismiss();
				Intent intent = new Intent(MainMenuActivity.this, AvatarSetsChooserActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFriendsRefresh() {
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
			public void onFriendSearch(String name) {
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
						messageDialog.showTitleAndContent(getString(R.string.settings_invalid_in_game_name), getString(
                            R.string.settings_in_game_name_should_be_up_to_characters).replace("$1", String.valueOf(getResources().getInteger(
									R.integer.player_name_max_length))));
				}
			}

			@Override
			public void onFriendsError()
			{
                executor.submit(new MainMenuActivity.ChangeAvatarRunnable(-1, 2, profileDialog));
			}

			@Override
			public void onFriendUnblocked(long userId) {
				reportUserDialog.showForUser(userId);			
			}

            @Override
            public void onFriendUpdated(long tournamentIdToJoin, int tournamentGroupId) {
                executor.submit(MainMenuActivity.this.new MuteUserRunnable(profileDialog, tournamentIdToJoin, tournamentGroupId));
            }
		});
		return profileDialog;
	}
	protected void handleOnlineUsers(String s)
	{
	}

	protected void handleMainMenuUserInfoPanel()
	{
		if (CommonApplication.isOnlineWithData())
		{
			ProfileDialog playerDialog = createPlayerDialog();
			
			executor.submit(new CurrentUserProfileAvatarLoader(playerDialog));
			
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
			
			int time_diff = (int) ((diff));
			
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
	protected void onResume()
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
				SeasonalFactory sf = CommonApplication.getInstance().getActiveLoginProvider();
				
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
			FileInputStream fis = seasonalPreference ? SeasonalResourceCache.openSound() : null;
	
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
					
		
		friendsDialog.addListener(new FriendListener()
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
						MainMenuActivity.this.messageDialog.showTitleAndContent(getString(R.string.settings_invalid_in_game_name),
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
				executor.submit(new MuteUserRunnable(friendsDialog, id, resultCode));
			}
		});

		return friendsDialog;
	}

    private static final long SHOW_TV_ANIM_DURATION = 444;

    /**
     * Puts every menu field into a placeholder state before the server response arrives, so no
     * stale values show while loading.
     */
    private void initBeforeGettingInformation() {
        // reset progress bars
        mainMenuProgressProgressBar.getDrawable().setLevel(0);
        mainMenuhourlyBonusProgressBar.getDrawable().setLevel(0);

        // set defaults
        mainMenuLevelValueTextView.setText("");
        mainMenuPlayerNameTextView.setText(R.string.loading);
        // A one-character "0" keeps the balloon checks, which need more than two characters, from
        // passing before real data arrives.
        mainMenuChipsWalletTextView.setText("0");
        mainMenuDiamondsWalletTextView.setText("0");
        mainMenuSocialRequestNumTextView.setVisibility(View.INVISIBLE);
        leaderboardsPointsTxt.setText("0 PTS");
        mainMenuChipsWalletTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chips counter only re-shows the balloon once a response exists and
                // the balloon already holds a value longer than two characters, such as "1,000".
                if (CommonApplication.getInstance().mainResponse != null) {
                    if (balanceBalloonUpdateTV != null && balanceBalloonUpdateTV.getText().length() > 2) {
                        if (CommonApplication.getInstance().mainResponse != null) {
                            balanceBalloonUpdateTV.setText(NumberFormatter.format(CommonApplication.getInstance().mainResponse.chips));
                            showBalanceBaloon();
                        }
                    }

                }
            }
        });

        balanceBalloonUpdateTV.setVisibility(View.GONE);
        // Chip-view coordinates are zero until layout, so the balloon is placed in the first
        // global layout pass, and the listener is removed right away so it runs only once.
        balanceBalloonUpdateTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayUtils.removeGlobalLayoutListener(balanceBalloonUpdateTV, this);
                // The fade set is built only once and reused by every later showBalanceBaloon
                // call.
                if (balanceBalloonShowTVAnimSet == null) {
                    balanceBalloonShowTVAnimSet = new AnimationGroup();
                    AnimatorFactory showTV = AnimatorFactory.ofFloat(balanceBalloonUpdateTV, "alpha", new float[]{0.0f, 1.0f}).setDuration(SHOW_TV_ANIM_DURATION);
                    SineEaseInterpolator showTVInterpolator = new SineEaseInterpolator(SHOW_TV_ANIM_DURATION, 0, 1, EaseInterpolator.InterpolatorType.EASE_IN);
                    showTV.setInterpolator(showTVInterpolator);
                    AnimatorFactory hideTV = AnimatorFactory.ofFloat(balanceBalloonUpdateTV, "alpha", new float[]{1.0f, 0.0f}).setDuration(SHOW_TV_ANIM_DURATION);
                    SineEaseInterpolator hideTVInterpolator = new SineEaseInterpolator(SHOW_TV_ANIM_DURATION, 0, 1, EaseInterpolator.InterpolatorType.EASE_OUT);
                    hideTV.setInterpolator(hideTVInterpolator);
                    // The balloon stays fully shown for 1500 ms between the 444 ms fade-in and the
                    // 444 ms fade-out, about 2388 ms in all.
                    hideTV.setStartDelay(1500);

                    balanceBalloonShowTVAnimSet.playSequentially(showTV, hideTV);
                    balanceBalloonShowTVAnimSet.addListener(new ItemListenerAdapter() {
                        @Override
                        public void onStart(ListenableItem animation) {
                            AnimatorFactory.ofFloat(balanceBalloonUpdateTV, "alpha", new float[]{1.0f, 0.0f}).setDuration(SHOW_TV_ANIM_DURATION).start();
                        }

                        @Override
                        public void onEnd(ListenableItem animation) {
                            // As the sequence starts, a balloon that is still GONE is made
                            // VISIBLE at zero alpha, so the fade-in shows it.
                            if (balanceBalloonUpdateTV.getVisibility() == View.GONE) {
                                AnimatorFactory.ofFloat(balanceBalloonUpdateTV, "alpha", new float[]{0.0f}).setDuration(0).start();
                                balanceBalloonUpdateTV.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancel(ListenableItem animation) {
                            balanceBalloonUpdateTV.setVisibility(View.GONE);
                        }
                    });
                }
                RelativeLayout.LayoutParams balloonlayoutParams = (RelativeLayout.LayoutParams) balanceBalloonUpdateTV.getLayoutParams();
                // The balloon sits just past the chips text. For example, right 200 and bottom 50
                // give margins of 240 and 55.
                balloonlayoutParams.setMargins((int) (mainMenuChipsWalletTextView.getRight() * 1.2f), (int) (mainMenuChipsWalletTextView.getBottom() * 1.1f), 0, 0);
                if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
                    // TANGO pulls the balloon left, so right 200 gives a left margin of 176
                    // instead.
                    balloonlayoutParams.setMargins((int) (mainMenuChipsWalletTextView.getRight() * 0.88f), (int) (mainMenuChipsWalletTextView.getBottom() * 1.1f), 0, 0);
                }
                mainlayout.updateViewLayout(balanceBalloonUpdateTV, balloonlayoutParams);
            }
        });
    }

    private void showBalanceBaloon() {
        if (mainMenuChipsWalletTextView.getText().length() > 2 && balanceBalloonUpdateTV.getText().length() > 2) {
            // A set that is running or has already finished is not restarted.
            if (!balanceBalloonShowTVAnimSet.isRunning() && !balanceBalloonShowTVAnimSet.isFinished()) {
                balanceBalloonShowTVAnimSet.start();
            }
        }
    }

    /**
     * Returns the chips animator without a duration; the caller sets it. Below 10000 chips the
     * balloon is hidden at once and never animated.
     */
    private AnimatorFactory updateChipsBalance(long newChips) {
        AnimatorFactory wrapperAnimation = null;
        if (newChips < 10000) {
            if (balanceBalloonUpdateTV != null) {
                AnimatorFactory.ofFloat(balanceBalloonUpdateTV, "alpha", new float[]{0.0f}).setDuration(0).start();
                balanceBalloonUpdateTV.setVisibility(View.GONE);
            }
            wrapperAnimation = AnimatorFactory.ofObject(wrapperForChipsDiamondsLevelTxtAnimation, "chips", Evaluators.interpolatingLongEvaluator, wrapperForChipsDiamondsLevelTxtAnimation.getChips(), newChips);
        } else {
            wrapperAnimation = AnimatorFactory.ofObject(wrapperForChipsDiamondsLevelTxtAnimation, "chips", Evaluators.interpolatingLongEvaluator, wrapperForChipsDiamondsLevelTxtAnimation.getChips(), newChips);
            // The balloon count-up and display are attached only when the balance really changes,
            // and they start when the chips animator completes.
            if (wrapperForChipsDiamondsLevelTxtAnimation.getChips() != newChips) {
                WrapperForTheMYTextViewAnimation textWrap = new WrapperForTheMYTextViewAnimation(balanceBalloonUpdateTV, false);
                final AnimatorFactory textAnimator = AnimatorFactory.ofObject(textWrap, textWrap.getPropertyName1(), Evaluators.interpolatingLongEvaluator, wrapperForChipsDiamondsLevelTxtAnimation.getChips(), newChips).setDuration(660);

                wrapperAnimation.addListener(new ItemListenerAdapter() {
                    @Override
                    public void onCancel(ListenableItem animation) {
                        textAnimator.start();
                        showBalanceBaloon();
                    }
                });
            }
        }
        return wrapperAnimation;
    }

    private AnimatorFactory updateDiamondsBalance(long newDiamonds) {
        return AnimatorFactory.ofObject(wrapperForChipsDiamondsLevelTxtAnimation, "diamonds", Evaluators.interpolatingLongEvaluator, wrapperForChipsDiamondsLevelTxtAnimation.getDiamonds(), newDiamonds);
    }

    private void handleMainResponse(final MainResponse mainResponse) {

        SeasonalResourceCache.refresh(mainResponse.seasonalResourcesResponse);

        if (mainResponse.iQPricePointResponse != null && Constants.GAME_SUB_ID == GameSubId.INTERNET_Q) {
            if (!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.iq_activation_successfully_sent_request), false)) {
                iQDisclaimerDialog.show();
            }
        }

        // Drawable levels run from 0 to 10000, so progress 0.37 maps to level 3700.
        int progressLevelFrom = mainMenuProgressProgressBar.getDrawable().getLevel();
        int progressLevelTo = (int) (mainResponse.progress * 10000);
        // When the new progress is lower, the bar restarts from 0 so it always animates upward
        // instead of draining back.
        if (progressLevelFrom > progressLevelTo) {
            mainMenuProgressProgressBar.getDrawable().setLevel(0);
        }
        AnimatorFactory progressBarAnim
                = AnimatorFactory.ofInt(mainMenuProgressProgressBar, "imageLevel", mainMenuProgressProgressBar.getDrawable().getLevel(), progressLevelTo).setDuration(1000);

        AnimatorFactory levelAnim
                = AnimatorFactory.ofInt(wrapperForChipsDiamondsLevelTxtAnimation, "level", wrapperForChipsDiamondsLevelTxtAnimation.getLevel(), mainResponse.level).setDuration(1000);

        // Chips count up over 2000 ms, while the other three animations take 1000 ms; all four
        // start together.
        AnimatorFactory chipsAnim2 = updateChipsBalance(mainResponse.chips).setDuration(2000);
        AnimatorFactory diamondsAnim = AnimatorFactory.ofObject(wrapperForChipsDiamondsLevelTxtAnimation, "diamonds", Evaluators.interpolatingLongEvaluator,
                wrapperForChipsDiamondsLevelTxtAnimation.getDiamonds(), mainResponse.diamonds).setDuration(1000);

        AnimationGroup setOfAnim = new AnimationGroup();
        setOfAnim.playTogether(progressBarAnim, levelAnim, chipsAnim2, diamondsAnim);
        setOfAnim.start();

        mainMenuScratchTextView.setText(String.valueOf(mainResponse.scratch_balance));
        // A zero or negative scratch balance hides the counter.
        mainMenuScratchTextView.setVisibility(mainResponse.scratch_balance > 0 ? View.VISIBLE : View.GONE);
        mainMenuPlayerNameTextView.setText(mainResponse.name);

        // TANGO builds never update the social badge, so it keeps whatever
        // initBeforeGettingInformation set.
        if (Constants.GAME_SUB_ID != GameSubId.TANGO) {
            if (mainResponse.new_friend_requests > 0 || mainResponse.new_private_messages > 0) {
                // The badge shows the sum, so 2 friend requests and 3 messages display "5".
                mainMenuSocialRequestNumTextView.setText(String.valueOf(mainResponse.new_friend_requests + mainResponse.new_private_messages));
                mainMenuSocialRequestNumTextView.setVisibility(View.VISIBLE);
                mainMenuSocialRequestNumTextView.startAnimation(shake);
            } else {
                mainMenuSocialRequestNumTextView.setVisibility(View.INVISIBLE);
            }
        }

        leaderboardsPointsTxt.setText(NumberFormatter.format(mainResponse.leaderboardPoints) + " PTS");

        // Any positive gift count shows the indicator with that number, and zero hides it while
        // keeping its layout space. The gift animation is cancelled in every case.
        if (!giftsIndicator.isShown() && mainResponse.social_gifts_counter > 0) {
            giftAnimator.cancel();
            giftsIndicator.setVisibility(View.VISIBLE);
            giftsIndicator.setText(String.valueOf(mainResponse.social_gifts_counter));
        } else if (giftsIndicator.isShown() && mainResponse.social_gifts_counter > 0) {
            giftAnimator.cancel();
            giftsIndicator.setVisibility(View.VISIBLE);
            giftsIndicator.setText(String.valueOf(mainResponse.social_gifts_counter));
        } else {
            giftAnimator.cancel();
            giftsIndicator.setVisibility(View.INVISIBLE);
        }

        // Five claims in a row switch the button to the mega bonus artwork, which matches a full
        // bar (5 × 2000 = 10000).
        if (mainResponse.hourly_bonus_row_claims == 5) {
            megaBonusButton.setImageDrawable(getResources().getDrawable(R.drawable.mega_bonus_button_selector));
        }

        // Each hourly claim fills a fifth of the bar, so 3 claims give level 6000.
        mainMenuhourlyBonusProgressBar.getDrawable().setLevel((int) (2000 * CommonApplication.getInstance().mainResponse.hourly_bonus_row_claims));

        if (tapDaqHandler != null) {
            tapDaqHandler.refreshAd();
        }

        if (mainResponse.show_popup == Popup.OFFER.getId()) {
            Gson gson = new Gson();
            long expires_in = 0;
            String offer = null;

            // Amazon builds use the Amazon offer when one is present. Otherwise any build falls
            // back to the Google offer.
            if ((Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO) && CommonApplication.getInstance().mainResponse.instant_offer_amazon != null) {
                offer = gson.toJson(CommonApplication.getInstance().mainResponse.instant_offer_amazon);
                expires_in = CommonApplication.getInstance().mainResponse.instant_offer_amazon.expires_in;

            } else if (CommonApplication.getInstance().mainResponse.instant_offer_google != null) {
                offer = gson.toJson(CommonApplication.getInstance().mainResponse.instant_offer_google);
                expires_in = CommonApplication.getInstance().mainResponse.instant_offer_google.expires_in;

            }

            if (offer != null) {
                CommonApplication.getInstance().saveString(getString(R.string.offer_stored), offer);
                // expires_in is added to wall-clock milliseconds, so 3600000 stores an expiry one
                // hour from now.
                CommonApplication.getInstance().saveLong(getString(R.string.offer_stored_expire_time), expires_in + System.currentTimeMillis());
            }
        }
        // The stored offer is checked on every response, not only on OFFER popups, so an offer
        // saved earlier keeps its button until it expires.
        String offerStored = CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.offer_stored), null);
        if (offerStored != null) {
            // A missing expiry key reads as 0, so a stored offer with no expiry counts as expired
            // and is cleared.
            if (System.currentTimeMillis() > CommonApplication.getInstance().getAppPreferences().getLong(getString(R.string.offer_stored_expire_time), 0)) {
                Logger.debug(TAG, "handleMainResponse: offer has expired!");
                // The offer and its expiry are cleared together so a later response never finds
                // only one of them.
                CommonApplication.getInstance().saveString(getString(R.string.offer_stored), (String) null);
                CommonApplication.getInstance().saveLong(getString(R.string.offer_stored_expire_time), 0);
            } else {
                Logger.debug(TAG, "handleMainResponse: show offer btn!");
                Logger.debug(TAG, "handleMainResponse: Offer is: " + System.currentTimeMillis() + " offerStoredExpi: " + CommonApplication.getInstance().getAppPreferences().getLong(getString(R.string.offer_stored_expire_time), 0));
                Logger.debug(TAG, "handleMainResponse: Offer: stored offer: " + CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.offer_stored), ""));

                // The button gets the stored absolute expiry, not the original expires_in.
                showOfferBtn(new Gson().fromJson(offerStored, CheckoutPricePointResponse.class), CommonApplication.getInstance().getAppPreferences().getLong(getString(R.string.offer_stored_expire_time), 0));
            }
        }
        // The popup is shown only after the offer state has been saved or cleared.
        showPopup(mainResponse.show_popup);
    }

    protected void handlePopup(int popupId) {
    }
	
	/**
	 * Balance views may only be touched on the UI thread. Both counters animate over 2000 ms to
	 * the values in the latest main response.
	 */
	@Override
	protected void onFinishGetProfileInGameDetailsRunnable() {
		super.onFinishGetProfileInGameDetailsRunnable();
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MainMenuActivity.this.updateChipsBalance(CommonApplication.getInstance().mainResponse.chips).setDuration(2000L).start();
				MainMenuActivity.this.updateDiamondsBalance(CommonApplication.getInstance().mainResponse.diamonds).setDuration(2000L).start();
			}
		});
	}
	
	private void showPopup(int popup_id) {
		// I need to make sure that all dialogs closed.
		if (leaveApplicationDialog != null)
			leaveApplicationDialog.dismiss();


		// we are trying to see if we have an intent that we need to process.
		int pending_action_from_intent = CommonApplication.getInstance().getAppPreferences().getInt(
				getString(R.string.pending_action_from_intent), 0);
		
		// The extra is read before it is reset, so ONLINE_FRIENDS, REDEEM_COUPONS and OFFER still
		// see it. With no stored action it is the empty default.
		String pending_action_from_intent_extra = CommonApplication.getInstance().getAppPreferences().getString(
				getString(R.string.pending_action_from_intent_extra), "");
		// A pending action saved from an incoming intent overrides the requested popup. Both
		// preferences are reset before the switch, so each stored action is handled only once.
		if (pending_action_from_intent > 0){
			Logger.debug("showPopup", "pending_action: " + pending_action_from_intent + " pending_action_extra: " + pending_action_from_intent_extra);
			// when we are in this segment we can redefine popup_id so our main menu goes to this section.
			CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), 0);
			CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), "");

			popup_id = pending_action_from_intent;
		}

		switch (Popup.fromId(popup_id)) {
			case DAILY_BONUS:
				if (!isFinishing()) {
					// The dialog and its listener are created only once and then reused. The
					// listener clears the field after a claim, so the next DAILY_BONUS popup
					// builds a new dialog.
					if (dailyBonusDialog == null) {
						dailyBonusDialog = new DailyBonusDialog(MainMenuActivity.this);
						dailyBonusDialog.setListener(new FriendSelectionListener() {
							@Override
							public void onSelectionChanged(
									final Set<Integer> iKnowSelectedUsersID, final Set<Integer> iKnowNotSelectedUsersID) {
								Runnable followRunnable = new Runnable(){
									@Override
									public void run() {
										pre_daily_bonus_claim();
										if (!isFinishing()) {
											// Works on a local copy, so the dismiss and the null
											// assignment act on the same instance even if the
											// field changes meanwhile.
											DailyBonusDialog tempDailyBonusDialog = dailyBonusDialog;
											if (tempDailyBonusDialog != null) {
												tempDailyBonusDialog.dismiss();
												dailyBonusDialog = null;
											}
											// Both totals are reset and summed again over the
											// selected games only. For example, selected games
											// paying 500 and 1000 chips give totalChips = 1500.
											// Only the chip total goes to ClaimDailyBonusRunnable.
											// Both fields stay set and are later used by
											// PublishOnFacebookRunnable in onActivityResult.
											totalChips = 0;
											totalDiamonds = 0;
											// sum of chips and diamonds for all selected games.
											for(int i = 0; i < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); i++ ){
												ReleasedAppResponse relesedAp = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i);
												if(iKnowSelectedUsersID.contains(relesedAp.released_game_id)){
													totalChips = totalChips + relesedAp.daily_bonus_chips_to_install;
													totalDiamonds = totalDiamonds + relesedAp.daily_bonus_diamonds_to_install;
												}
											}
											executor.submit(new ClaimDailyBonusRunnable(totalChips, CommonApplication.getInstance().mainResponse.access_code,
													iKnowSelectedUsersID, iKnowNotSelectedUsersID));
										}
									}
								};
								
								for(int i = 0; i < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); i++ ){
									ReleasedAppResponse relesedAp = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i);
									if(!iKnowSelectedUsersID.contains(relesedAp.released_game_id)){
									}
								}
								
								CommonApplication.getInstance().getAppPreferences().getInt(
										getString(R.string.number_of_times_user_was_asked_to_install_our_games_key), 0);
								followRunnable.run();
							}
							
							
						});
					}
					pre_daily_bonus();
					// The dialog is shown only when the released apps list exists, because the
					// claim loops above iterate that list without a null check.
					if(dailyBonusDialog != null) {
						if(CommonApplication.getInstance().mainResponse.releasedAppsResponse != null) {
					      	dailyBonusDialog.showDailyBonusDialog();
						}
					}
				}
				break;
			case EMAIL_UNSUBSCRIBE:
				CommonApplication.getInstance().saveBoolean("focusOnUnubscribe", true);
				handleSettingsButton();
				break;
			case USER_PROFILE:
				pre_create_user_dialog();
				handleMainMenuUserInfoPanel();
				break;
			case WEEKLY_DRAW:
				// The rate dialog appears only for the listed sub ids, and only until the user
				// picks "do not show again". That choice is stored in the preference checked here.
				if(!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.rate_game_should_not_be_shown_preference_key), false)
						&& (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO || 
						Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || 
						Constants.GAME_SUB_ID == GameSubId.TANGO)){
					final RateGameDialog rateDialog = new RateGameDialog(this);
					rateDialog.addListener(new RateGameListener() {
						@Override
						public void onNoThanks() {
							rateDialog.dismiss();
							CommonApplication.getInstance().saveBoolean(getString(R.string.rate_game_should_not_be_shown_preference_key), true);
						}
						
						@Override
						public void onRemindLater() {
							rateDialog.dismiss();
						}
					});
					rateDialog.show();
				}
				break;
			case HOURLY_BONUS_TUTORIAL:
				if (!isFinishing()) {
					// Points the tutorial at the hourly bonus panel, so that panel must already be
					// set up when this popup arrives.
					this.showTutorial(mainMenuHourlyBonusPanel,
							"Your bonus is ready!\nClick here to collect it",
							TutorialView.SHOWSTATE.CLAIMBONUS);
				}
				break;
			case BUY_DIALOG:
				handleGetChipsButton();
				break;
			case SOCIAL_GIFTS:
				handleGiftsButton();
				break;
			case LEADERBOARD:
				handleLeaderboardsButton();
				break;
			case SOCIAL_DIALOG:
				handleSocialButton();
				break;
			case FACEBOOK_PAGE_LIKE:
				final FacebookLikePageDialog dialog = new FacebookLikePageDialog(MainMenuActivity.this);
				dialog.addDialogListener(new FacebookLikeListener() {
					@Override
					public void onLike() {
						dialog.dismiss();
						DrawUtils.openFacebookPage(
								MainMenuActivity.this,
								CommonApplication.getInstance().mainResponse.facebook_page_id);
					}
				});

				dialog.show();
				break;
			case FACEBOOK_CONNECT:
				if (!isFinishing()) {
					// Users who are already Facebook users are not sent to the connect screen
					// again.
					if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) != UserType.IS_FACEBOOK) {
						startConnectWithFacebookActivity(false);
					}
				}
				break;
			case INVITE_FRIENDS:
				if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
					executor.submit(new TangoInviteTask(0));
				}
				break;
			case PLAY_LIVE_TUTORIAL:
				if (!isFinishing()) {
					specificGameShowTutorial();
				}
				break;
			case VIP_INVITE:
				if (!isFinishing()) {
					// The VIP dialog needs a level other than NONE. Otherwise only a warning is
					// logged.
					if (VipLevel.fromId(CommonApplication.getInstance().mainResponse.vip_level) != VipLevel.NONE) {
						final VipPopupDialog vipDialog = new VipPopupDialog(this,
								VipLevel.fromId(CommonApplication.getInstance().mainResponse.vip_level),
								CommonApplication.getInstance().mainResponse.vip_reward,
								generalImagesFromServer);
						vipDialog.addListener(new VipEmailListener() {
							@Override
							public void onEmailSubmitted(String email, long reward) {
								executor.submit(new SendVipEmailRunnable(email, reward));

								vipDialog.dismiss();
							}
						});
						vipDialog.show();

					} else {
						Logger.warn("MainMenuActivity", "showPopup(VIP), your level is not VIP, do nothing!");
					}
				}
				break;
			case SCRATCH:
				executor.submit(getScratches);
				break;
			case LUCKY_WHEEL:
				executor.submit(luckySlotLoad);
				break;
			case INTERSTITIAL:
				interstitialRequestAndShowNow();
				break;
			case ONLINE_FRIENDS:
				try {
					// The extra is parsed as a table id. An empty or non-numeric extra ends in the
					// catch below, and nothing is joined.
					handleJoinFriendOnSpecificTable(Integer.parseInt(pending_action_from_intent_extra));
				} catch (Exception ex) {
					Logger.error("MainMenuActivity", "showpopup.ONLINE_FRIENDS fail to parse int");
				}
				break;
			case PLAY_LIVE:
				handlePopup(popup_id);
				break;
			case ROULETTE_EXPLORE_STRATEGIES:
				handlePopup(popup_id);
				break;
			case POKER_PLAY_LIVE_OMAHA:
				handlePopup(popup_id);
				break;
			case BJ_HEADSUP:
				handlePopup(popup_id);
				break;
			case OM_CHIPS_DIAMONDS:
				// Server text of two characters or fewer, or null text, shows nothing. The dialog
				// is built with empty strings, and the server text is filled in after show().
				if (CommonApplication.getInstance().mainResponse.popup_text != null && CommonApplication.getInstance().mainResponse.popup_text.length() > 2) {
					
					final GeneralMessageDialog popupDialog = new GeneralMessageDialog(this, R.string.empty_string, R.string.empty_string,
							new int[] { R.layout.general_dialog_green_button }, R.string.ok);

					popupDialog.addListener(new DialogButtonListener() {
						@Override
						public void onButtonClicked(int id) {
							popupDialog.dismiss();
							// After OK, the profile is fetched again.
							// onFinishGetProfileInGameDetailsRunnable then animates the balances
							// to the new values.
							executor.submit(getProfileInGameDetailsRunnable);
						}
					});
					
					popupDialog.show();
					popupDialog.setContentLater(CommonApplication.getInstance().mainResponse.popup_text);
				}
				
				
				break;
			case REDEEM_COUPONS:
				// With no pending action the coupon passed here is the empty string.
				redeemCouponDialog.showWithCoupon(pending_action_from_intent_extra);
				break;
			case OFFER:
				if (!isFinishing()) {
					// An extra longer than one character is treated as a SKU and looked up on the
					// server. Otherwise the locally stored offer is used.
					if(pending_action_from_intent_extra.length() > 1){
						executor.submit(new GetCheckoutPricePointBySkuRunnable(pending_action_from_intent_extra));
					} else {
						offerDialog = new OfferDialog(this, this, offerDialogListener);
						String str = CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.offer_stored), null);
						if (str != null) {
							CheckoutPricePointResponse offerResponseInternal = new Gson().fromJson(str, CheckoutPricePointResponse.class);
							// the stored offer is either expired or still valid
							long offer_stored_expire_time = CommonApplication.getInstance().getAppPreferences().getLong(getString(R.string.offer_stored_expire_time), 0); 
							if (System.currentTimeMillis() > offer_stored_expire_time) {
								offerDialog.setMeUpForInstantOffer();
							} else {
								offerDialog.setMeUpFinal(offerResponseInternal);
							}
						} else {
							offerDialog.setMeUpForInstantOffer();
						}
						// Only one offer button is created while the controller exists.
						if(offerBtnViewWrap == null){ // only start one.
							showOfferBtn(offerDialog.getItemToBuy());
						}
						offerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Clearing the field on dismiss makes the next OFFER popup build a
								// fresh dialog.
								if(offerDialog != null){ 
									offerDialog.cancel();
								}
								offerDialog = null;
							}
						});
					}
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("MainMenuActivity", "OnDestroy");
		cleanUpCountDownTimer();
		videoReward_Checker_Stop();
		
		// Each dialog is hidden, cancelled and then released, so none outlives the activity. The
		// social gifts dialog also stops its animations first.
		if (leaveApplicationDialog != null) {
			leaveApplicationDialog.hide();
			leaveApplicationDialog.cancel();
			leaveApplicationDialog = null;
		}
		if (specialLeaveApplicationDialog != null) {
			specialLeaveApplicationDialog.hide();
			specialLeaveApplicationDialog.cancel();
			specialLeaveApplicationDialog = null;
		}
		if (updateApplicationDialog != null) {
			updateApplicationDialog.hide();
			updateApplicationDialog.cancel();
			updateApplicationDialog = null;
		}
		if (earnedChipsFromFriendsDialog != null) {
			earnedChipsFromFriendsDialog.hide();
			earnedChipsFromFriendsDialog.cancel();
			earnedChipsFromFriendsDialog = null;
		}
		if (acceptedInvitationsHistoryDialog != null) {
			acceptedInvitationsHistoryDialog.hide();
			acceptedInvitationsHistoryDialog.cancel();
			acceptedInvitationsHistoryDialog = null;
		}
		if (notEnoughChipsDialog != null) {
			notEnoughChipsDialog.hide();
			notEnoughChipsDialog.cancel();
			notEnoughChipsDialog = null;
		}
		
		if(tangoLoginPromptDialog != null){
			tangoLoginPromptDialog.hide();
			tangoLoginPromptDialog.cancel();
			tangoLoginPromptDialog = null;
		}
		
		if(socialGiftsDialog != null){
			socialGiftsDialog.hide();
			socialGiftsDialog.cancel();
			socialGiftsDialog.destroyAnimations();
			socialGiftsDialog = null;
		}
		
		if(leaderboardsDialog != null){
			leaderboardsDialog.hide();
			leaderboardsDialog.cancel();
			leaderboardsDialog = null;
		}
		
		if(socialDialog != null){
			socialDialog.hide();
			socialDialog.cancel();
			socialDialog = null;
		}
		
		if(redeemCouponDialog != null){
			redeemCouponDialog.hide();
			redeemCouponDialog.cancel();
			redeemCouponDialog = null;
		}
		
		// The wrapper is used here without a null check, so it must have been set by the time the
		// activity is destroyed.
		facebookSDKWrapper.removeListener(facebookSDKWrapperListener);
		facebookSDKWrapper =  null;
		
		// The process kill comes last so that all cleanup above has already run.
		if(killApp)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	public boolean isLevelUpSupportedInMainMenu(){ return true;}

	
	@Override
	public void onBackPressed() {
		// The hook runs before either dialog is shown. Here the special dialog is never chosen,
		// because the eligibility check returns false unless a subclass overrides it. The chosen
		// dialog must already exist.
		pre_leave_application();
		if ( isEligibleToShowSpecialLeaveDialog() )
			specialLeaveApplicationDialog.show();
		else
			leaveApplicationDialog.show();
	}

	public boolean isEligibleToShowSpecialLeaveDialog() {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Logger.info("MainMenuActivity", "OnStop");
		// The timer and animations are stopped whenever the screen is no longer visible. The
		// seasonal view is dropped and is built again later.
		cleanUpCountDownTimer();
		if (hourlyAnimator != null) {
			hourlyAnimator.stop();
		}
		if (starPanel != null) {
			starPanel.stop();
		}
		removeCustomSeasonal();
	}
	
	private void removeCustomSeasonal(){
		if (seasonalView != null) {
			// The view's animations are released and the view is removed before the reference is dropped.
			seasonalView.releaseAnimations();
			seasonalView.stop();
			seasonalView = null;
		}
	}
	
	/**
	 * HANDLE ANY ACTIVITY RESULT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("MainMenuActivity", "onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);
		// Every path except the early return below ends by passing the result to the Facebook
		// wrapper, after the switch.
		switch (requestCode) {
		case 65536:
			if (2 == resultCode) {
				if (facebookSDKWrapper.isLoggedIn()) {
					facebookSDKWrapper.logOut();
				}
				// The flag is set before the login runnable is queued. The break skips the
				// diamonds check for this result.
				closeActivity = true;
				executor.submit(goToLoginActivityRunnable);
				break;
			}
			// in case the user managed to acquire diamonds
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65537:
			switch (resultCode) {
			case 5:
				getDiamondsHandler();
				break;
			}
			break;
		case 65538:
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65539:
		case 65540:
		case 65541:
			break;
		case 65542:
			if (CommonApplication.hasMainResponse()) {
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK
						&&
					mainMenuFBConnectButton.getVisibility() == View.VISIBLE) {
					mainMenuFBConnectButton.setVisibility(View.GONE);
				}
				switch(resultCode) {
					case 7:
						if (null != executor) {
						}
						break;
					case 8:
						runOnUiThread(inviteFriendsRunnable);
						break;
					case 9:
						if(null != executor){
							if(facebookSDKWrapper.isLoggedIn()){
								if (!facebookSDKWrapper.hasPermission("publish_actions")) {
									facebookSDKWrapper.requestPublishPermission("publish_actions");
									// In this branch, the publish is postponed in pendingRunnable
									// instead of being submitted now.
									pendingRunnable = new PublishOnFacebookRunnable(totalChips, totalDiamonds);
								} else {
									executor.submit(new PublishOnFacebookRunnable(totalChips, totalDiamonds));
								}
							}
						}
						break;
				}
			} else {
				// Without a main response the method returns early, so the Facebook wrapper does
				// not get this result.
				return;
			}
			break;
		case 65544:
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65545:
			if (2 == resultCode) {
				if (facebookSDKWrapper.isLoggedIn()) {
					facebookSDKWrapper.logOut();
				}
				closeActivity = true;
				executor.submit(goToLoginActivityRunnable);
				break;
			}
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65546:
			switch (resultCode) {
				case 13:
					handleGiftsButton();// simulate a click!
					break;
				case 14:
					generalUserIsNotFound();
					break;
			}
			// falls through: the super class also handles this request
		default:
			// Request codes not handled above, and the one that falls through, go to the base
			// class.
			Logger.debug("MainMenuActivity",
					"MainMenuActivity.onActivityResult.(switch)default.I.call.super.onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		// let the wrapper handle the return from facebook
		facebookSDKWrapper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The field is not cleared, so this can run from both onStop and onDestroy on the same timer.
	 */
	private void cleanUpCountDownTimer() {
		if (countDownTimerHourlyBonus != null)
			countDownTimerHourlyBonus.cancel();
	}
	
	/**
	 * These no-op and constant-returning methods are defaults for subclasses to override.
	 */
	public void handleSpecificMenuOption(int menuOption, int index) {
		
	}
	
	public void handleSpecificMenuOption2(int menuOption, ViewGroup row, int index) {
		
	}
	
	public void setMainResponseForSpecific(String mainResponseFromServer) {
		// The JSON is parsed with the shared Gson into CommonApplication.seventhPlatformClass. The
		// result replaces the cached main response.
		CommonApplication.mainResponseCache = (MainResponse) CommonApplication.gson.fromJson(mainResponseFromServer, CommonApplication.seventhPlatformClass);
	}

	public boolean shouldIShowBalloon() {
		return true;
	}

	public void specificGameShowTutorial() {

	}

	public void handleJoinFriendOnSpecificTable(int onClickFriendToJoinUserTableID) {
		
	}
	
	public boolean shouldIShowWeeklyDrawDialog() {
		return true;
	}
	
	public boolean shouldIConvertGuestTangoUserToTangoUser() { 
		return false;
	}

	public boolean isOnlineGameMode() {
		return true;
	}

	// Template System
	public void pre_pop_up_balloon() { 
		
	}
	
	public void Play() { 
		
	}
	
	public void pre_buy_chips() { 
		
	}
	
	public void pre_buy_diamonds() {

	}

	public void pre_earn_free_chips() {

	}

	public void pre_create_user_dialog() { 
		
	}
	
	public void pre_leave_application() { 
		
	}
	
	public void pre_settings() { 
		
	}
	
	public void SendFeedback() { 
		
	}

	public void pre_main_menu_pop_up() {

	}

	public void pre_hourly_bonus_claim() {

	}
	
	public void pre_build_your_avatar() {

	}
	
	public void pre_scratch() {

	}
	
	public void pre_lucky_wheel() {

	}

	public void pre_invite_friends() {

	}

	public void pre_daily_bonus_claim() {

	}

	public void pre_daily_bonus() {

	}
	
	/**
	 * The Tango methods return null or false here, so callers must handle null lists and pairs.
	 */
	public Pair<RankingResponse, Integer> getTangoFriendsSyncrhonous() throws TangoServiceUnavailableException {
		return null;
	}
	
	public List<TangoFriend> getTangoFriendsThatDoNotHaveTheAppInstalled() throws TangoServiceUnavailableException {
		return null;
	}
	
	public List<TangoFriend> getAllTangoFriendsSychronous() throws TangoServiceUnavailableException {
		return null;
	}
	
	public boolean sendTangoMessage(List<String> friendTangoIDs, TangoMessageType messageType) throws TangoServiceUnavailableException {
		return false;
	}

	public boolean shouldIShowHelpButton() {
		return false;
	}
	
	public void helpButtonAction() {
		
	}

    /**
     * The result comes back through onActivityResult with request code 65542. The boolean
     * parameter is not read here.
     */
    private void startConnectWithFacebookActivity(boolean flagForSecondFacebookAddCreditResponse) {
        Intent intent = new Intent(this, ConnectWithFacebookActivity.class);
        intent.putExtra("resultCode", 10);
        startActivityForResult(intent, 65542);
    }

    @Override
    public void OnPurchaseSuccess(final CheckoutPricePointResponse result) {

        super.OnPurchaseSuccess(result);
        Logger.info("Purchases", "MainMenuActivity - OnPurchaseSuccess() is called!");
        // With no connection nothing happens, so a stale network error dialog stays open and the
        // profile is not refreshed.
        if (CommonApplication.isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (networkConnectionProblemsDialog != null) {
                        networkConnectionProblemsDialog.dismiss();
                    }
                }
            });
            Logger.verbose("MainMenuActivity", "OnPurchaseSuccess getProfileDetailsRunnable");
            // The profile is refreshed off the UI thread, after the dialog dismissal has been
            // posted.
            executor.submit(getProfileDetailsRunnable);
        }
    }

    private void customCommand_ForTestingOnly_MainMenu_HourlyBonus_Button_Click() {
        Logger.d("MainMenuActivity", "customCommand_ForTestingOnly_MainMenu_HourlyBonus_Button_Click()");
        // Runs only in debuggable builds. The time parity picks which message is logged, but
        // showPopup(13) is called either way.
        if (CommonApplication.getInstance().debuggable) {
            if (System.currentTimeMillis() % 2 == 0) {
                Logger.d("fyber", "customCommand_ForTestingOnly_MainMenu_HourlyBonus_Button_Click: Popup.REWARDED_VIDEO");
            } else {
                Logger.d("fyber", "customCommand_ForTestingOnly_MainMenu_HourlyBonus_Button_Click: Popup.INTERSTITIAL");
            }
            showPopup(13);
        }
    }

    private void showOfferBtn(CheckoutPricePointResponse result) {
        showOfferBtn(result, 0);

    }

    /**
     * A null result dismisses any shown offer. Otherwise the controller is touched only when it is
     * absent, or when the type, price, expiry or start time differs from what it shows. Repeating
     * the same price point with the same start time does nothing.
     */
    private void showOfferBtn(CheckoutPricePointResponse result, long st) {
        if (result == null) {
            if (offerBtnViewWrap != null) {
                offerBtnViewWrap.dismiss();
            }
        } else if (offerBtnViewWrap == null || offerBtnViewWrap.getPricePoint().virtual_good_type != result.virtual_good_type || offerBtnViewWrap.getPricePoint().price != result.price || offerBtnViewWrap.getPricePoint().expires_in != result.expires_in || st != offerBtnViewWrap.getStartTime()) {
            // The first offer creates the controller and shows it. Later offers reuse it through
            // update.
            if (offerBtnViewWrap == null) {
                offerBtnViewWrap = new MainMenuOfferController(this, offerBtnViewWrapListener);
                offerBtnViewWrap.show(result, st);
            } else {
                offerBtnViewWrap.update(result, st);
            }
        }
    }

    private void collectGiftsDialog(final Set<String> map, final boolean sendBack) {
        // A null set means the selection was cancelled: only a toast is shown and no request is
        // made.
        if (map != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The retry target is this wrapper, so a retry builds a fresh
                    // SocialGiftsCollectTask from the same set and flag.
                    retryRunnable = this;
                    executor.submit(new SocialGiftsCollectTask(map, sendBack));
                }
            });
        } else {
            CommonApplication.getInstance().showToast(getString(R.string.request_cancel), false);
        }
    }

    private void sendInvitesDialog(List<FacebookFriendsAdapter.SelectableFriend> selectedFriends
    ) {
        // Without a logged-in session nothing is built. The "to" value is the friend ids joined by
        // commas, for example "12,34".
        if (facebookSDKWrapper.isLoggedIn()) {
            Bundle params = new Bundle();
            params.putString("message", getString(R.string.send_invites_facebook_message));
            List<String> friendIds = new ArrayList<String>();
            for (FacebookFriendsAdapter.SelectableFriend facebookFriend : selectedFriends) {
                friendIds.add(facebookFriend.getFbId());
            }
            params.putString("to", TextUtils.join(",", friendIds));
            if (!friendIds.isEmpty()) {
            }
        }
    }

    private void sendGiftsDialog(
            final List<SocialGiftsAdapter2.FriendEntry> sendFriends
    ) {
        final List<String> recipients = new ArrayList<String>();

        // Non-empty uids are collected first, then every friend's id. The HashSet below collapses
        // duplicates, so a friend whose uid equals its id is sent once.
        for (SocialGiftsAdapter2.FriendEntry taggedFriend : sendFriends) {
            if (taggedFriend.getUid() != null && taggedFriend.getUid().length() > 0) {
                recipients.add(taggedFriend.getUid());
            }
        }
        for (SocialGiftsAdapter2.FriendEntry taggedFriend : sendFriends) {
            recipients.add(taggedFriend.getId());
        }


        executor.submit(new Runnable() {
            @Override
            public void run() {
                retryRunnable = this;
                runOnUiThread(showProgressBarRunnable);
                final Pair result = new SendGiftsToFriendsGeneric(
                        new HashSet<String>(recipients),
                        false,
                        CommonApplication.getInstance().mainResponse.access_code,
                        false,
                        Constants.GAME_SUB_ID == GameSubId.TANGO ? null : facebookSDKWrapper.getToken()).call();
                if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) result.first).code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                    runOnUiThread(hideProgressBarRunnable);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast and the dialog dismissal are skipped if the activity is
                            // finishing. The progress bar is hidden in both outcomes.
                            if (!isFinishing()) {
                                String str = getString(R.string.gifts_sent);
                                CommonApplication.getInstance().showToast(str, false);
                                socialGiftsDialog.dismiss();
                            }
                        }
                    });
                } else {
                    runOnUiThread(hideProgressBarRunnable);
                    runOnUiThread(showNetworkErrorDialogRunnable);
                }
            }
        });
    }

    private void showSecretBonus(final long amount, final int tempVarGiftID) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                retryRunnable = this;
                runOnUiThread(showProgressBarRunnable);
                final Pair result = new ClaimSecretBonusRequest(CommonApplication.getInstance().mainResponse.access_code, tempVarGiftID).call();
                // On failure only the progress bar is hidden. No error dialog or toast follows.
                if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) result.first).code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                    runOnUiThread(hideProgressBarRunnable);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The animation plays only while the gifts dialog is still showing,
                            // since it may have been closed during the request.
                            if (!isFinishing() && socialGiftsDialog.isShowing()) {
                                socialGiftsDialog.secretBonusAnim(true, amount);
                            }
                        }
                    });
                } else {
                    runOnUiThread(hideProgressBarRunnable);
                }
            }
        });
    }

    public void showTutorial(View anchor, String hint) {
        showTutorial(anchor, hint, TutorialView.SHOWSTATE.PLAY);
    }

    /**
     * Polling runs on its own thread so the UI thread never blocks on the 111 ms sleeps.
     */
    protected void showTutorial(final View anchor, final String hint, final TutorialView.SHOWSTATE sS) {

        Thread wThread = new Thread(new Runnable() {
            public void run() {
                // Wait until the anchor view has window focus before laying the tutorial over it
                try {
                    while (!anchor.hasWindowFocus()) {
                        Thread.sleep(111);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again because an interrupt ends the wait loop early. An anchor that is
                // still unfocused gets no tutorial.
                if (anchor.hasWindowFocus()) {
                    MainMenuActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // A height of 0 means the layout has not been measured yet. The
                            // overlay is sized to the layout, so it is not added in that case.
                            if (mainlayout.getHeight() > 0) {
                                final TutorialView tutorialView = new TutorialView(getApplicationContext(), mainlayout.getWidth(), mainlayout.getHeight());
                                RelativeLayout.LayoutParams tutorialViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                mainlayout.addView(tutorialView, tutorialViewParams);
                                tutorialView.setListener(new TutorialView.Listener() {
                                    @Override
                                    public void onFinished() {
                                        // The overlay removes itself when finished, so repeated
                                        // tutorials do not stack views.
                                        mainlayout.removeView(tutorialView);
                                    }
                                });
                                tutorialView.showHint(anchor, hint, sS);
                            }
                        }
                    });
                }
            }
        });
        wThread.start();

    }

    public class RetrievePopupRunnable implements Runnable {

        @Override
        public void run() {

            // Test mode skips the server and builds a fixed claimable reward. The time parity
            // picks between free spin and chips.
            if (videoRewardTest) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoRewardView != null) {
                            videoRewardView.destroy();
                        }
                        // The reward view height is 1.14 times the user info panel height. For
                        // example, a 100 px panel gives 114 px.
                        videoRewardView = new VideoRewardView(MainMenuActivity.this, mainlayout, mainMenuVideoRewardPanel, (LinearLayout) findViewById(R.id.lvBallance), (int) (1.14f * mainMenuUserInfoPanel.getHeight()), videoRewardViewListener);
                        if (System.currentTimeMillis() % 2 == 1) {
                            videoRewardView.setUp(VideoRewardView.MyState.CLAIM, VideoRewardView.MySedouki.SIMPLE, PopupItemType.FREE_SPIN, 22, 11);
                        } else {
                            videoRewardView.setUp(VideoRewardView.MyState.CLAIM, VideoRewardView.MySedouki.SIMPLE, PopupItemType.CHIPS_DIAMONDS, 22, 11);
                        }
                    }
                });
            } else {
                // The request blocks the calling executor thread. Only the handling below moves to
                // the UI thread.
                final Pair result = new RetrievePopUpRequest().call();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (result.first != null && PopupItemResponse.PopupItemResponseResponseCode.valueOf(((PopupItemResponse) result.first).code) == PopupItemResponse.PopupItemResponseResponseCode.SUCCESS) {
                                final PopupItemResponse data = (PopupItemResponse) result.first;
                                // This already runs on the UI thread, so runOnUiThread executes
                                // the block at once. Setup therefore finishes before the log line
                                // and the checker stop below.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (videoRewardView != null) {
                                            // A view showing a different reward type is destroyed
                                            // so that a fresh one is built for the new type.
                                            if (videoRewardView.getRewardType() != data.popupItemType) {
                                                videoRewardDestroy();
                                            }
                                        }
                                        if (videoRewardView == null) {
                                            videoRewardView = new VideoRewardView(MainMenuActivity.this, mainlayout, mainMenuVideoRewardPanel, (LinearLayout) findViewById(R.id.lvBallance), (int) (1.14f * mainMenuUserInfoPanel.getHeight()), videoRewardViewListener);
                                        }

                                        // Pending claims take priority. The reward is shown as
                                        // claimable and its expiry timer is cancelled. Otherwise
                                        // it is shown as playable and expires after
                                        // expiresInMillis.
                                        if (data.pendingClaims > 0) {
                                            videoReward_Expire_Stop();
                                            if (data.popupItemType == PopupItemType.CHIPS_DIAMONDS) {
                                                // LOW maps to SIMPLE, and every other category maps
                                                // to LUXURY. Popup types other than CHIPS_DIAMONDS
                                                // and FREE_SPIN get a view that is never set up.
                                                videoRewardView.setUp(VideoRewardView.MyState.CLAIM, data.category == PopupItemCategory.LOW ? VideoRewardView.MySedouki.SIMPLE : VideoRewardView.MySedouki.LUXURY, PopupItemType.CHIPS_DIAMONDS, data.rewardAmount, data.scheduleId);
                                            } else if (data.popupItemType == PopupItemType.FREE_SPIN) {
                                                videoRewardView.setUp(VideoRewardView.MyState.CLAIM, data.category == PopupItemCategory.LOW ? VideoRewardView.MySedouki.SIMPLE : VideoRewardView.MySedouki.LUXURY, PopupItemType.FREE_SPIN, data.rewardAmount, data.scheduleId);
                                            }
                                        } else {
                                            videoReward_Expire_Start(data.expiresInMillis);
                                            if (data.popupItemType == PopupItemType.CHIPS_DIAMONDS) {
                                                videoRewardView.setUp(VideoRewardView.MyState.PLAY, data.category == PopupItemCategory.LOW ? VideoRewardView.MySedouki.SIMPLE : VideoRewardView.MySedouki.LUXURY, PopupItemType.CHIPS_DIAMONDS, data.rewardAmount, data.scheduleId);
                                            } else if (data.popupItemType == PopupItemType.FREE_SPIN) {
                                                videoRewardView.setUp(VideoRewardView.MyState.PLAY, data.category == PopupItemCategory.LOW ? VideoRewardView.MySedouki.SIMPLE : VideoRewardView.MySedouki.LUXURY, PopupItemType.FREE_SPIN, data.rewardAmount, data.scheduleId);
                                            }
                                        }
                                    }
                                });


                                Logger.d("MainMenuActivity", "videoReward.GetPopupItemResponseRunnable Show VideoReward -- code: "
                                        + ((PopupItemResponse) result.first).code
                                        + " expiresInMillis: " + DrawUtils.formatDuration(data.expiresInMillis)
                                        + " rewardAmount: " + data.rewardAmount
                                        + " scheduleId: " + data.scheduleId
                                        + " pendingClaims: " + data.pendingClaims);

                                // Polling stops while a reward is on screen.
                                videoReward_Checker_Stop();

                            } else {
                                // Any failure, including a null response or NO_ITEMS, restarts
                                // polling and removes the current reward and its expiry timer.
                                videoReward_Checker_Start();
                                videoReward_Expire_Stop();
                                videoRewardDestroy();
                                if (result.first == null || PopupItemResponse.PopupItemResponseResponseCode.valueOf(((PopupItemResponse) result.first).code) == PopupItemResponse.PopupItemResponseResponseCode.NO_ITEMS) {
                                    Logger.d("MainMenuActivity", "videoReward.GetPopupItemResponseRunnable 404 There is no VideoReward!!!");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void videoReward_Checker_Start() {
        long diff = System.currentTimeMillis() - videoRewardLastUpd;
        // Reschedules only when more than the interval has passed. For example, with the last
        // update at 10000, now at 70500 and an interval of 60000, the diff of 60500 schedules a
        // check. A diff exactly equal to the interval does not.
        if (diff > this.videoRewardintervalTime) {
            Logger.d("MainMenuActivity", "videoReward.videoReward_Checker_Start! diff: " + diff);
            // Removing any pending check first keeps at most one check queued.
            videoReward_Checker_Stop();
            // Without a handler nothing is scheduled, and no error is raised.
            if (handler != null) {
                handler.postDelayed(videoReward_Checker_Runnable, 888);
            }
        }
    }

    public void videoReward_Checker_Stop() {
        if (handler != null) {
            handler.removeCallbacks(videoReward_Checker_Runnable);
        }
    }

    public void videoReward_Expire_Start(long cd) {
        Logger.d("MainMenuActivity", "videoReward.videoReward_Expire_Start! ");
        // Cancelling first keeps a single pending expiry. A new call replaces the old countdown
        // rather than adding a second one.
        videoReward_Expire_Stop();
        if (handler != null) {
            handler.postDelayed(videoReward_Expire_Runnable, cd);
        }
    }

    public void videoReward_Expire_Stop() {
        if (handler != null) {
            handler.removeCallbacks(videoReward_Expire_Runnable);
        }
    }

    /**
     * The bonus is read from videoRewardView on the executor thread, so the view must exist when
     * this task is submitted.
     */
    public class ClaimPopupRunnable implements Runnable {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressBarRunnable.run();
                }
            });

            final Pair result = new ClaimPopUpRequest(videoRewardView.getBonus()).call();


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the activity is finishing nothing is updated, including the progress
                    // bar.
                    if (!isFinishing()) {
                        if (result.first != null && PopupItemResponse.PopupItemResponseResponseCode.valueOf(((PopupItemResponse) result.first).code) == PopupItemResponse.PopupItemResponseResponseCode.SUCCESS) {

                            hideProgressBarRunnable.run();

                            if (videoRewardView != null) {
                                videoRewardView.play();
                            }

                            Logger.d("MainMenuActivity", "videoReward.ClaimRunnable Success");
                        } else {
                            hideProgressBarRunnable.run();
                            CommonApplication.getInstance().showToast("Failed to collect the reward. Please, try again.", true);
                            Logger.d("MainMenuActivity", "videoReward.ClaimRunnable Error-!");
                        }
                    }
                }
            });
        }
    }

    private void videoRewardDestroy() {
        Logger.d("MainMenuActivity", "videoRewardDestroy()");
        if (videoRewardView != null) {
            videoRewardView.destroy();
        }
        if (mainMenuVideoRewardPanel != null) {
            // INVISIBLE keeps the panel's layout space, so the surrounding views do not shift.
            if (mainMenuVideoRewardPanel.getVisibility() == View.VISIBLE) {
                mainMenuVideoRewardPanel.setVisibility(View.INVISIBLE);
            }
        }
        if (videoRewardView != null) {
            videoRewardView.destroy();
            videoRewardView = null;
        }
        // Dropping the ad reference and the expiry timer means a later retrieve starts from a
        // clean state.
        if (videoRewardAd != null) {
            videoRewardAd = null;
        }
        videoReward_Expire_Stop();
    }

    class HallOfFameRunnable implements Runnable {

        boolean firstPage = true;

        public HallOfFameRunnable(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        public void run() {
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);
            Pair result;
            // Pages hold 50 entries. The first page is always page 1, and later pages follow the
            // dialog's loadedPage.
            if (firstPage)
                result = new GetHallOfFameRequest(CommonApplication.getInstance().mainResponse.access_code, 1, 50).call();
            else
                result = new GetHallOfFameRequest(CommonApplication.getInstance().mainResponse.access_code, leaderboardsDialog.loadedPage + 1, 50).call();
            final Pair finalResult = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && leaderboardsDialog != null) {
                        // The response is a nested Pair, and the RankingResponse is the first
                        // element of the inner pair. Both levels must be non-null before the code
                        // is read.
                        if (finalResult.first != null && ((Pair) finalResult.first).first != null && RankingResponse.RankingResponseCode.valueOf(((RankingResponse) ((Pair) finalResult.first).first).code) == RankingResponse.RankingResponseCode.SUCCESS) {
                            hideProgressBarRunnable.run();
                            // The dialog is shown before its data is set, so a first page without
                            // profiles still opens it, with only an error toast.
                            leaderboardsDialog.show();
                            if (firstPage) {
                                if (((RankingResponse) ((Pair) finalResult.first).first).generalUserProfilesResponse == null) {
                                    CommonApplication.getInstance().showToast("Error! Try again later", false);
                                } else {
                                    leaderboardsDialog.setHallOfFameResponse(((RankingResponse) ((Pair) finalResult.first).first).generalUserProfilesResponse);
                                }
                            } else {
                                // Later pages are appended, not replacing what is already loaded.
                                leaderboardsDialog.addHallOfFameResponse(((RankingResponse) ((Pair) finalResult.first).first).generalUserProfilesResponse);
                            }
                            leaderboardsDialog.setTab(LeaderboardsDialog.TABS.HALL_OFF_FAME);
                        } else {
                            hideProgressBarRunnable.run();
                            if (finalResult.first != null && ((Pair) finalResult.first).first != null) {
                                // Only AUTHENTICATION_FAILED gets its own handling. Other codes
                                // just hide the progress bar.
                                switch (RankingResponse.RankingResponseCode.valueOf(((RankingResponse) ((Pair) finalResult.first).first).code)) {
                                    case AUTHENTICATION_FAILED:
                                        generalUserIsNotFound();
                                        break;
                                }
                            } else {
                                // A missing response at either level is treated as a network
                                // error.
                                showNetworkErrorDialogRunnable.run();
                            }
                        }
                    }
                }
            });
        }
    }
	
	/**
	 * Loads one page of up to 50 inbox threads. The network call runs on the calling thread, so
	 * submit this to the executor and not on the UI thread. Results are applied in a posted UI
	 * runnable.
	 */
	class GetInboxTask implements Runnable {
		boolean initialPage = true;
		int offset;
	
		/**
		 * Starts at offset 0 and replaces what the dialog shows.
		 */
		public GetInboxTask() {
			initialPage = true;
		}

		/**
		 * With first false, the page at this offset is appended to the threads already listed.
		 * With first true, the offset is ignored.
		 */
		public GetInboxTask(boolean first, int offset) {
			this.initialPage = first;
			this.offset = offset;
		}

		@Override
		public void run() {
			// Each task overwrites this field, so it always holds the last task started.
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<InboxResponse, ResponseError> response;

			if (initialPage) {
				response = new GetInboxRequest(
						CommonApplication.getInstance().mainResponse.access_code, 0,
						50).call();
			} else {
				response = new GetInboxRequest(
						CommonApplication.getInstance().mainResponse.access_code, offset,
						50).call();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The response can arrive after the activity has begun finishing. Touching its
					// dialogs then is skipped.
					if (!isFinishing()) {
						if (response.first != null
								&& InboxResponse.InboxResponseCode.valueOf(response.first.code) == InboxResponse.InboxResponseCode.SUCCESS) {

							socialDialog.show();
							socialDialog.setTab(SocialDialog.TABS.INBOX);

							if (initialPage) {
								socialDialog.showInbox(response.first);
							} else { // otherwise append requested page
								// An initial page is shown even without threads. An appended page
								// is added only when it carries a thread list.
								if (response.first.privateMessageThreadsResponse != null) {
									socialDialog.appendInbox(response.first);
								}
							}
							
							// The badge comes from the counts cached in mainResponse, not from
							// this inbox response, so it only changes when mainResponse is
							// refreshed.
							socialDialog.updateFriendsBadge(CommonApplication.getInstance().mainResponse.new_friend_requests, CommonApplication.getInstance().mainResponse.my_timestamp);

							hideProgressBarRunnable.run();

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								// A null body is treated as a network failure. A non-success code
								// shows nothing beyond hiding the progress bar.
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (InboxResponse.InboxResponseCode.valueOf(response.first.code)) {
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
	 * Loads up to 50 messages of one thread. The one-argument constructor replaces the shown
	 * thread, and the offset constructor appends to it.
	 */
	class GetThreadTask implements Runnable {
		private boolean firstPage = true;
		private final long threadId;
		private int offset;
		
		public GetThreadTask(long threadId) {
			this.threadId = threadId;
			firstPage = true;
		}
		
		public GetThreadTask(long threadId, int offset) {
			this.threadId = threadId;
			firstPage = false;
			this.offset = offset;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<PrivateMessageThreadResponse, ResponseError> response;

			if(firstPage)
			{
				response = new GetAThreadRequest(threadId, CommonApplication
						.getInstance().mainResponse.access_code, 0, 50).call();
			}
			else
			{
				response = new GetAThreadRequest(threadId, CommonApplication
						.getInstance().mainResponse.access_code, offset, 50).call();
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
														
							// A successful page with no message list changes nothing in the
							// dialog.
							if(firstPage)
							{
								if(response.first.privateMessagesResponse != null)
									socialDialog.showThread(response.first);
							}
							else
							{
								if(response.first.privateMessagesResponse != null)
									socialDialog.appendThread(response.first);
							}

							hideProgressBarRunnable.run();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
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

	class DeletePrivateMessageTask implements Runnable {
		private final long messageId;

		public DeletePrivateMessageTask(long messageId) {
			this.messageId = messageId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<GeneralResponse, ResponseError> response = new DeletePrivateMessageRequest(
					CommonApplication.getInstance().mainResponse.access_code, messageId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
							socialDialog.refreshMessages();
							hideProgressBarRunnable.run();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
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

	class DeleteMessagesThreadTask implements Runnable {
		private final long threadId;

		public DeleteMessagesThreadTask(long threadId) {
			this.threadId = threadId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<PrivateMessageThreadResponse, ResponseError> response = new DeleteMessagesThreadRequest(
					threadId,
					CommonApplication.getInstance().mainResponse.access_code).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
							// After a thread is deleted, the inbox is reloaded from the first
							// page. That task becomes the new retry target.
							executor.submit(new GetInboxTask());
							hideProgressBarRunnable.run();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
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

	class AcceptFriendTask implements Runnable {
		private final long friendId;

		public AcceptFriendTask(long friendId) {
			this.friendId = friendId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<FriendshipStatusResponse, ResponseError> response = new AcceptFriendRequest(
					CommonApplication.getInstance().mainResponse.access_code, friendId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& FriendshipStatusResponse.FriendshipStatusResponseCode.valueOf(response.first.code) == FriendshipStatusResponse.FriendshipStatusResponseCode.SUCCESS) {

							// On success the progress bar is left showing while the friends and
							// requests reload runs.
							executor.submit(getFriendsAndRequests);
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (FriendshipStatusResponse.FriendshipStatusResponseCode
										.valueOf(response.first.code)) {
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

	class RejectFriendTask implements Runnable {
		private final long friendId;

		public RejectFriendTask(long friendId) {
			this.friendId = friendId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<FriendshipStatusResponse, ResponseError> response = new RejectFriendRequest(
					CommonApplication.getInstance().mainResponse.access_code, friendId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& FriendshipStatusResponse.FriendshipStatusResponseCode.valueOf(response.first.code) == FriendshipStatusResponse.FriendshipStatusResponseCode.SUCCESS) {
							executor.submit(getFriendsAndRequests);
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (FriendshipStatusResponse.FriendshipStatusResponseCode
										.valueOf(response.first.code)) {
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

	class ThisWeekLeaderboardLoadTask implements Runnable {
		public ThisWeekLeaderboardLoadTask() {
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<LeaderboardResponse, ResponseError> response = new GetLeaderboardsRequest(
					CommonApplication.getInstance().mainResponse.access_code).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && leaderboardsDialog != null) {
						if (response.first != null
								&& LeaderboardResponse.LeaderboardResponseCode.valueOf(response.first.code) == LeaderboardResponse.LeaderboardResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							leaderboardsDialog.show();
							leaderboardsDialog
									.setThisWeekLeaderboardResponse(response.first);
							leaderboardsDialog.setTab(LeaderboardsDialog.TABS.THIS_WEEK);

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (LeaderboardResponse.LeaderboardResponseCode
										.valueOf(response.first.code)) {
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

	/**
	 * The flag picks between reset and append, not between weeks. Both branches request the same
	 * extra argument 1 and end on the PREVIOUS_WEEK tab.
	 */
	class LeaderboardsLoadTask implements Runnable {
		boolean previousWeek = true;

		public LeaderboardsLoadTask(boolean isLastWeek) {
			this.previousWeek = isLastWeek;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			final Pair<LeaderboardResponse, ResponseError> response;

			// A fresh load starts at offset 0, and setPreviousWeekLeaderboardResponse replaces the
			// list. With 50 entries shown, the next request asks from offset 50.
			if (previousWeek) {
				response = new GetLeaderboardsRequest(CommonApplication
						.getInstance().mainResponse.access_code, 0,
						50, 1).call();
			} else {
				// next page starts after the entries already shown
				synchronized (leaderboardsDialog.lock) {
					response = new GetLeaderboardsRequest(CommonApplication
							.getInstance().mainResponse.access_code,
							leaderboardsDialog.askPreviousWeekAdapterCount(),
							50, 1).call();
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && leaderboardsDialog != null) {
						if (response.first != null
								&& LeaderboardResponse.LeaderboardResponseCode.valueOf(response.first.code) == LeaderboardResponse.LeaderboardResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							leaderboardsDialog.show();
							if (previousWeek) {
								leaderboardsDialog
										.setPreviousWeekLeaderboardResponse(response.first);
							} else {
								leaderboardsDialog
										.addPreviousWeekLeaderboardResponse(response.first);
							}

							leaderboardsDialog.setTab(LeaderboardsDialog.TABS.PREVIOUS_WEEK);

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (LeaderboardResponse.LeaderboardResponseCode
										.valueOf(response.first.code)) {
								// An authentication failure goes to the user-not-found handling.
								// Other codes only hide the progress bar.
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
	
	/**
	 * Sends a gift in two steps: first a Tango message, then the server gift request. The server
	 * is never called when the first step fails.
	 */
	class SendTangoGiftsTask implements Runnable {

		private final ArrayList<String> tangoRecipients = new ArrayList<String>();

		/**
		 * Only checked entries are kept. If none is checked, the recipient list is empty.
		 */
		public SendTangoGiftsTask(List<SocialGiftsAdapter2.FriendEntry> entries) {
			for (SocialGiftsAdapter2.FriendEntry friendEntry : entries) {
				if (friendEntry.isChecked()) {
					tangoRecipients.add(friendEntry.getId());
				}
			}
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);
			
			try {
				if (sendTangoMessage(tangoRecipients, TangoMessageType.GIFT)) 
				{
					// The HashSet drops duplicate ids. For the TANGO sub id no Facebook token is
					// sent, and for any other sub id facebookSDKWrapper must be set.
					final Pair<GeneralResponse, ResponseError> response = new SendGiftsToFriendsGeneric(new HashSet<String>(
							tangoRecipients), true, CommonApplication.getInstance().mainResponse.access_code, false, ((Constants.GAME_SUB_ID == GameSubId.TANGO) ? null : facebookSDKWrapper.getToken()))
							.call();
					
					if(response.first != null && GeneralResponse.GeneralResponseCode.valueOf(response.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS)
					{	
						// Both runnables are posted to the UI queue in order, so the progress bar
						// hides before the toast and dismiss.
						runOnUiThread(hideProgressBarRunnable);					

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!isFinishing()) {
									CommonApplication.getInstance().showToast(getString(R.string.success), false);
									if(socialGiftsDialog != null)
									{
										socialGiftsDialog.dismiss();
									}
								}
							}
						});
					}
					else
					{
						runOnUiThread(hideProgressBarRunnable);
						runOnUiThread(showNetworkErrorDialogRunnable);	
					}
				} else {
					runOnUiThread(hideProgressBarRunnable);
					runOnUiThread(showNetworkErrorDialogRunnable);					
				}
			} catch (TangoServiceUnavailableException e) {
				runOnUiThread(hideProgressBarRunnable);					
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonApplication.getInstance().showToast(getString(R.string.tango_service_unavailable), false);
					}
				});
			}
		}
	}

	/**
	 * Sends the Tango gift message and then hands the gift ids to CollectAndSendBackTask.
	 */
	class SendGiftsToFriendsTask implements Runnable {

		private final ArrayList<String> tangoRecipients;
		private final ArrayList<String> giftFriendIds;
		
		public SendGiftsToFriendsTask(Set<String> giftFriendIds,
				ArrayList<String> tangoRecipients) {
			// The recipient list is kept as given, so later changes by the caller are seen here.
			// The gift id set is copied.
			this.tangoRecipients = tangoRecipients;
			this.giftFriendIds = new ArrayList<String>();
			for (String giftFriendId : giftFriendIds) {
				this.giftFriendIds.add(giftFriendId);
			}
		}


		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);			

			try {
				if (sendTangoMessage(tangoRecipients, TangoMessageType.GIFT)) 
				{
					// The ids pass through a HashSet again, so duplicates never reach the chained
					// task. The progress bar is not hidden here on success.
					executor.submit(new CollectAndSendBackTask(new HashSet<String>(giftFriendIds)));
				} 
				else 
				{
					runOnUiThread(hideProgressBarRunnable);					
					runOnUiThread(showNetworkErrorDialogRunnable);
				}
			} catch (TangoServiceUnavailableException e) {
				runOnUiThread(hideProgressBarRunnable);					
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonApplication.getInstance().showToast(getString(R.string.tango_service_unavailable), false);
					}
				});
			}
		}
	}
	
	/**
	 * Loads Facebook friends who can be invited and opens the dialog on the earn-chips tab.
	 * autoOpen is passed through to setSendInviteProfiles.
	 */
	public class FacebookInvitableFriendsTask implements Runnable {

		/**
		 * Lives on this instance, so at most one permission round happens per task object. The
		 * first run without user_friends sets it, and a second run shows a toast and dismisses the
		 * dialog.
		 */
		private boolean permissionRequested;
		
		private final boolean autoOpen;

		private String invitesInfo;

		public FacebookInvitableFriendsTask(final boolean autoOpen) {
			this.autoOpen = autoOpen;
			invitesInfo = "";
		}
		
		@Override
		public void run() {
			// Retrying reruns this same instance, so permissionRequested and invitesInfo carry
			// over.
			MainMenuActivity.this.retryRunnable = FacebookInvitableFriendsTask.this;
			runOnUiThread(showProgressBarRunnable);
			final List<SelectableFriend> list = new ArrayList<SelectableFriend>();
			
			final Pair<FacebookFriendsResponse, ?> result;
			// The request goes ahead when the user is not logged in to Facebook or already granted
			// user_friends. Only a logged-in user without that permission takes the early-return
			// path.
			if (!MainMenuActivity.this.facebookSDKWrapper.isLoggedIn() || 
					MainMenuActivity.this.facebookSDKWrapper.hasPermission("user_friends")) {
				result = new GetSocialGiftInvitableFriendsRequest(
						CommonApplication.getInstance().mainResponse.access_code, MainMenuActivity.this.facebookSDKWrapper.getToken()).call();
			} else {
				if (permissionRequested) {
					CommonApplication.getInstance().showToast(
	    					getString(R.string.we_need_the_friend_list_permission), false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (socialGiftsDialog != null) {
								socialGiftsDialog.dismiss();
							}
						}
					});
				} else {
					permissionRequested = true;
					MainMenuActivity.this.pendingRunnable = FacebookInvitableFriendsTask.this;
				}
				// Both permission branches stop here, so the closing dialog update below does not
				// run.
				return;
			}
		
			// A null first means no response arrived, which is shown as a network error. A
			// non-null response with any code other than SUCCESS is a server-side refusal.
			if (result.first == null || 
					FriendsResponse.FriendsResponseCode.valueOf(result.first.code) != FriendsResponse.FriendsResponseCode.SUCCESS) {
				
				runOnUiThread(hideProgressBarRunnable);
				if (result.first == null) {
					runOnUiThread(showNetworkErrorDialogRunnable);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch(FriendsResponse.FriendsResponseCode.valueOf(result.first.code)) {
							
							// Expired or unavailable Facebook access is handled like a missing
							// user, not as a generic error.
							case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
							case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
								generalUserIsNotFound();
								break;
							default:
								if (messageDialog != null) {
		    	        			messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);	
								}
							}
						}
		        	});
				}
			} else {
				runOnUiThread(hideProgressBarRunnable);
		
				if (result.first.facebookFriendsResponse != null) {
					for (FacebookFriendResponse friend: result.first.facebookFriendsResponse) {
						list.add(new SelectableFriend(friend, new GetUrlImageRequest(String.valueOf(friend.fb_pic_url))));
					}
				}
				// Invited over total, for example 3 invited of 50 gives "3/50". It is only set on
				// success, so after a failure it keeps its previous value, which starts as "".
				invitesInfo = String.format("%s/%s", result.first.invited_facebook_friends, result.first.total_facebook_friends);
			}
			
			// This runs after failures too. The list is then empty, so the dialog still opens on
			// the earn-chips tab with no profiles.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The request ran off the UI thread, and the activity may have started
					// finishing meanwhile.
					if (!isFinishing()) {
				        // The field is read once into a local so the null check and the uses that
				        // follow see the same dialog.
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	if (list.isEmpty()) {
				        		socialGiftsDialog2.show();
					        	socialGiftsDialog2.setSendInviteProfiles(new ArrayList<SelectableFriend>(), autoOpen);	
					        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        	} else {
				        		socialGiftsDialog2.show();
				        		socialGiftsDialog2.setInvitesInfoTxt(invitesInfo);
					        	socialGiftsDialog2.setSendInviteProfiles(list, autoOpen);	
					        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        	}
				        	
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Loads friends a gift can be sent to and opens the dialog on the send-gifts tab, or on a
	 * fallback tab when there are none.
	 */
	public class SocialGiftFriendsTask implements Runnable {

		private boolean permissionRequested;
		
		private final boolean autoOpen;

		public SocialGiftFriendsTask(final boolean autoOpen) {
			this.autoOpen = autoOpen;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftFriendsTask.this;
			runOnUiThread(showProgressBarRunnable);
			final List<SocialGiftsAdapter2.FriendEntry> list = new ArrayList<SocialGiftsAdapter2.FriendEntry>();
			// Tango builds pair the local Tango friend list with the server. All other builds ask
			// the server for the friend list directly.
			if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
				try {
					List<TangoFriend> allTangoFriendsSychronous = getAllTangoFriendsSychronous();
					
					// The HashSet drops repeated account ids before they are sent.
					Set<String> sourceUserIds = new HashSet<String>();
					
					for (TangoFriend tangoFriend : allTangoFriendsSychronous) {
						sourceUserIds.add(tangoFriend.accountId);	
					}
					
					final Pair<TangoFriendsResponse, ?> result = new GetTangoFriendsForSendGiftsRequest(
							CommonApplication.getInstance().mainResponse.access_code, sourceUserIds).call();
					
					if (result.first == null || 
							TangoFriendsResponse.TangoFriendsResponseCode.valueOf(result.first.code) 
								!= TangoFriendsResponse.TangoFriendsResponseCode.SUCCESS) {

						runOnUiThread(hideProgressBarRunnable);
						runOnUiThread(showNetworkErrorDialogRunnable);
					} else {
						
						// Only local friends whose accountId the server returned as t_uid are
						// kept. Local A, B, C against a server reply of B leaves only B, in local
						// order.
						Set<String> loadingTangoFriends = new HashSet<String>();
						
						if (result.first.tangoFriendsResponse != null) {
							for (TangoFriendResponse ar : result.first.tangoFriendsResponse) {
								loadingTangoFriends.add(ar.t_uid);
							}
						}
						
						// Removal goes through the iterator because removing from the list inside
						// a for-each loop would throw ConcurrentModificationException.
						for (Iterator<TangoFriend> iterator = allTangoFriendsSychronous.iterator(); iterator.hasNext();) {
							TangoFriend tangoFriend = iterator.next();
							
							if (!loadingTangoFriends.contains(tangoFriend.accountId)) {
								iterator.remove();
							}
						}
						
						runOnUiThread(hideProgressBarRunnable);
						for (TangoFriend tangoFriend : allTangoFriendsSychronous) {
							list.add(new SocialGiftsAdapter2.FriendEntry(tangoFriend.getAccountId(), 
									tangoFriend.getFirstName() + " " + tangoFriend.getLastName(),
									new GetUrlImageRequest(tangoFriend.getProfilePhotoUrl())));
						}
					}
					
				} catch (TangoServiceUnavailableException e) {
					runOnUiThread(hideProgressBarRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonApplication.getInstance().showToast(
									getString(R.string.tango_service_unavailable), false);
						}
					});
				}
			} else {
				final Pair<FriendsResponse, ?> result;
				// The user_friends check applies only to Facebook users. Other user types always
				// make the request.
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) != UserType.IS_FACEBOOK ||
						!MainMenuActivity.this.facebookSDKWrapper.isLoggedIn() || 
						MainMenuActivity.this.facebookSDKWrapper.hasPermission("user_friends")) {
					result = new GetSocialGiftFriendsRequest(
							CommonApplication.getInstance().mainResponse.access_code, MainMenuActivity.this.facebookSDKWrapper.getToken()).call();
				} else {
					if (permissionRequested) {
						CommonApplication.getInstance().showToast(
		    					getString(R.string.we_need_the_friend_list_permission), false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (socialGiftsDialog != null) {
									socialGiftsDialog.dismiss();
								}
							}
						});
						return;
					} else {
						// Both branches end with this task stored as pendingRunnable and
						// permissionRequested set.
						if (MainMenuActivity.this.facebookSDKWrapper.hasPermission("email")) {
							MainMenuActivity.this.facebookSDKWrapper.requestPublishPermission("email");
							pendingRunnable = SocialGiftFriendsTask.this;
						} else {
							MainMenuActivity.this.facebookSDKWrapper.requestPublishPermission("user_friends");
						}
						
						permissionRequested = true;
						MainMenuActivity.this.pendingRunnable = SocialGiftFriendsTask.this;
						return;
					}
				}
				if (result.first == null || 
						FriendsResponse.FriendsResponseCode.valueOf(result.first.code) != FriendsResponse.FriendsResponseCode.SUCCESS) {
					
					runOnUiThread(hideProgressBarRunnable);
					if (result.first == null) {
						runOnUiThread(showNetworkErrorDialogRunnable);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch(FriendsResponse.FriendsResponseCode.valueOf(result.first.code)) {

								case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
								case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
									generalUserIsNotFound();
									break;
								default:
									if (messageDialog != null) {
										messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);	
									}
								}
							}
						});
					}
				} else {
					runOnUiThread(hideProgressBarRunnable);

					if (result.first.friendsResponse != null) {
						// Both values come from the same dimension, truncated to int. A 96.5px
						// dimension gives "?width=96&height=96", which is appended to fbImgUrl.
						String params = "?width=" +  ((int) getResources().getDimension(R.dimen.avatar_in_lists_dimension))+ "&height=" + ((int) getResources().getDimension(R.dimen.avatar_in_lists_dimension));
						
						for (FriendResponse friend: result.first.friendsResponse) {
							// Facebook friends load their picture by URL, and other friends by id
							// at the screen's densityDpi. user_type and id must be numeric
							// strings, or parseInt and valueOf throw NumberFormatException.
							list.add(new SocialGiftsAdapter2.FriendEntry(friend, 
									UserType.fromId(Integer.parseInt(friend.user_type)) == UserType.IS_FACEBOOK ? new GetUrlImageRequest(friend.fbImgUrl + params) :
										new GetGeneralUserProfileImageRequest(Long.valueOf(friend.id), 
																			  CommonApplication.getInstance().displayMetrics.densityDpi)));  
						}
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	socialGiftsDialog2.show();

			        		// Empty results are handled per user type. Facebook users go to the
			        		// invite tab, Tango users get an empty send-gifts list, and anyone
			        		// else gets placeholders behind the no-friends panel.
			        		if (list.size() == 0) {
				        		
				        		if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
				        			socialGiftsDialog2.setSendInviteProfiles(new ArrayList<SelectableFriend>(), autoOpen);	
						        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        		} else if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_TANGO) {
									socialGiftsDialog2.setSendGiftProfiles(list, autoOpen);
						        	socialGiftsDialog2.setTab(Tab.SEND_GIFTS);	
				        		} else {
									// empty placeholder entries behind the "no friends" panel
				        			final List<FriendEntry> emptyList = new ArrayList<SocialGiftsAdapter2.FriendEntry>();
				        			// Always exactly ten placeholders.
				        			for (int i=0; i<10; i++) {
				        				emptyList.add(new FriendEntry());
				        			}
				        			
				        			socialGiftsDialog2.setSendGiftProfiles(emptyList, autoOpen);
									socialGiftsDialog2.setTab(Tab.SEND_GIFTS);	
									socialGiftsDialog2.showHaveNoFriendsToGiftPanel(true);
				        		}
				        		
				        	} else {
				        		socialGiftsDialog2.setSendGiftProfiles(list, autoOpen);
					        	socialGiftsDialog2.setTab(Tab.SEND_GIFTS);
				        	}
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Loads pending gifts and shows them on the collect tab.
	 */
	class SocialGiftsListTask implements Runnable {
		
		/**
		 * When true and nothing is waiting to be collected, the flow moves on to
		 * SocialGiftFriendsTask, so the user lands on sending instead of an empty collect tab.
		 */
		private final boolean sendGiftsWhenEmpty;

		public SocialGiftsListTask(final boolean sendGiftsWhenEmpty) {
			this.sendGiftsWhenEmpty = sendGiftsWhenEmpty;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftsListTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<SocialGiftsResponse, ?> result = new GetSocialGiftsListRequest(
					CommonApplication.getInstance().mainResponse.access_code,
					UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK ? 
							MainMenuActivity.this.facebookSDKWrapper.getToken() : null).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	if (result.first == null || 
				        			SocialGiftsResponse.SocialGiftsResponseCode.valueOf(result.first.code) != SocialGiftsResponseCode.SUCCESS) {
				        		
				    			// This block already runs on the UI thread, so the runnables are
				    			// called directly instead of being posted.
				    			hideProgressBarRunnable.run();
				    			if (result.first == null) {
				    				showNetworkErrorDialogRunnable.run();
				    			} else {
				    				switch (SocialGiftsResponseCode.valueOf(result.first.code)) {

									case GENERAL_USER_NOT_FOUND:
									case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
										generalUserIsNotFound();
										break;
				    					
									default:
										break;
									}
				    			}
		    	        	} else {
		    	        		hideProgressBarRunnable.run();
		    	        		if (sendGiftsWhenEmpty) {
		    	        			// A null gift list and an empty gift list both count as empty.
		    	        			if (result.first.socialGiftsResponse != null && result.first.socialGiftsResponse.size() != 0) {
					    	        	socialGiftsDialog.show();
					    	        	socialGiftsDialog.setCollectGiftsResponse(result.first);
					    	        	socialGiftsDialog.setTab(Tab.COLLECT_GIFTS);
		    	        			} else {
		    	        				// The friends request is blocking, so it goes back to the
		    	        				// executor and not onto the UI thread. autoOpen is true
		    	        				// here.
		    	        				executor.submit(new SocialGiftFriendsTask(sendGiftsWhenEmpty));
		    	        			}
		    	        		} else {
		    	        			socialGiftsDialog.show();
	    	        				socialGiftsDialog.setCollectGiftsResponse(result.first);
		    	        			socialGiftsDialog.setTab(Tab.COLLECT_GIFTS);
		    	        		}
		    	        	}
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Collects the given gift ids. On success it either closes the dialog or reloads the gift
	 * list.
	 */
	class SocialGiftsCollectTask implements Runnable {

		private Set<String> giftIds;
		private boolean dismissOnSuccess;

		public SocialGiftsCollectTask(final Set<String> giftIds, final boolean dismissOnSuccess) {
			this.giftIds = giftIds;
			this.dismissOnSuccess = dismissOnSuccess;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftsCollectTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<GeneralResponse, ?> result = new SocialGiftsCollectRequest(giftIds, CommonApplication.getInstance().mainResponse.access_code).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        if (result.first == null || 
				        			GeneralResponseCode.valueOf(result.first.code) != GeneralResponseCode.SUCCESS) {
				        		
				    		hideProgressBarRunnable.run();
				    		if (result.first == null) {
			    				showNetworkErrorDialogRunnable.run();
			    			} else {
			    				switch (GeneralResponseCode.valueOf(result.first.code)) {

			    				case GENERAL_USER_NOT_FOUND:
			    					generalUserIsNotFound();
			    					break;
									
								default:
									break;
			    				}
			    			}
		    	        } else {
		    	        	runOnUiThread(hideProgressBarRunnable);
		    	        	if (dismissOnSuccess) {
		    	        		if (socialGiftsDialog != null) {
			    					socialGiftsDialog.dismiss();
			    				}	
		    	        	} else {
		    	        		// The reload passes true, so once no gifts are left the dialog
		    	        		// switches to sending gifts.
		    	        		executor.submit(new SocialGiftsListTask(true));
		    	        	}
		    	        	// The toast is shown on every success, whether or not the dialog was
		    	        	// dismissed.
		    	        	CommonApplication.getInstance().showToast(getString(R.string.gifts_received), false);
		    	        }
				    }
				}
			});
		}
	}
	
	/**
	 * Sends the userIds set to the server in one collect-and-send-back request. The dialog is
	 * dismissed only on success and stays open after a failure.
	 */
	class CollectAndSendBackTask implements Runnable {

		private Set<String> userIds;


		public CollectAndSendBackTask(final Set<String> userIds) {
			this.userIds = userIds;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = CollectAndSendBackTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<GeneralResponse, ?> result = new CollectAndSendBackRequest(userIds,
					CommonApplication.getInstance().mainResponse.access_code).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        if (result.first == null || 
				        			GeneralResponseCode.valueOf(result.first.code) != GeneralResponseCode.SUCCESS) {
				        		
				    		hideProgressBarRunnable.run();
				    		if (result.first == null) {
			    				showNetworkErrorDialogRunnable.run();
			    			} else {
			    				switch (GeneralResponseCode.valueOf(result.first.code)) {

			    				case GENERAL_USER_NOT_FOUND:
			    					generalUserIsNotFound();
			    					break;
									
								default:
									break;
			    				}
			    			}
		    	        } else {
		    	        	runOnUiThread(hideProgressBarRunnable);
		    	        	if (socialGiftsDialog != null) {
		    					socialGiftsDialog.dismiss();
		    				}
		    	        }
				    }
				}
			});
		}
	}

    /**
     * Changes the avatar on the server, then reloads the avatar and the profile details. avatarId
     * matters only for source 0. The other sources take their image from the linked account or the
     * stored menu state.
     */
    class ChangeAvatarRunnable implements Runnable {

        private int avatarId;

        private final int avatarSource;

        private final ProfileDialog callback;

        public ChangeAvatarRunnable(int avatarId, int avatarSource, ProfileDialog callback) {
            this.avatarId = avatarId;
            this.avatarSource = avatarSource;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Registered before the request, so a retry through retryRunnable repeats this same
            // change with the same avatar source and id.
            retryRunnable = ChangeAvatarRunnable.this;
            // The request below blocks, so this method runs off the UI thread, and every view
            // change is posted back through runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showProgressBarRunnable.run();
                }
            });
            Pair pair = null;

            // 0: built-in avatar, 1: Facebook avatar, 2: Tango avatar
            switch (avatarSource) {

                case 0:
                    pair = EditGeneralUserRequest.createChangeAvatarIdRequest(
                            CommonApplication.getInstance().mainResponse.access_code, avatarId).call();
                    break;
                case 1:
                    pair = EditGeneralUserRequest.createPutFacebookAvatarRequest(
                            CommonApplication.getInstance().mainResponse.access_code).call();
                    break;
                case 2:
                    pair = EditGeneralUserRequest.createTangoAvatarRequest(
                            CommonApplication.getInstance().mainResponse.access_code,
                            CommonApplication.getInstance().getMainMenuState(MainMenuActivity.this).getProfilePhotoUrl()).call();
                    break;
                default:
                    break;

            }
            if (pair.first != null
                    && GeneralResponseCode.valueOf(((GeneralResponse) pair.first).code) == GeneralResponseCode.SUCCESS) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The request can finish after the activity has started closing, so UI
                        // work is skipped in that case.
                        if (!isFinishing()) {
                            hideProgressBarRunnable.run();
                            // The bitmap cached for the old avatar is dropped here.
                            // LoadAvatarImageRunnable refills it from the server when it next
                            // runs.
                            executor.submit(new CurrentUserProfileAvatarLoader(callback));
                            CommonApplication.cachedBitmap = null;
                            executor.submit(getProfileDetailsRunnable);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // With the Facebook source, every failure, including no response at
                            // all, is reported as an expired session.
                            if (avatarSource == 1) {
                                CommonApplication.getInstance().showToast(
                                        getString(R.string.facebook_session_has_expired_login_again_prompt), true);
                            } else {
                                CommonApplication.getInstance().showToast(
                                        getString(R.string.an_error_has_occured_please_try_again), true);
                            }
                            hideProgressBarRunnable.run();
                        }
                    }
                });
            }
        }
    }

    /**
     * Renames the player in the app. When useDefaultName is true, newName is ignored and the
     * server default is requested instead.
     */
    class ChangeInAppNameRunnable implements Runnable {

        private String newName;

        private boolean useDefaultName;

        private final ProfileDialog callback;

        public ChangeInAppNameRunnable(String newName, boolean useDefaultName, ProfileDialog callback) {
            this.newName = newName;
            this.useDefaultName = useDefaultName;
            this.callback = callback;
        }

        @Override
        public void run() {
            retryRunnable = ChangeInAppNameRunnable.this;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showProgressBarRunnable.run();
                }
            });

            // This is final because the UI runnable below reads it after the blocking call
            // returns.
            final Pair pair = (useDefaultName ? EditGeneralUserRequest
                    .createChangeInAppNameToDefaultRequest(CommonApplication.getInstance().mainResponse.access_code)
                    : EditGeneralUserRequest.createChangeInAppNameRequest(
                            CommonApplication.getInstance().mainResponse.access_code, newName)).call();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (pair.first != null
                                && GeneralResponseCode.valueOf(((GeneralResponse) pair.first).code) == GeneralResponseCode.SUCCESS) {

                            hideProgressBarRunnable.run();

                            // The avatar loader and the profile refresh both run only after a
                            // successful rename.
                            executor.submit(new CurrentUserProfileAvatarLoader(callback));
                            CommonApplication.getInstance().showToast(
                                    getString(R.string.your_name_has_changed_successfully), false);

                            executor.submit(getProfileDetailsRunnable);

                        } else {
                            hideProgressBarRunnable.run();

                            // No parsed response means a network failure. Of the server codes,
                            // only INVALID_USER_NAME gets a message; any other code just hides the
                            // progress bar.
                            if (pair.first == null) {
                                showNetworkErrorDialogRunnable.run();
                            } else {
                                switch (GeneralResponseCode.valueOf(((GeneralResponse) pair.first).code)) {

                                    case INVALID_USER_NAME:
                                        if (messageDialog != null) {
                                            // "$1" is filled from the integer resource. If
                                            // player_name_max_length were 12, "up to $1
                                            // characters" would read "up to 12 characters".
                                            messageDialog.showTitleAndContent(getString(R.string.settings_invalid_in_game_name),
                                                    getString(R.string.settings_in_game_name_should_be_up_to_characters)
                                                            .replace("$1", String.valueOf(getResources().getInteger(
                                                                    R.integer.player_name_max_length))));
                                        }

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

    /**
     * This runnable neither shows the progress bar nor sets retryRunnable. It only hides the bar
     * once the result arrives.
     */
    public class ClaimDailyBonusRunnable implements Runnable {

        private String accessCode;

        private Set<Integer> bonusGameIds;

        private Set<Integer> installGameIds;

        private final long bonusDay;

        public ClaimDailyBonusRunnable(long bonusDay, String accessCode, Set<Integer> bonusGameIds,
                Set<Integer> installGameIds) {
            super();
            this.bonusDay = bonusDay;
            this.accessCode = accessCode;
            this.bonusGameIds = bonusGameIds;
            this.installGameIds = installGameIds;
        }

        @Override
        public void run() {
            final Pair response = new ClaimDailyBonusRequest(accessCode,
                    bonusGameIds, installGameIds).call();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        hideProgressBarRunnable.run();
                        if (response.first != null
                                && GeneralResponseCode.valueOf(((GeneralResponse) response.first).code) == GeneralResponseCode.SUCCESS) {
                            // After a successful claim, the stored previous bonus game ids are
                            // cleared by saving null under their key.
                            CommonApplication
                                    .getInstance()
                                    .saveString(
                                            CommonApplication
                                                    .getInstance()
                                                    .getString(
                                                            R.string.daily_bonus_game_ids_previous_preference_key),
                                            null);
                            final int numberOfTimesUserWasAskedToInstallGame = CommonApplication.getInstance()
                                    .getAppPreferences()
                                    .getInt(getString(R.string.number_of_times_user_was_asked_to_install_our_games_key), 0);
                            // Only a claim with no install game ids counts toward the install
                            // prompt limit, and the count stops at the limit. With a limit of 3,
                            // stored counts step 0→1→2→3 and then stay at 3.
                            if (installGameIds.isEmpty()
                                    && (numberOfTimesUserWasAskedToInstallGame < getResources().getInteger(
                                            R.integer.maximum_number_of_times_a_user_should_be_asked_to_install_our_games))) {
                                CommonApplication.getInstance().saveInt(
                                        getString(R.string.number_of_times_user_was_asked_to_install_our_games_key),
                                        numberOfTimesUserWasAskedToInstallGame + 1);
                            }

                            CommonApplication.getTracker().track(5);

                            executor.submit(getProfileDetailsRunnable);
                        } else if (response.first == null) {
                            showNetworkErrorDialogRunnable.run();
                        }

                        else {
                            switch (GeneralResponseCode.valueOf(((GeneralResponse) response.first).code)) {
                                // A missing user is passed to generalUserIsNotFound. Every other
                                // failure code shows the generic try-again-later message.
                                case GENERAL_USER_NOT_FOUND:
                                    generalUserIsNotFound();
                                    break;
                                default:
                                    if (messageDialog != null) {
                                        messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);
                                    }
                                    break;
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Each setter stores the value and refreshes its text view, so values changed through the
     * setters stay in step with the display. Chips and diamonds start at 0 rather than null. Level
     * starts at 0, but its view is not written until setLevel is called.
     */
    public class WrapperForTheAnimation {

        private int level;

        private Long chips;

        private Long diamonds;

        private StateListDrawable claimButton;

        private Button claimButtonView;

        private MyTextView levelTextView;

        private MyTextView chipsTextView;

        private MyTextView diamondsTextView;

        public WrapperForTheAnimation(MyTextView levelTextView, MyTextView chipsTextView, MyTextView diamondsTextView) {
            super();
            this.levelTextView = levelTextView;
            this.chipsTextView = chipsTextView;
            this.diamondsTextView = diamondsTextView;
            this.chips = 0L;
            this.diamonds = 0L;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
            levelTextView.setText(String.valueOf(level));
        }

        public Long getChips() {
            return chips;
        }

        public void setChips(Long chips) {
            this.chips = chips;
            chipsTextView.setText(NumberFormatter.format(chips));
        }

        public Long getDiamonds() {
            return diamonds;
        }

        public void setDiamonds(Long diamonds) {
            this.diamonds = diamonds;
            diamondsTextView.setText(NumberFormatter.format(diamonds));
        }

        public StateListDrawable getClaimButton() {
            return claimButton;
        }

        public void setClaimButton(StateListDrawable claimButton) {
            this.claimButton = claimButton;
            this.claimButtonView.setBackgroundDrawable(claimButton);
        }

    }

    /**
     * Claims a coupon by its code.
     */
    class ClaimCouponRunnable implements Runnable {
        private final String couponCode;

        public ClaimCouponRunnable(String couponCode) {
            super();
            this.couponCode = couponCode;
        }

        @Override
        public void run() {
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);
            final Pair response = new ClaimCouponRequest(
                    CommonApplication.getInstance().mainResponse.access_code, couponCode).call();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        hideProgressBarRunnable.run();
                        if (response.first != null
                                && CouponResponseCode.valueOf(((CouponResponse) response.first).code) == CouponResponseCode.SUCCESS) {
                            // A successful claim removes the coupon kept by ReferralReceiver.
                            ReferralReceiver.clearCoupon(MainMenuActivity.this);

                            // The dialog is built with empty title and body and filled in after
                            // show(). Its single green button has index 0.
                            final GeneralMessageDialog dialog = new GeneralMessageDialog(MainMenuActivity.this,
                                    R.string.empty_string, R.string.empty_string, new int[] {
                                        R.layout.general_dialog_green_button
                                    }, R.string.ok);
                            dialog.addListener(new DialogButtonListener() {

                                @Override
                                public void onButtonClicked(int buttonIndex) {
                                    dialog.dismiss();
                                    switch (buttonIndex) {

                                        // Profile details are reloaded only after the player
                                        // acknowledges the reward.
                                        case 0:
                                            executor.submit(getProfileDetailsRunnable);
                                            break;
                                    }

                                }
                            });
                            dialog.show();

                            dialog.setTitle(((CouponResponse) response.first).coupon_name);
                            // The body text is set only when both chips and diamonds are positive.
                            // Otherwise only the coupon name is shown.
                            if ((((CouponResponse) response.first).chips > 0)
                                    && (((CouponResponse) response.first).diamonds > 0)) {
                                dialog.setContent(getString(R.string.coupon_dialog_body_chips_diamonds)
                                        .replace("$1", NumberFormatter.format(((CouponResponse) response.first).chips))
                                        .replace("$2", NumberFormatter.format(((CouponResponse) response.first).diamonds)));
                            }
                        } else if (response.first == null) {
                            showNetworkErrorDialogRunnable.run();
                        } else {
                            switch (CouponResponseCode.valueOf(((CouponResponse) response.first).code)) {

                                // These codes mean the stored coupon can never succeed, so it is
                                // dropped. Other failure codes keep it stored for a later attempt.
                                case COUPON_IS_ALREADY_USED:
                                case COUPON_NOT_FOUND:
                                case COUPON_IS_FOUND_BUT_IS_ISSUED_FOR_ANOTHER_GAME:
                                    ReferralReceiver.clearCoupon(MainMenuActivity.this);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Claim a coupon from Walmart
     */
    class ClaimWalmartCouponRunnable implements Runnable {
        /**
         * No code is passed in. The request carries only the access code.
         */
        public ClaimWalmartCouponRunnable() {

        }

        @Override
        public void run() {
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);
            final Pair response = new ClaimCouponWalmartRequest(
                    CommonApplication.getInstance().mainResponse.access_code).call();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        hideProgressBarRunnable.run();
                        if (response.first != null
                                && CouponResponseCode.valueOf(((CouponResponse) response.first).code) == CouponResponseCode.SUCCESS) {
                            // The flag is set to true both on success and on
                            // COUPON_IS_ALREADY_USED, since either way the coupon is spent. Every
                            // other failure leaves the flag as it was.
                            ReferralReceiver.storePartnerCouponFlag(MainMenuActivity.this, true);

                            final GeneralMessageDialog dialog = new GeneralMessageDialog(MainMenuActivity.this,
                                    R.string.empty_string, R.string.empty_string,
                                    new int[] {
                                        R.layout.general_dialog_green_button
                                    }, R.string.ok);
                            dialog.addListener(new DialogButtonListener() {

                                @Override
                                public void onButtonClicked(int buttonIndex) {
                                    dialog.dismiss();
                                    switch (buttonIndex) {

                                        case 0:
                                            executor.submit(getProfileDetailsRunnable);
                                            break;
                                    }

                                }
                            });
                            dialog.show();
                            dialog.setTitle(((CouponResponse) response.first).coupon_name);

                            // The three-value check must come first, because the two-value
                            // condition below is also true whenever tickets are present. If
                            // neither matches, for example chips 500 and diamonds 0, the body
                            // keeps the empty string it was built with.
                            if ((((CouponResponse) response.first).chips > 0)
                                    && (((CouponResponse) response.first).diamonds > 0)
                                    && (((CouponResponse) response.first).scratch_tickets > 0)) {
                                dialog.setContent(getString(R.string.coupon_dialog_body_chips_diamonds_tickets)
                                        .replace("$1", NumberFormatter.format(((CouponResponse) response.first).chips))
                                        .replace("$2", NumberFormatter.format(((CouponResponse) response.first).diamonds))
                                        .replace("$3", NumberFormatter.format(((CouponResponse) response.first).scratch_tickets)));
                            } else if ((((CouponResponse) response.first).chips > 0)
                                    && (((CouponResponse) response.first).diamonds > 0)) {
                                dialog.setContent(getString(R.string.coupon_dialog_body_chips_diamonds)
                                        .replace("$1", NumberFormatter.format(((CouponResponse) response.first).chips))
                                        .replace("$2", NumberFormatter.format(((CouponResponse) response.first).diamonds)));
                            }

                        } else if (response.first == null) {
                            showNetworkErrorDialogRunnable.run();
                        } else {
                            switch (CouponResponseCode.valueOf(((CouponResponse) response.first).code)) {

                                case COUPON_IS_ALREADY_USED:

                                    ReferralReceiver.storePartnerCouponFlag(MainMenuActivity.this, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the given user's avatar into the main menu and, if asked for, shares the change on Facebook.
     */
    class LoadAvatarImageRunnable implements Runnable {
        private final long userId;

        public LoadAvatarImageRunnable(long userId) {
            super();
            this.userId = userId;
        }

        @Override
        public void run() {
            // The image is requested at the view's current pixel height. Before layout,
            // getHeight() is 0, and 0 is what gets sent.
            final Pair response = new GetGeneralUserProfileImageRequest(
                    userId, mainMenuAvatarImageView.getHeight()).call();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (response.first != null) {
                            // The bitmap is kept on the application so it outlives this activity.
                            CommonApplication.cachedBitmap = (Bitmap) response.first;
                            mainMenuAvatarImageView.setImageBitmap(CommonApplication.cachedBitmap);

                            // Sharing happens only for Facebook-type users whose stored preference
                            // is exactly 1. Any other value, including the default 0, skips it.
                            if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK
                                    && CommonApplication
                                            .getInstance()
                                            .getAppPreferences()
                                            .getInt(getString(R.string.facebook_share_avatar_change), 0) == 1) {
                                if (facebookSDKWrapper.isLoggedIn()) {
                                    // When publish permission is missing, the share is parked in
                                    // pendingRunnable and the opt-in preference is reset to 0, so
                                    // the request happens at most once per opt-in. When the
                                    // permission is already held, the preference stays at 1 and
                                    // every later avatar load shares again. Users who are not
                                    // logged in get no share.
                                    if (!facebookSDKWrapper
                                            .hasPermission("publish_actions")) {
                                        facebookSDKWrapper
                                                .requestPublishPermission("publish_actions");
                                        pendingRunnable = shareAvatarChangeOnFacebookRunnable;
                                        CommonApplication.getInstance().saveInt(
                                                getString(R.string.facebook_share_avatar_change), 0);

                                    } else {
                                        executor.submit(shareAvatarChangeOnFacebookRunnable);
                                    }
                                }

                            }

                        } else {
                           // No bitmap in the response only raises a toast; the image view keeps
                           // its previous picture.
                           CommonApplication.getInstance().showToast(getString(R.string.error), true);

                        }

                    }
                }
            });
        }
    }

    /**
     * Asks the server to send the VIP e-mail to the given address.
     */
    class SendVipEmailRunnable implements Runnable {

        /**
         * amount is used only for the confirmation text and is not sent with the request.
         */
        private String email;
        private long amount;

        public SendVipEmailRunnable(String email, long amount) {
            this.email = email;
            this.amount = amount;
        }

        @Override
        public void run() {
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);
            VipSendUserEmailRequest vipRequest = new VipSendUserEmailRequest(
                    CommonApplication.getInstance().mainResponse.access_code, email);
            Pair pair = vipRequest.call();
            if (pair.first != null
                    && GeneralResponseCode.valueOf(((GeneralResponse) pair.first).code) == GeneralResponseCode.SUCCESS) {
                Logger.info("MainMenuActivity", "VipSendUserEmailRequest SUCCESS");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressBarRunnable.run();
                        if (messageDialog != null) {
                            // "%1" is replaced with the formatted amount, where the coupon bodies
                            // use "$1".
                            messageDialog.showTitleAndContent(
                                    getString(R.string.vip_popup_msgdialog_title),
                                    getString(R.string.vip_popup_msgdialog_content).replace("%1",
                                            NumberFormatter.formatAmount(amount)));
                        }
                    }
                });

            } else {
                runOnUiThread(hideProgressBarRunnable);
                // When no response arrived, the logged code is null.
                Logger.error("MainMenuActivity",
                        "VipSendUserEmailRequest FAIL with error: "
                                + (pair.first == null ? null
                                        : GeneralResponseCode.valueOf(((GeneralResponse) pair.first).code)));
                CommonApplication.getInstance().showToast(getString(R.string.vip_popup_error), false);
            }
        }
    }

    /**
     * Publish on Facebook's feed.
     */
    public class PublishOnFacebookRunnable implements Runnable {

        private final long firstId;

        private final long secondId;

        public PublishOnFacebookRunnable(long firstId, long secondId) {
            this.firstId = firstId;
            this.secondId = secondId;
        }

        @Override
        public void run() {
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);

            // The Facebook token is read at call time, so it is whatever the session holds when
            // this runs. Both ids are passed through unchanged.
            final Pair response = PublishOnFacebookRequest.createFacebookPostOnMyWallRequest(
                    CommonApplication.getInstance().mainResponse.access_code,
                    facebookSDKWrapper.getToken(), firstId, secondId).call();

            // The dialogs run only when a response object came back. A null first still means a
            // network error, and any other failure code only hides the progress bar.
            if (response != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (response.first != null
                                    && GeneralResponseCode.valueOf(((GeneralResponse) response.first).code) == GeneralResponseCode.SUCCESS) {

                                hideProgressBarRunnable.run();
                                CommonApplication.getInstance().showToast(getString(R.string.published),
                                        false);
                            } else {
                                hideProgressBarRunnable.run();

                                if (response.first == null) {
                                    showNetworkErrorDialogRunnable.run();
                                } else {
                                    switch (GeneralResponseCode.valueOf(((GeneralResponse) response.first).code)) {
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

    /**
     * Performs a friendship or favorite action on a user and then updates the profile dialog with
     * the returned statistics.
     */
    class FriendshipActionTask implements Runnable {
        private final GetGeneralUserProfileStatisticsAllRequest.RequestType requestType;
        private final ProfileDialog listener;
        private final long userId;

        public FriendshipActionTask(long userId, GetGeneralUserProfileStatisticsAllRequest.RequestType requestType, ProfileDialog listener) {
            this.userId = userId;
            this.requestType = requestType;
            this.listener = listener;
        }

        public void run() {
            // Each task posts the progress bar to the UI thread first and hides it on every path
            // once the request returns.
            MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.showProgressBarRunnable);
            // call() blocks until the server answers, so this task must run off the UI thread, for
            // example on the activity's executor.
            final Pair result = new GetGeneralUserProfileStatisticsAllRequest(CommonApplication.getInstance().mainResponse.access_code, this.requestType, this.userId).call();
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The request finished on a background thread, so the activity may already be
                    // closing; no dialog or toast is touched then.
                    if (!MainMenuActivity.this.isFinishing()) {
                        // result.first is itself a Pair of the profile response and a String that
                        // is passed on with it. A null at either level, or any code other than
                        // SUCCESS, counts as failure.
                        if (result.first == null || ((Pair) result.first).first == null || GeneralUserProfileResponse.GeneralUserProfileResponseCode.valueOf(((GeneralUserProfileResponse) ((Pair) result.first).first).code) != GeneralUserProfileResponse.GeneralUserProfileResponseCode.SUCCESS) {
                            MainMenuActivity.this.hideProgressBarRunnable.run();
                            // On failure only the progress bar is hidden; no response code
                            // currently produces a message.
                            if (result.first != null && ((Pair) result.first).first != null) {
                                switch (GeneralUserProfileResponse.GeneralUserProfileResponseCode.valueOf(((GeneralUserProfileResponse) ((Pair) result.first).first).code)) {
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        // The progress bar is hidden before the friend-limit toasts appear.
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        // The action itself succeeded even when a friend limit is reported, so the
                        // dialog is still updated below.
                        if (((GeneralUserProfileResponse) ((Pair) result.first).first).friendship_status == FriendshipStatus.RECEIVER_TOO_MANY_FRIENDS) {
                            CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.message_max_friends_reached_receiver), true);
                        } else if (((GeneralUserProfileResponse) ((Pair) result.first).first).friendship_status == FriendshipStatus.SENDER_TOO_MANY_FRIENDS) {
                            CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.message_max_friends_reached_sender), true);
                        }
                        // Taken together with the first else-if below, showWithStatistics runs for
                        // every request type except REMOVE_FRIEND, which leaves the profile dialog
                        // untouched and, in the last else-if, reloads the social dialog's friends
                        // tab when it is showing. For REMOVE_FAVORITE and REMOVE_FRIEND,
                        // socialDialog is read, so it must already be set.
                        if (FriendshipActionTask.this.requestType != GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FRIEND && (FriendshipActionTask.this.requestType != GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FAVORITE || MainMenuActivity.this.socialDialog.getTab() != SocialDialog.TABS.FAVORITES)) {
                            FriendshipActionTask.this.listener.showWithStatistics((GeneralUserProfileResponse) ((Pair) result.first).first, (String) ((Pair) result.first).second);
                        } else if (FriendshipActionTask.this.requestType == GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FAVORITE && MainMenuActivity.this.socialDialog.getTab() == SocialDialog.TABS.FAVORITES) {
                            FriendshipActionTask.this.listener.showWithStatistics((GeneralUserProfileResponse) ((Pair) result.first).first, (String) ((Pair) result.first).second);
                        } else if (MainMenuActivity.this.socialDialog.isShowing() && MainMenuActivity.this.socialDialog.getTab() == SocialDialog.TABS.FRIENDS) {
                            MainMenuActivity.this.executor.submit(MainMenuActivity.this.getFriendsAndRequests);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads another user's profile and statistics, then that user's avatar, and hands both to the
     * profile dialog.
     */
    class ProfileAvatarLoader implements Runnable {
        private final ProfileDialog listener;
        private final long userId;

        public ProfileAvatarLoader(long userId, ProfileDialog listener) {
            this.userId = userId;
            this.listener = listener;
        }

        public void run() {
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MainMenuActivity.this.showProgressBarRunnable.run();
                }
            });
            // DO_NOTHING fetches the profile and statistics without performing a friendship
            // action.
            final Pair result = new GetGeneralUserProfileStatisticsAllRequest(CommonApplication.getInstance().mainResponse.access_code, GetGeneralUserProfileStatisticsAllRequest.RequestType.DO_NOTHING, this.userId).call();
            // On failure the listener is never called; only the progress bar is hidden.
            if (result.first == null || ((Pair) result.first).first == null || GeneralUserProfileResponse.GeneralUserProfileResponseCode.valueOf(((GeneralUserProfileResponse) ((Pair) result.first).first).code) != GeneralUserProfileResponse.GeneralUserProfileResponseCode.SUCCESS) {
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!MainMenuActivity.this.isFinishing()) {
                            MainMenuActivity.this.hideProgressBarRunnable.run();
                        }
                    }
                });
                return;
            }
            // Personalized avatars are requested at the screen density. All other avatar types are
            // requested at a fixed pixel size from the dimension resource.
            if (AvatarType.fromId(((GeneralUserProfileResponse) ((Pair) result.first).first).generalUserLightResponse.avatar_type_int) == AvatarType.ABZORBA_PERSONALIZED_AVATAR) {
                final Pair avatarResult = new GetPersonalizedAvatarImageRequest(this.userId, CommonApplication.getInstance().displayMetrics.densityDpi).call();
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!MainMenuActivity.this.isFinishing()) {
                            MainMenuActivity.this.hideProgressBarRunnable.run();
                            // The avatar result is not checked, so avatarResult.first is passed on
                            // as it is, possibly null.
                            ProfileAvatarLoader.this.listener.showWithAvatar((GeneralUserProfileResponse) ((Pair) result.first).first, (Bitmap) avatarResult.first, (String) ((Pair) result.first).second);
                        }
                    }
                });
                return;
            }
            final Pair avatarResult2 = new GetGeneralUserProfileImageRequest(this.userId, MainMenuActivity.this.getResources().getDimensionPixelSize(R.dimen.avatar_in_in_game_player_dialog_dimension)).call();
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!MainMenuActivity.this.isFinishing()) {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        ProfileAvatarLoader.this.listener.showWithAvatar((GeneralUserProfileResponse) ((Pair) result.first).first, (Bitmap) avatarResult2.first, (String) ((Pair) result.first).second);
                    }
                }
            });
        }
    }

    /**
     * Loads the signed-in user's own profile and avatar for the profile dialog.
     */
    class CurrentUserProfileAvatarLoader implements Runnable {
        private final ProfileDialog listener;

        public CurrentUserProfileAvatarLoader(ProfileDialog listener) {
            this.listener = listener;
        }

        public void run() {
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MainMenuActivity.this.showProgressBarRunnable.run();
                }
            });
            // Same flow as ProfileAvatarLoader, but for the signed-in user's own general_uid.
            final Pair result = new GetGeneralUserProfileStatisticsAllRequest(CommonApplication.getInstance().mainResponse.access_code, GetGeneralUserProfileStatisticsAllRequest.RequestType.DO_NOTHING, CommonApplication.getInstance().mainResponse.general_uid).call();
            if (result.first == null || ((Pair) result.first).first == null || GeneralUserProfileResponse.GeneralUserProfileResponseCode.valueOf(((GeneralUserProfileResponse) ((Pair) result.first).first).code) != GeneralUserProfileResponse.GeneralUserProfileResponseCode.SUCCESS) {
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!MainMenuActivity.this.isFinishing()) {
                            MainMenuActivity.this.hideProgressBarRunnable.run();
                        }
                    }
                });
                return;
            }
            if (AvatarType.fromId(((GeneralUserProfileResponse) ((Pair) result.first).first).generalUserLightResponse.avatar_type_int) == AvatarType.ABZORBA_PERSONALIZED_AVATAR) {
                final Pair avatarResult = new GetPersonalizedAvatarImageRequest(CommonApplication.getInstance().mainResponse.general_uid, CommonApplication.getInstance().getDisplayMetrics().densityDpi).call();
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!MainMenuActivity.this.isFinishing()) {
                            MainMenuActivity.this.hideProgressBarRunnable.run();
                            CurrentUserProfileAvatarLoader.this.listener.showWithAvatar((GeneralUserProfileResponse) ((Pair) result.first).first, (Bitmap) avatarResult.first, (String) ((Pair) result.first).second);
                        }
                    }
                });
                return;
            }
            final Pair avatarResult2 = new GetGeneralUserProfileImageRequest(CommonApplication.getInstance().mainResponse.general_uid, MainMenuActivity.this.getResources().getDimensionPixelSize(R.dimen.avatar_in_in_game_player_dialog_dimension)).call();
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!MainMenuActivity.this.isFinishing()) {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        CurrentUserProfileAvatarLoader.this.listener.showWithAvatar((GeneralUserProfileResponse) ((Pair) result.first).first, (Bitmap) avatarResult2.first, (String) ((Pair) result.first).second);
                    }
                }
            });
        }
    }

    class CouponRedeemer implements Runnable {
        private final String couponCode;

        public CouponRedeemer(String couponCode) {
            this.couponCode = couponCode;
        }

        public void run() {
            // Registers this task, with its coupon code, as the activity's retryRunnable before
            // the request is made.
            MainMenuActivity.this.retryRunnable = this;
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MainMenuActivity.this.showProgressBarRunnable.run();
                }
            });
            final Pair result = new CouponRedemptionRequest(CommonApplication.getInstance().mainResponse.access_code, this.couponCode).call();
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (MainMenuActivity.this.isFinishing()) {
                        return;
                    }
                    // A null result means no response arrived and opens the network error dialog.
                    // Known failure codes map to specific toasts, and any other code only hides
                    // the progress bar.
                    if (result.first == null || CouponRedemptionResponse.CouponRedemptionResponseCode.valueOf(((CouponRedemptionResponse) result.first).code) != CouponRedemptionResponse.CouponRedemptionResponseCode.SUCCESS) {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        if (result.first == null) {
                            MainMenuActivity.this.showNetworkErrorDialogRunnable.run();
                            return;
                        }
                        switch (CouponRedemptionResponse.CouponRedemptionResponseCode.valueOf(((CouponRedemptionResponse) result.first).code)) {
                            case MISSING_FIELDS:
                            case GENERAL_USER_NOT_FOUND:
                            case EMAIL_DOESNT_EXIST:
                            case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
                            case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
                            case UNRECOGNIZED:
                                CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.an_error_has_occured_please_try_again_later), true);
                                return;
                            case USED_PROMO_CODE:
                                CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.couponErrorUsed), true);
                                return;
                            case INVALID_PROMO_CODE:
                                CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.couponErrorInvalid), true);
                                return;
                            case EXPIRED_PROMO_CODE:
                                CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.couponErrorExpired), true);
                                return;
                            default:
                                return;
                        }
                    }
                    // The reward text starts empty and each nonzero amount adds a leading space,
                    // so it reads on from the success text. With wonChips 500 and wonDiamonds 0,
                    // the toast is couponSuccessMsg followed by " 500 " and couponChips. With both
                    // at zero, only couponSuccessMsg is shown.
                    String message = "";
                    if (((CouponRedemptionResponse) result.first).wonChips > 0) {
                        message = message + " " + ((CouponRedemptionResponse) result.first).wonChips + " " + MainMenuActivity.this.getString(R.string.couponChips);
                    }
                    if (((CouponRedemptionResponse) result.first).wonDiamonds > 0) {
                        message = message + " " + ((CouponRedemptionResponse) result.first).wonDiamonds + " " + MainMenuActivity.this.getString(R.string.couponDiamonds);
                    }
                    CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.couponSuccessMsg) + message, true);
                    // On success the progress bar is hidden after the toast. On failure it is
                    // hidden before any message.
                    MainMenuActivity.this.hideProgressBarRunnable.run();
                }
            });
        }
    }

    /**
     * Codes 0 to 28 mirror the Tango SDK result codes, and -1 is the catch-all that fromValue
     * falls back to.
     */
    public enum TangoErrorCode {
        TANGO_SDK_SUCCESS(0),
        TANGO_SDK_MESSAGE_SEND_PROGRESS(1),
        TANGO_SDK_NO_SESSION(2),
        TANGO_SDK_INVALID_APP_ID(3),
        TANGO_SDK_INVALID_SECRET(4),
        TANGO_SDK_SRV_ERROR(5),
        TANGO_SDK_SRV_INVALID_JSON(6),
        TANGO_SDK_SRV_NO_TOKEN(7),
        TANGO_SDK_SRV_NO_CALLBACK_SCHEME(8),
        TANGO_SDK_USER_DENIAL(9),
        TANGO_SDK_WRONG_STATE(10),
        TANGO_SDK_INVALID_TOKEN_FORMAT(11),
        TANGO_SDK_SRV_CANT_CONNECT(12),
        TANGO_SDK_TANGO_APP_NOT_INSTALLED(13),
        TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT(14),
        TANGO_SDK_CANT_SEND_REQUEST_TO_TANGO(15),
        TANGO_SDK_TANGO_AUTH_TIMEOUT(16),
        TANGO_SDK_TANGO_DEVICE_NOT_VALIDATED(17),
        TANGO_SDK_ADDRESS_BOOK_NOT_READY(18),
        TANGO_SDK_MESSAGE_SEND_CANCELLED(19),
        TANGO_SDK_INVALID_ARGUMENTS(20),
        TANGO_SDK_SHUTTING_DOWN(21),
        TANGO_SDK_INTERNAL_ERROR(22),
        TANGO_SDK_SYNC_TIMEOUT(23),
        TANGO_SDK_WRAPPER_INVALID_JSON(24),
        TANGO_SDK_ADDRESS_BOOK_ACCESS_DENIED(25),
        TANGO_SDK_ADDRESS_BOOK_SAVE_DENIED(26),
        TAGNO_SDK_ADDRESS_BOOK_TIMEOUT(27),
        TANGO_SDK_ADDRESS_BOOK_BUSY(28),
        TANGO_SDK_UNHANDLED_ERROR(-1);
        
        private final int errorCode;

        private TangoErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Linear scan over values(), returning the first constant whose code matches, so codes
         * must stay unique. It never returns null: fromValue(13) gives
         * TANGO_SDK_TANGO_APP_NOT_INSTALLED, while fromValue(99) or any other unlisted code gives
         * TANGO_SDK_UNHANDLED_ERROR.
         */
        public static TangoErrorCode fromValue(int errorCode) {
            for (TangoErrorCode temp : values()) {
                if (errorCode == temp.getErrorCode()) {
                    return temp;
                }
            }
            return TANGO_SDK_UNHANDLED_ERROR;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * Sends a private message to receiverId in the background and then refreshes the inbox or
     * shows a toast.
     */
    class PrivateMessageSender implements Runnable {
        private final String message;
        private final long receiverId;

        public PrivateMessageSender(long receiverId, String message) {
            this.receiverId = receiverId;
            this.message = message;
        }

        public void run() {
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MainMenuActivity.this.showProgressBarRunnable.run();
                }
            });
            final Pair result = new SendPrivateMessageRequest(this.receiverId, this.message, CommonApplication.getInstance().mainResponse.access_code).call();
            MainMenuActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (MainMenuActivity.this.isFinishing()) {
                        return;
                    }
                    // A null result gives a generic error toast, while a non-SUCCESS code only
                    // hides the progress bar.
                    if (result.first == null || PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(((PrivateMessageThreadResponse) result.first).code) != PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        if (result.first == null) {
                            CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.error), false);
                            return;
                        }
                        switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(((PrivateMessageThreadResponse) result.first).code)) {
                            default:
                                return;
                        }
                    } else if (MainMenuActivity.this.socialDialog == null || !MainMenuActivity.this.socialDialog.isShowing() || MainMenuActivity.this.socialDialog.getTab() != SocialDialog.TABS.INBOX) {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.private_message_has_been_sent_successfully), false);
                    } else {
                        MainMenuActivity.this.hideProgressBarRunnable.run();
                        // Reloads the thread currently selected in the dialog, which is assumed to
                        // be the one the message went to.
                        MainMenuActivity.this.executor.submit(new GetThreadTask(MainMenuActivity.this.socialDialog.getSelectedThreadId()));
                    }
                }
            });
        }
    }

    public static class TangoFriend {
        private final String accountId;
        private final boolean appInstalled;
        /**
         * checked is set through setChecked. The invitation sender reads the public selected field
         * instead.
         */
        private boolean checked;
        public boolean selected;
        private final String firstName;
        private final String lastName;
        private final String profilePhotoUrl;
        private final String[] supportedPlatforms;

        /**
         * optString gives an empty string and optBoolean gives false for missing keys.
         * supportedPlatforms has length 0 when the array is absent, so it is never null and the
         * loop never reads the missing array.
         */
        public TangoFriend(JSONObject jsonObject) {
            this.firstName = jsonObject.optString("FirstName");
            this.lastName = jsonObject.optString("LastName");
            this.accountId = jsonObject.optString("AccountId");
            this.appInstalled = jsonObject.optBoolean("AppInstalled");
            this.profilePhotoUrl = jsonObject.optString("ProfilePhotoUrl");
            JSONArray jArrayPlatforms = jsonObject.optJSONArray("SupportedPlatforms");
            this.supportedPlatforms = new String[(jArrayPlatforms == null ? 0 : jArrayPlatforms.length())];
            for (int i = 0; i < this.supportedPlatforms.length; i++) {
                this.supportedPlatforms[i] = jArrayPlatforms.optString(i);
            }
        }

        public String getFirstName() {
            return this.firstName;
        }

        public String getLastName() {
            return this.lastName;
        }

        public String[] getSupportedPlatforms() {
            return this.supportedPlatforms;
        }

        public String getAccountId() {
            return this.accountId;
        }

        public boolean isAppInstalled() {
            return this.appInstalled;
        }

        public String getProfilePhotoUrl() {
            return this.profilePhotoUrl;
        }

        public boolean getChecked() {
            return this.checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public enum TangoMessageType {
        INVITATION,
        GIFT,
        CHALLENGE
    }

    /**
     * Loads Tango friends without the app installed and opens the invite dialog for them.
     * invitationType is sent to the server along with the invitations.
     */
    class TangoInviteTask implements Runnable {
        private int invitationType;

        // Shows the invite dialog for the given friends on the UI thread
        class InviteDialogLauncher implements Runnable {
            final List<TangoFriend> friends;

            // Reacts to the invite dialog: sends the invitations or refreshes the profile
            class InviteDialogListener implements MainMenuListener {
                private final TangoInviteFriendsDialog dialog;

                // Sends Tango invitations to the selected friends in the background
                class InvitationSender implements Runnable {
                    final List<TangoFriend> selectedFriends;

                    /**
                     * Posted to the UI thread because the sender runs on a background thread.
                     */
                    class TangoUnavailableToast implements Runnable {
                        TangoUnavailableToast() {
                        }

                        public void run() {
                            CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.tango_service_unavailable), false);
                        }
                    }

                    InvitationSender(List<TangoFriend> list) {
                        this.selectedFriends = list;
                    }

                    public void run() {
                        // Registers this sender, with its friend list, as the activity's
                        // retryRunnable.
                        MainMenuActivity.this.retryRunnable = this;
                        MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.showProgressBarRunnable);
                        // Only friends whose selected flag is set are invited; the checked flag is
                        // not read here. If none are selected, an empty list is still passed on.
                        List<String> accountIds = new ArrayList();
                        for (TangoFriend tangoFriend : this.selectedFriends) {
                            if (tangoFriend.selected) {
                                accountIds.add(tangoFriend.accountId);
                            }
                        }
                        try {
                            // The server request is made only when sendTangoMessage returns true.
                            // A false return shows the network error dialog, and
                            // TangoServiceUnavailableException shows a toast instead.
                            if (MainMenuActivity.this.sendTangoMessage(accountIds, TangoMessageType.INVITATION)) {
                                Pair response = new SendTangoInvitationsRequest(CommonApplication.getInstance().mainResponse.access_code, accountIds, TangoInviteTask.this.invitationType).call();
                                if (response.first == null || GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) response.first).code) != GeneralResponse.GeneralResponseCode.SUCCESS) {
                                    // Both runnables are posted in order to the UI thread, so the
                                    // progress bar is gone before the error dialog appears.
                                    MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.hideProgressBarRunnable);
                                    MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.showNetworkErrorDialogRunnable);
                                    return;
                                }
                                MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.hideProgressBarRunnable);
                                MainMenuActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.success), false);
                                    }
                                });
                                return;
                            }
                            MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.hideProgressBarRunnable);
                            MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.showNetworkErrorDialogRunnable);
                        } catch (TangoServiceUnavailableException e) {
                            MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.hideProgressBarRunnable);
                            MainMenuActivity.this.runOnUiThread(new TangoUnavailableToast());
                        }
                    }
                }

                InviteDialogListener(TangoInviteFriendsDialog dialog) {
                    this.dialog = dialog;
                }

                public void onMenuItemsLoaded(List<TangoFriend> selectedFriends) {
                    // The dialog is dismissed before the invitations are sent in the background.
                    this.dialog.dismiss();
                    MainMenuActivity.this.executor.submit(new InvitationSender(selectedFriends));
                }

                public void onMenuRefresh() {
                    // Refreshing reruns the shared profile details task.
                    MainMenuActivity.this.executor.submit(MainMenuActivity.this.getProfileDetailsRunnable);
                }
            }

            InviteDialogLauncher(List<TangoFriend> list) {
                this.friends = list;
            }

            public void run() {
                // An empty list means no friend is left to invite, so a toast replaces the dialog.
                if (this.friends.isEmpty()) {
                    CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.all_your_tango_friends_received_an_invite), false);
                    return;
                }
                TangoInviteFriendsDialog dialog = new TangoInviteFriendsDialog(MainMenuActivity.this, MainMenuActivity.this.tangoInviteFriendsCache);
                dialog.addDialogListener(new InviteDialogListener(dialog));
                dialog.show();
                dialog.setList(this.friends);
            }
        }

        public TangoInviteTask(int invitationType) {
            this.invitationType = invitationType;
        }

        public void run() {
            MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.showProgressBarRunnable);
            try {
                List<TangoFriend> friends = MainMenuActivity.this.getTangoFriendsThatDoNotHaveTheAppInstalled();
                // The progress bar is hidden before the dialog launcher is posted, and posted
                // runnables run in that order. A null list shows nothing further.
                MainMenuActivity.this.runOnUiThread(MainMenuActivity.this.hideProgressBarRunnable);
                if (friends != null) {
                    MainMenuActivity.this.runOnUiThread(new InviteDialogLauncher(friends));
                }
            } catch (TangoServiceUnavailableException e) {
                // The service being unavailable is reported with a toast; the progress bar was
                // shown and is not hidden on this path.
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        CommonApplication.getInstance().showToast(MainMenuActivity.this.getString(R.string.tango_service_unavailable), false);
                    }
                });
            }
        }
    }
}

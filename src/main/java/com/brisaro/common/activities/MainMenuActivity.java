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
import unnamed.OnlineFriendsAdapter;
import unnamed.AnimationGroup;
import unnamed.InvitationsHistoryDialog;
import unnamed.RewardsDialog;
import unnamed.GeneralMessageDialog;
import unnamed.RedeemCouponDialog;
import unnamed.ReportUserDialog;
import unnamed.UpdateDialog;
import unnamed.TangoLoginPromptDialog;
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
    private TangoLoginPromptDialog tangoLoginPromptDialog;
    // animator
    private Animator2 animator;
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
    private ToggleButton onlineFriendsButton;
    private LinearLayout onlineFriendsLinearLayout;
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
    protected OnlineFriendsAdapter onlineFriendsAdapter;
    protected boolean killApp;
    private boolean closeActivity;
    public Runnable showNetworkErrorDialogRunnable;
    private VideoRewardView videoRewardView;
    private MyTextView balanceBalloonUpdateTV;
    private AnimationGroup balanceBalloonShowTVAnimSet;
    /**
     * Package-private with no initializer, so it reads false until something sets it.
     */
    boolean isFirstTimeCreated;
    CompoundButton.OnCheckedChangeListener onlineFriendsCheckedChangeListener;
    long hourly_bonus_next_time;
    boolean isTimeToGetBonus;
    GameEventListener leaderboardsDialogListener;
    // Runnables
    private Runnable inviteFriendsRunnable;
    private Runnable likeFacebookPageRunnable;
    private Runnable getFacebookPublishStoriesRunnable;
    private Runnable shareOnFacebookRunnable;
    private Runnable shareAvatarChangeOnFacebookRunnable;
    private Runnable getOnlineFriends;
    private Runnable exitGameRunnable;
    private Runnable goToLoginActivityRunnable;
    private Runnable luckySlotLoad;
    private Runnable getScratches;
    // Hourly Bonus
    private Runnable claimHourlyBonusRunnable;
    // Facebook's Get Friends and Requests Button
    private Runnable getFriendsAndRequests;
    // the runnable that executes when we want to get the profile details for Facebook
    public Runnable getProfileDetailsRunnable;
    public SocialGiftsListener socialGiftsDialogListener;
    private Runnable getFavorites;
    GiftActionListener socialDialogListener;
    /**
     * This final field has no initializer here, so every constructor must assign it exactly once.
     * The class will not compile otherwise.
     */
    private final Runnable waitForResourcesToLoad;
    FacebookTokenListener facebookSDKWrapperListener;
    OfferBtnViewWrapListener offerBtnViewWrapListener;
    private boolean videoRewardTest;
    private long videoRewardintervalTime;
    private long videoRewardLastUpd;
    Runnable videoReward_Checker_Runnable;
    Runnable videoReward_Expire_Runnable;
    VideoRewardView.RewardListener videoRewardViewListener;
    /**
     * This final field must also be set exactly once in every constructor. After that it can never
     * change for the life of the activity.
     */
    private final long ONLINE_FRIENDS_DURATION;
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

}

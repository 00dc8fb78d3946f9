package com.brisaro.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameId;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.views.MyTextView;

import com.brisaro.tango.slots.R;
import unnamed.DisplayUtils;
import unnamed.DrawUtils;
import unnamed.ConfirmListener;
import unnamed.DialogButtonListener;
import unnamed.FacebookSession;
import unnamed.FacebookTokenListener;
import unnamed.GameEventListener;
import unnamed.GiftActionListener;
import unnamed.InvitationsHistoryDialog;
import unnamed.ItemSelectionListener;
import unnamed.OnlineFriendClickListener;
import unnamed.OnlineFriendsAdapter;
import unnamed.PlatformInitializer;
import unnamed.PlatformModule;
import unnamed.RedeemCouponDialog;
import unnamed.ReportUserDialog;
import unnamed.RewardsDialog;
import unnamed.SocialGiftsListener;
import unnamed.SymbolBlinkAnimator;
import unnamed.UpdateDialog;
import unnamed.YesNoDialog;
import unnamed.GeneralMessageDialog;

public class MainMenuActivity extends BaseActivity {

    private RelativeLayout mainlayout;
    public ImageView mainMenuAvatarImageView;
    public MyTextView mainMenuPlayerNameTextView;
    private MyTextView balanceBalloonUpdateTV;
    private MyTextView mainMenuChipsWalletTextView;
    private MyTextView mainMenuDiamondsWalletTextView;
    public ImageView mainMenuProgressProgressBar;
    public ImageView mainMenuhourlyBonusProgressBar;
    private MyTextView mainMenuLevelValueTextView;
    private MyTextView mainMenuHourlyBonusTextViewClaim;
    private MyTextView mainMenuHourlyBonusTimeLeft;
    private MyTextView mainMenuSocialRequestNumTextView;
    private ImageView mainMenuHourlyGiftBonus;
    private FrameLayout mainMenuVideoRewardPanel;
    private MyTextView mainMenuPopUpBalloon;

    private MyTextView leaderboardsPointsTxt;

    private Button settingsButton;

    private FrameLayout giftsButton;

    private ImageButton socialButton;
    private ToggleButton onlineFriendsButton;

    private Button mainMenuFBConnectButton;
    public LinearLayout mainMenuScrollableMenuHorizontalLinearLayout;
    protected LinearLayout mainMenuSecondRowLinearLayout;
    private FrameLayout mainMenuScratchLayout;
    private FrameLayout luckyWheelButtonLayout;
    private FrameLayout mainMenuGet;
    private LinearLayout onlineFriendsLinearLayout;
    private RelativeLayout leaderboardsButton;
    private MyTextView mainMenuScratchTextView;
    public LayoutInflater inflater;
    private Animation shake;
    private Button mainMenuTangoButton;
    private View mainMenuCrossAdButton;
    private Button mainMenuCrossAdButtonCloseButton;
    private RelativeLayout socialContainer;

    private RelativeLayout mainMenuUserInfoPanel;
    private RelativeLayout mainMenuHourlyBonusPanel;

    public WrapperForTheAnimation wrapperForChipsDiamondsLevelTxtAnimation;

    private MyTextView giftsIndicator;

    private SocialGiftsDialog socialGiftsDialog;
    private InvitationsHistoryDialog acceptedInvitationsHistoryDialog;
    private GeneralMessageDialog leaveApplicationDialog;
    private GeneralMessageDialog specialLeaveApplicationDialog;
    protected GeneralMessageDialog notEnoughChipsDialog;
    private YesNoDialog tangoLoginPromptDialog;
    private GeneralMessageDialog yourSessionAsGuestIsOver;

    private UpdateDialog updateApplicationDialog;

    private RewardsDialog earnedChipsFromFriendsDialog;
    private RedeemCouponDialog redeemCouponDialog;
    private ReportUserDialog reportUserDialog;

    private boolean alreadyShownOptionalUpdate;
    protected OnlineFriendsAdapter onlineFriendsAdapter;

    private boolean closeActivity;
    private Animation popupBalloonAnimation;
    private ImageView megaBonusButton;
    private SymbolBlinkAnimator starPanel;
    private SocialDialog socialDialog;
    private LeaderboardsDialog leaderboardsDialog;

    private boolean isFirstTimeToFetchProfileUserDetails;
    private FacebookSession facebookSDKWrapper;
    private Intent settingsIntent;
    private LruCache<Long, Bitmap> leaderboardCache;
    private LruCache<Long, Bitmap> onlineFriendsCache;
    private LruCache<Long, Bitmap> sendInvitesCache;
    private LruCache<Long, Bitmap> sendReceiveGiftsCache;
    private LruCache<Long, Bitmap> tangoInviteFriendsCache;
    CompoundButton.OnCheckedChangeListener onlineFriendsCheckedChangeListener;
    GameEventListener leaderboardsDialogListener;
    private Runnable exitGameRunnable;
    private Runnable goToLoginActivityRunnable;
    private Runnable luckySlotLoad;
    private Runnable getScratches;
    public SocialGiftsListener socialGiftsDialogListener;
    GiftActionListener socialDialogListener;
    FacebookTokenListener facebookSDKWrapperListener;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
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
                executor.submit(new SendGiftsToFriendsTask(key, senderOfTheGiftId));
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

        // The Tango button shares the generic main menu button layout; only its background
        // selector makes it distinct.
        mainMenuTangoButton = (Button) inflater.inflate(R.layout.main_menu_button_layout, null);
        mainMenuTangoButton.setBackgroundResource(R.drawable.tango_button_selector);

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

}

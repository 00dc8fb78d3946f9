/*
 * Shows a full-screen dialog with one user's profile: name, avatar, chips, diamonds, level with an
 * animated progress bar, a row of released-game icons, and buttons for friendship, favorites,
 * messaging, muting, reporting and avatar or name editing. Callers hand a profile and a JSON
 * payload to showWithAvatar or showWithStatistics, which parse the statistics, store the profile
 * and show the dialog. On first show, onCreate finds the views, wires the click handlers and calls
 * refreshViews, which maps the stored state onto visibility and drawables. Most clicks fan out to
 * the registered FriendListener set without changing local state, so callers report results back
 * through setMuteState or another show call.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.StatisticsResponse;
import com.brisaro.common.platform.responses.enumerations.AvatarType;
import com.brisaro.common.platform.responses.enumerations.FavoriteStatus;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.StatisticsCommonView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds all profile state in fields that refreshViews reads, so those fields must be set before
 * each refresh.
 */
public class ProfileDialog extends Dialog {

    /**
     * A HashSet, so adding the same listener twice registers it once, and notifications reach
     * listeners in no fixed order.
     */
    private Set<FriendListener> listeners = new HashSet<FriendListener>();
    private GeneralUserProfileResponse userProfileResponse;
    /**
     * Cleared by setProfile; while it is null, getUserId falls back to the id inside the profile.
     */
    private Long overrideUserId;
    private LinearLayout statisticsLayout;
    /**
     * Null when the payload had no parseable statistics, which makes refreshViews show the "not
     * available" texts and skip the progress animation.
     */
    private StatisticsResponse statistics;
    private Context context;
    private Button reportUserButton;
    private LinearLayout editAvatarButtonsLayout;
    private ImageView topRightRibbon;
    private StatisticsCommonView statisticsView;
    private Button selectAvatarButton;
    private Button buildAvatarButton;
    private Button useFacebookButton;
    private Button useTangoButton;
    private Button editNameButton;
    private Button editAvatarButton;
    private ViewAnimator contentAnimator;
    private ImageView avatarImageView;
    private ImageView fullSizeAvatarImageView;
    private ImageView fullSizeAvatarShadowView;
    private MyTextView diamondsTextView;
    private MyTextView levelTextView;
    private MyTextView chipsTextView;
    private MyTextView customerIdTextView;
    private ImageView progressBarImage;
    /**
     * Treated as 0 for not muted and any other value as muted; it is seeded from the profile's
     * blocked field and changed only through setProfile or setMuteState.
     */
    private int muteState;
    public Button addRemoveFriendButton;
    public Button addRemoveFavoriteButton;
    private Button sendMessageButton;
    private Button muteUserButton;
    /**
     * One entry per released app in the main response, in the same order, so index i here matches
     * index i of releasedAppsResponse in refreshViews and the click wiring.
     */
    GameIconView[] gameIcons;

    /**
     * Set only by showWithAvatar, so showWithStatistics keeps whatever bitmap an earlier call
     * left, or null.
     */
    private Bitmap avatarBitmap;


    private MyTextView nameTextView;
    /**
     * Becomes true at the end of onCreate; the show methods use it to know whether views exist and
     * need an explicit refresh.
     */
    private boolean contentReady;
    private LinearLayout diamondsLayout;

    public ProfileDialog(Context context) {
        // The full-screen theme is fixed here; the window animation is applied later in onCreate
        // once the window attributes exist.
        super(context, R.style.FullScreenDialogTheme);
        this.context = context;
        contentReady = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.user_profile_dialog_layout);

        reportUserButton = (Button) findViewById(R.id.userProfileReportUserButton);
        nameTextView = (MyTextView) findViewById(R.id.userProfileNameTextView);
        statisticsLayout = (LinearLayout) findViewById(R.id.userStatistics);
        editAvatarButtonsLayout = (LinearLayout) findViewById(R.id.userProfileEditAvatarButtonsLayout);
        editNameButton = (Button) findViewById(R.id.userProfileEditNameButton);
        topRightRibbon = (ImageView) findViewById(R.id.imgTopRightRibbon);

        try {
            // Builds the statistics view by reflection from the first public constructor of the
            // configured class, passing a context and a null second argument. If that fails, the
            // stack trace is printed and statisticsView stays null, which every later use checks.
            statisticsView = (StatisticsCommonView) CommonApplication.getInstance().fifthPlatformClass.getConstructors()[0].newInstance(getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((Button) findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buildAvatarButton = (Button) findViewById(R.id.userProfileBuildYourAvatarButton);
        selectAvatarButton = (Button) findViewById(R.id.userProfileSelectAvatarButton);
        useFacebookButton = (Button) findViewById(R.id.userProfileUseFacebookButton);
        useTangoButton = (Button) findViewById(R.id.userProfileUseTangoButton);

        editAvatarButton = (Button) findViewById(R.id.userProfileEditAvatarButton);

        contentAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        avatarImageView = (ImageView) findViewById(R.id.userProfileAvatarImageView);
        fullSizeAvatarImageView = (ImageView) findViewById(R.id.userProfileAvatarFullSizeImageView);
        fullSizeAvatarShadowView = (ImageView) findViewById(R.id.userProfileAvatarFullSizeImageViewShadow);
        chipsTextView = (MyTextView) findViewById(R.id.userProfileChipsTextView);
        diamondsTextView = (MyTextView) findViewById(R.id.userProfileDiamondsTextView);
        diamondsLayout = (LinearLayout) findViewById(R.id.userProfileDiamondsLayout);
        levelTextView = (MyTextView) findViewById(R.id.userProfileLevelValueTextView);
        customerIdTextView = (MyTextView) findViewById(R.id.userProfileCustomerIDtext);

        progressBarImage = (ImageView) findViewById(R.id.userDialogProgressBar);
        // Starts the bar empty so the first progress animation runs from level 0 up to the loaded
        // value.
        progressBarImage.getDrawable().setLevel(0);

        addRemoveFriendButton = (Button) findViewById(R.id.userProfileAddRemoveFriendButton);
        addRemoveFavoriteButton = (Button) findViewById(R.id.userProfileAddRemoveFavoriteButton);
        sendMessageButton = (Button) findViewById(R.id.userProfileSendMessageButton);
        muteUserButton = (Button) findViewById(R.id.userProfileMuteUserButton);

        LinearLayout gameIconsLayout = (LinearLayout) findViewById(R.id.userProfileGameIconsLV);

        // Sized from the released-app list at creation time; icons are not rebuilt if that list
        // changes later.
        gameIcons = new GameIconView[com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.size()];

        for (int i = 0; i < com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); ++i) {
            // Each icon keeps its released game id, which later picks its installed or greyed
            // drawable.
            gameIcons[i] = new GameIconView(com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i).released_game_id, new ImageView(context));
            gameIconsLayout.addView(gameIcons[i].getIconView());
        }

        progressBarImage.getDrawable().setLevel(0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Adds the statistics view as an extra centred child of the animator only when reflective
        // creation worked.
        if (statisticsView != null) {
            contentAnimator.addView(statisticsView, params);
        }

        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyReportUser();
            }
        });

        editAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the edit-avatar choices and swaps the button between its edit and cancel
                // looks; refreshViews always resets this to hidden with the edit look.
                if (editAvatarButtonsLayout.getVisibility() == View.VISIBLE) {
                    editAvatarButtonsLayout.setVisibility(View.INVISIBLE);
                    editAvatarButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_edit_avatar_selector));
                } else {
                    editAvatarButtonsLayout.setVisibility(View.VISIBLE);
                    editAvatarButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_edit_avatar_cancel_selector));
                }
            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the text-input dialog, prefilled with the current display name, and
                // forwards the saved text as the new name.
                final EmailInputDialog emailDialog = new EmailInputDialog(context);

                emailDialog.addListener(new EmailInputListener() {
                    @Override
                    public void onTextSaved(String email) {
                        if (emailDialog != null) {
                            // The input dialog is closed before listeners are told, so they run
                            // with it already dismissed.
                            emailDialog.dismiss();
                            notifyNameChanged(email);
                        }
                    }
                });

                emailDialog.showWithText(context.getString(R.string.edit_name_title), nameTextView.getText().toString());

            }
        });

        buildAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBuildAvatar();
            }
        });
        selectAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelectAvatar();
            }
        });
        useFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyUseFacebook();
            }
        });
        useTangoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest user only sees a prompting toast; every other user type is forwarded to
                // listeners.
                if (UserType.fromId(com.brisaro.common.CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_GUEST) {
                    com.brisaro.common.CommonApplication.getInstance().showToast(com.brisaro.common.CommonApplication.getInstance().getString(R.string.tango_suggest_user_to_login_as_tango), false);
                } else {
                    notifyUseTango();
                }
            }
        });

        if (com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse != null) {
            for (int i = 0; i < gameIcons.length; ++i) {
                // Captured per iteration as a final local so each icon's click opens its own app's
                // URL.
                final String url = com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i).url;
                gameIcons[i].getIconView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Game links open only for the five listed sub ids; in any other build the
                        // icons accept clicks but do nothing.
                        if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID
                                || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC
                                || Constants.GAME_SUB_ID == GameSubId.TANGO
                                || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO
                                || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON) {

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            try {
                                // If no activity can handle the URL, the ActivityNotFoundException
                                // is swallowed and the click has no visible effect.
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException anfe) {
                            }
                        }
                    }
                });
            }
        }

        addRemoveFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friends, directory friends and a pending request all take the removal path;
                // NO_FRIENDS takes the add path; any other status does nothing.
                if (userProfileResponse.friendship_status == FriendshipStatus.FRIENDS || userProfileResponse.friendship_status == FriendshipStatus.FACEBOOK_FRIENDS
                        || userProfileResponse.friendship_status == FriendshipStatus.FRIEND_REQUEST_PEDDING) {
                    notifyRemoveFriend();
                } else if (userProfileResponse.friendship_status == FriendshipStatus.NO_FRIENDS) {
                    notifyAddFriend();
                }
            }
        });

        addRemoveFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than FAVORITE, including NOT_COMPUTED, takes the add path.
                if (userProfileResponse.favorite_status == FavoriteStatus.FAVORITE) {
                    notifyRemoveFavorite();
                } else {
                    notifyAddFavorite();
                }
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySendMessage();
            }
        });

        muteUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite state, 0 becomes 1 and anything else becomes 0, without
                // storing it; the button keeps its old look until a caller passes the result to
                // setMuteState.
                notifyMuteChanged(muteState == 0 ? 1 : 0);
            }
        });

        // Runs before contentReady is set, so a show method that triggered this onCreate does not
        // refresh twice.
        refreshViews();
        contentReady = true;
    }

    /**
     * Does not redraw; callers go through a show method, which refreshes after storing the
     * profile.
     */
    public void setProfile(GeneralUserProfileResponse profile) {
        this.overrideUserId = null;
        this.userProfileResponse = profile;
        this.muteState = profile.blocked;
    }

    public long getUserId() {
        // The id comes from the profile whenever no override is set, so a profile must have been
        // set before this is called.
        return overrideUserId == null ? userProfileResponse.generalUserLightResponse.id : overrideUserId;
    }

    public boolean isOwnProfile() {
        // Compares with the signed-in user's general_uid from the main response; refreshViews
        // calls this several times, so the result holds only while that id stays the same.
        return getUserId() == com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid;
    }

    public void addListener(FriendListener listener) {
        listeners.add(listener);
    }

    public void showWithAvatar(GeneralUserProfileResponse profile, Bitmap bitmap, String content) {
        // Reads the statistics from the top-level "statisticsResponse" member and deserialises it
        // with Gson into the configured statistics class; content must be a JSON object or parsing
        // throws before the profile is stored.
        JsonObject response = com.brisaro.common.CommonApplication.jsonParser.parse(content).getAsJsonObject();
        JsonElement json = response.get("statisticsResponse");
        statistics = (StatisticsResponse) com.brisaro.common.CommonApplication.gson.fromJson(json, com.brisaro.common.CommonApplication.sixthPlatformClass);

        setProfile(profile);
        avatarBitmap = bitmap;
        // On a first show, Dialog.show runs onCreate, which refreshes by itself; on later shows
        // the views already exist, so refreshViews is called explicitly after show.
        if (contentReady) {
            show();
            refreshViews();
        } else {
            show();
        }
    }

    public void showWithStatistics(GeneralUserProfileResponse profile, String content) {
        JsonObject response = com.brisaro.common.CommonApplication.jsonParser.parse(content).getAsJsonObject();
        JsonElement json = response.get("statisticsResponse");
        // Same parsing as showWithAvatar; the only difference is that the avatar bitmap is left
        // untouched.
        statistics = (StatisticsResponse) com.brisaro.common.CommonApplication.gson.fromJson(json, com.brisaro.common.CommonApplication.sixthPlatformClass);

        setProfile(profile);
        if (contentReady) {
            show();
            refreshViews();
        } else {
            show();
        }
    }

    /**
     * Stores the state and redraws at once, which refreshes the mute button look and the message
     * and favorite buttons that depend on it.
     */
    public void setMuteState(int muteState) {
        this.muteState = muteState;
        refreshViews();
    }

    protected void refreshViews() {

        boolean statisticsMissing = statistics == null;

        // Each refresh closes the edit-avatar choices, whatever the toggle left open.
        editAvatarButtonsLayout.setVisibility(View.INVISIBLE);
        editAvatarButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_edit_avatar_selector));

        if (isOwnProfile()) {
            muteUserButton.setVisibility(View.GONE);
        } else {
            muteUserButton.setVisibility(View.VISIBLE);
        }

        // 0 shows the mute look; any other value shows the unmute look.
        if (muteState == 0) {
            muteUserButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_mute_selector));
        } else {
            muteUserButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_unmute_selector));
        }

        PackageManager pm = context.getPackageManager();
        int installedAppsCount = 0;
        int totalAppsCount = 0;
        // For the user's own profile, install state is read from this device's package manager;
        // for others it comes from the flag strings in their profile.
        if (isOwnProfile()) {
            customerIdTextView.setVisibility(View.VISIBLE);

            customerIdTextView.setText(getContext().getString(R.string.id) + " " + String.valueOf(com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid));

            if (com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse != null) {
                for (int i = 0; i < com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); ++i) {

                    ++totalAppsCount;
                    // A RuntimeException from the package lookup is logged to Crashlytics and the
                    // loop goes on with the next app, leaving that icon's image unchanged.
                    try {
                        if (com.brisaro.common.CommonApplication.getInstance().isPackageInstalled(com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i).released_game_package, pm)) {
                            ++installedAppsCount;
                        }
                        gameIcons[i].setInstalled(com.brisaro.common.CommonApplication.getInstance().isPackageInstalled(com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i).released_game_package, pm));
                    } catch (RuntimeException e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        } else {
            // Relies on releasedAppsResponse being non-null here, unlike the own-profile branch,
            // which checks it.
            for (int i = 0; i < com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); ++i) {

                // the flag strings hold one character per game, game ids start at 1
                int gameId = com.brisaro.common.CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i).released_game_id - 1;
                // Only games marked released for that user get an icon update; an icon for a game
                // marked otherwise keeps its previous image. Each flag string must have at least
                // as many characters as the highest released game id, for example id 9 needs index
                // 8.
                if (userProfileResponse.generalUserLightResponse.games_released_flags.charAt(gameId) == '1') {
                    ++totalAppsCount;

                    if (userProfileResponse.generalUserLightResponse.games_flags.charAt(gameId) == '1') {
                        ++installedAppsCount;
                    }

                    gameIcons[i].setInstalled(userProfileResponse.generalUserLightResponse.games_flags.charAt(gameId) == '1');
                }
            }

            customerIdTextView.setVisibility(View.GONE);
        }

        if (statisticsView != null) {
            // Without statistics, the statistics view keeps whatever it showed before.
            if (!statisticsMissing) {
                statisticsView.setStatistics(statistics);
            }
        }

        topRightRibbon.setVisibility(View.GONE);

        nameTextView.setText(UserNameFormatter.getDisplayName(userProfileResponse.generalUserLightResponse));

        // canEditProfile returns true in this class, so for the own profile the edit-avatar button
        // is invisible but keeps its space and the edit-name button is gone; the first branch
        // applies only when canEditProfile returns false.
        if (isOwnProfile() && !canEditProfile()) {
            nameTextView.setVisibility(View.VISIBLE);
            editAvatarButton.setVisibility(View.VISIBLE);
            editNameButton.setVisibility(View.VISIBLE);
        } else if (isOwnProfile() && canEditProfile()) {
            nameTextView.setVisibility(View.VISIBLE);
            editAvatarButton.setVisibility(View.INVISIBLE);
            editNameButton.setVisibility(View.GONE);
        } else {
            nameTextView.setVisibility(View.VISIBLE);

            editAvatarButton.setVisibility(View.INVISIBLE);
            editNameButton.setVisibility(View.GONE);
        }

        // Runs after the ownership block, so for this sub id the name button stays hidden even on
        // the own profile.
        if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
            editNameButton.setVisibility(View.GONE);
        }

        // A personalised avatar goes into the full-size view with its shadow; every other avatar
        // type goes into the small view with the shadow removed. Both paths show avatarBitmap,
        // which may be null.
        if (AvatarType.fromId(userProfileResponse.generalUserLightResponse.avatar_type_int) == AvatarType.ABZORBA_PERSONALIZED_AVATAR) {
            avatarImageView.setVisibility(View.INVISIBLE);
            fullSizeAvatarImageView.setVisibility(View.VISIBLE);
            fullSizeAvatarImageView.setImageBitmap(avatarBitmap);
            fullSizeAvatarShadowView.setVisibility(View.VISIBLE);
        } else {
            avatarImageView.setVisibility(View.VISIBLE);
            fullSizeAvatarImageView.setVisibility(View.INVISIBLE);
            avatarImageView.setImageBitmap(avatarBitmap);
            fullSizeAvatarShadowView.setVisibility(View.GONE);
        }

        // Chips come from the fetched statistics, diamonds from the signed-in user's main
        // response, so diamonds are shown only on the own profile.
        chipsTextView.setText(statisticsMissing ? getContext().getText(R.string.not_available) : NumberFormatter.format(statistics.chips));
        diamondsLayout.setVisibility(isOwnProfile() ? View.VISIBLE : View.GONE);
        diamondsTextView.setText(NumberFormatter.format(com.brisaro.common.CommonApplication.getInstance().mainResponse.diamonds));
        // The level string resource must contain "%l"; for level 12 that placeholder becomes "12".
        levelTextView.setText(statisticsMissing ? getContext().getText(R.string.not_available) : getContext().getString(R.string.level_with_number).replace("%l", String.valueOf(statistics.level)));

        if (!statisticsMissing) {
            // Animates the drawable level from its current value to progress scaled to the 0 to
            // 10000 drawable level range over 1000 ms; progress 0.35 ends at 3500.
            AnimatorFactory animator = AnimatorFactory.create(progressBarImage, "imageLevel", new int[]{progressBarImage.getDrawable().getLevel(), (int) (statistics.progress * 10000)})
                    .setDuration(1000);

            AnimationGroup animationHeartGroup = new AnimationGroup();
            animationHeartGroup.add(animator);

            animationHeartGroup.start();
        }

        // Runs after the ownership block, so for most statuses it hides the edit-avatar button
        // again. FACEBOOK_FRIENDS, NOT_COMPUTED and MYSELF leave that button as the ownership
        // block set it.
        switch (userProfileResponse.friendship_status) {
            case FRIENDS:
                editAvatarButton.setVisibility(View.GONE);

                addRemoveFriendButton.setVisibility(View.VISIBLE);
                addRemoveFriendButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_remove_friend_selector));
                break;

            case FACEBOOK_FRIENDS:
                addRemoveFriendButton.setVisibility(View.GONE);
                break;

            case NO_FRIENDS:
                editAvatarButton.setVisibility(View.GONE);

                addRemoveFriendButton.setVisibility(View.VISIBLE);
                addRemoveFriendButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_add_friend_selector));

                break;
            case FACEBOOK_NOT_VALID_TOKEN:
                editAvatarButton.setVisibility(View.GONE);

                addRemoveFriendButton.setVisibility(View.GONE);
                break;

            case FRIEND_REQUEST_PEDDING:
                editAvatarButton.setVisibility(View.GONE);

                addRemoveFriendButton.setVisibility(View.VISIBLE);
                addRemoveFriendButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_button_remove_friend_selector));
                break;

            // Both cases fall through to the same hide; statuses not listed leave the friend
            // button as the previous refresh left it.
            case NOT_COMPUTED:
            case MYSELF:
                addRemoveFriendButton.setVisibility(View.GONE);
        }

        // Hidden on the own profile or while muted; otherwise a message can be sent only to
        // FRIENDS or FACEBOOK_FRIENDS.
        if (com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid == userProfileResponse.generalUserLightResponse.id || muteState == 1) {
            sendMessageButton.setVisibility(View.GONE);

        } else {
            sendMessageButton.setVisibility(userProfileResponse.friendship_status != FriendshipStatus.FRIENDS && userProfileResponse.friendship_status != FriendshipStatus.FACEBOOK_FRIENDS ? View.GONE : View.VISIBLE);
        }

        // Hidden on the own profile, while the favorite status is not computed, or while muted;
        // otherwise the drawable offers removal for a favorite and adding for anything else.
        if (com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid == userProfileResponse.generalUserLightResponse.id || userProfileResponse.favorite_status == FavoriteStatus.NOT_COMPUTED || muteState == 1) {
            addRemoveFavoriteButton.setVisibility(View.GONE);
        } else {
            addRemoveFavoriteButton.setVisibility(View.VISIBLE);
            addRemoveFavoriteButton.setBackgroundDrawable(userProfileResponse.favorite_status == FavoriteStatus.FAVORITE ? context.getResources().getDrawable(R.drawable.user_profile_button_remove_favorite_selector) : context.getResources().getDrawable(R.drawable.user_profile_button_add_favorite_selector));
        }

        // Runs after the friendship switch, so for this sub id the friend button is hidden
        // whatever the status.
        if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
            useFacebookButton.setVisibility(View.GONE);
            useTangoButton.setVisibility(View.VISIBLE);
            addRemoveFriendButton.setVisibility(View.GONE);
        } else {
            useFacebookButton.setVisibility(View.VISIBLE);
            useTangoButton.setVisibility(View.GONE);
        }

        // A user who is both friend and favorite gets the friend ribbon, the same as friends
        // alone; a favorite who is not a friend gets the favorite ribbon.
        if ((userProfileResponse.friendship_status == FriendshipStatus.FRIENDS && userProfileResponse.favorite_status == FavoriteStatus.FAVORITE)) {
            topRightRibbon.setVisibility(View.VISIBLE);
            topRightRibbon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_ribbon_friend));
        } else if (userProfileResponse.favorite_status == FavoriteStatus.FAVORITE) {
            topRightRibbon.setVisibility(View.VISIBLE);
            topRightRibbon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_ribbon_favorite));
        } else if (userProfileResponse.friendship_status == FriendshipStatus.FRIENDS) {
            topRightRibbon.setVisibility(View.VISIBLE);
            topRightRibbon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_profile_ribbon_friend));
        } else {
            topRightRibbon.setVisibility(View.GONE);
        }

        // Reporting is offered for every profile except the user's own.
        reportUserButton.setVisibility(com.brisaro.common.CommonApplication.getInstance().mainResponse.general_uid == userProfileResponse.generalUserLightResponse.id ? View.GONE : View.VISIBLE);
    }

    /**
     * Pairs a released game id with its icon view; being an inner class, each instance belongs to
     * one dialog.
     */
    class GameIconView {
        private int gameId;
        private ImageView iconView;

        public GameIconView(int gameId, ImageView imageView) {
            this.gameId = gameId;
            this.iconView = imageView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        /**
         * Only game ids 1, 2, 3, 8 and 9 have drawables; for any other id the image is left
         * unchanged in both states.
         */
        public void setInstalled(boolean isInstalled) {
            if (isInstalled) {
                switch (gameId) {
                    case 2:
                        iconView.setImageResource(R.drawable.user_profile_app_install_2);
                        break;
                    case 1:
                        iconView.setImageResource(R.drawable.user_profile_app_install_1);
                        break;
                    case 3:
                        iconView.setImageResource(R.drawable.user_profile_app_install_3);
                        break;
                    case 8:
                        iconView.setImageResource(R.drawable.user_profile_app_install_8);
                        break;
                    case 9:
                        iconView.setImageResource(R.drawable.user_profile_app_install_9);
                        break;
                }
            } else {
                switch (gameId) {
                    case 1:
                        iconView.setImageResource(R.drawable.user_profile_app_install_1d);
                        break;
                    case 2:
                        iconView.setImageResource(R.drawable.user_profile_app_install_2d);
                        break;
                    case 3:
                        iconView.setImageResource(R.drawable.user_profile_app_install_3d);
                        break;
                    case 8:
                        iconView.setImageResource(R.drawable.user_profile_app_install_8d);
                        break;
                    case 9:
                        iconView.setImageResource(R.drawable.user_profile_app_install_9d);
                        break;
                }
            }

        }
    }


    /**
     * Each notify method loops over the listener set and calls one FriendListener callback with
     * data from the current profile, so a profile must be set before any button is clicked.
     */
    private void notifyAddFriend() {
        for (FriendListener listener : listeners) {
            listener.onFriendRemoved(userProfileResponse.generalUserLightResponse.id);
        }
    }

    private void notifyRemoveFriend() {
        for (FriendListener listener : listeners) {
            listener.onFriendLightLoaded(userProfileResponse.generalUserLightResponse);
        }
    }

    private void notifyAddFavorite() {
        for (FriendListener listener : listeners) {
            listener.onFriendBlocked(userProfileResponse.generalUserLightResponse.id);
        }
    }

    private void notifyRemoveFavorite() {
        for (FriendListener listener : listeners) {
            listener.onFriendAdded(userProfileResponse.generalUserLightResponse.id);
        }
    }

    private void notifySendMessage() {
        for (FriendListener listener : listeners) {
            // Passes both the id and the same formatted display name the dialog shows in its
            // title.
            listener.onFriendNamed(userProfileResponse.generalUserLightResponse.id, UserNameFormatter.getDisplayName(userProfileResponse.generalUserLightResponse));
        }
    }

    private void notifyMuteChanged(int muteState) {
        for (FriendListener listener : listeners) {
            // Passes the requested state, not the stored one, so listeners see the new value
            // before the dialog does.
            listener.onFriendUpdated(userProfileResponse.generalUserLightResponse.id, muteState);
        }
    }

    private void notifyBuildAvatar() {
        for (FriendListener listener : listeners) {
            listener.onFriendsLoaded();
        }
    }

    private void notifySelectAvatar() {
        for (FriendListener listener : listeners) {
            listener.onFriendsEmpty();
        }
    }

    private void notifyUseFacebook() {
        for (FriendListener listener : listeners) {
            listener.onFriendsRefresh();
        }
    }

    private void notifyUseTango() {
        for (FriendListener listener : listeners) {
            listener.onFriendsError();
        }
    }

    /**
     * Carries only the text entered in the input dialog, with no user id.
     */
    private void notifyNameChanged(String name) {
        for (FriendListener listener : listeners) {
            listener.onFriendSearch(name);
        }
    }

    private void notifyReportUser() {
        for (FriendListener listener : listeners) {
            listener.onFriendUnblocked(userProfileResponse.generalUserLightResponse.id);
        }
    }

    /**
     * Returns true here; refreshViews uses it to decide which edit controls the own profile gets.
     */
    public boolean canEditProfile() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays sound 1 on every start, so each show of the dialog plays it again.
        com.brisaro.common.CommonApplication.getSoundPlayer().play(1);
    }

    @Override
    public void show() {
        // Adds nothing to Dialog.show; the first call still triggers onCreate and contentReady
        // stays false until that returns.
        super.show();

    }
}

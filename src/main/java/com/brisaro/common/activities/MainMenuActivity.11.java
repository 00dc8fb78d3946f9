package com.brisaro.common.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.util.Pair;
import android.widget.Button;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.ClaimCouponRequest;
import com.brisaro.common.platform.requests.ClaimCouponWalmartRequest;
import com.brisaro.common.platform.requests.ClaimDailyBonusRequest;
import com.brisaro.common.platform.requests.EditGeneralUserRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.requests.PublishOnFacebookRequest;
import com.brisaro.common.platform.requests.VipSendUserEmailRequest;
import com.brisaro.common.platform.responses.CouponResponse;
import com.brisaro.common.platform.responses.CouponResponse.CouponResponseCode;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GeneralResponse.GeneralResponseCode;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.receivers.ReferralReceiver;
import com.brisaro.common.views.MyTextView;
import java.util.Set;

import com.brisaro.tango.slots.R;
import unnamed.DialogButtonListener;
import unnamed.FacebookSession;
import unnamed.GeneralMessageDialog;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.ProfileDialog;

public class MainMenuActivity extends BaseActivity {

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
                            CommonApplication.getInstance().getMainMenuState(MainMenuActivity.this).getTangoAvatar()).call();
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
                            ReferralReceiver.storeWalmartCouponFlag(MainMenuActivity.this, true);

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

                                    ReferralReceiver.storeWalmartCouponFlag(MainMenuActivity.this, true);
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
                        executor.submit(hideProgressBarRunnable);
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
     * This is submitted to the executor after every successful change in this class, so balances
     * and names shown in the menu are reloaded.
     */
    public Runnable getProfileDetailsRunnable;

    public Runnable showNetworkErrorDialogRunnable;

    /**
     * This holds the Facebook share parked while publish permission is being requested.
     */
    protected Runnable pendingRunnable;

    public ImageView mainMenuAvatarImageView;

    /******************************************/
    /* Facebook API WRAPPER */
    /******************************************/
    private FacebookSession facebookSDKWrapper;

    private Runnable shareAvatarChangeOnFacebookRunnable;

}

package com.brisaro.common.activities;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.TangoInviteFriendsDialog;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.requests.CouponRedemptionRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileStatisticsAllRequest;
import com.brisaro.common.platform.requests.GetPersonalizedAvatarImageRequest;
import com.brisaro.common.platform.requests.SendPrivateMessageRequest;
import com.brisaro.common.platform.requests.SendTangoInvitationsRequest;
import com.brisaro.common.platform.responses.CouponRedemptionResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.platform.responses.enumerations.AvatarType;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brisaro.tango.slots.R;
import unnamed.ProfileDialog;
import unnamed.MainMenuListener;

public class MainMenuActivity extends BaseActivity {
    public Runnable getProfileDetailsRunnable;
    /**
     * Shared bitmap cache keyed by user id, handed to every invite-friends dialog this activity
     * opens.
     */
    private LruCache<Long, Bitmap> tangoInviteFriendsCache;
    private SocialDialog socialDialog;
    public Runnable showNetworkErrorDialogRunnable;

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
                        // Taken together with the else-if below, showWithStatistics runs for every
                        // request type except REMOVE_FRIEND, which leaves the profile dialog
                        // untouched. For REMOVE_FAVORITE, socialDialog.getTab() is evaluated, so
                        // socialDialog must already be set when that request type is used.
                        if (FriendshipActionTask.this.requestType != GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FRIEND && (FriendshipActionTask.this.requestType != GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FAVORITE || MainMenuActivity.this.socialDialog.getTab() != SocialDialog.TABS.FAVORITES)) {
                            FriendshipActionTask.this.listener.showWithStatistics((GeneralUserProfileResponse) ((Pair) result.first).first, (String) ((Pair) result.first).second);
                        } else if (FriendshipActionTask.this.requestType == GetGeneralUserProfileStatisticsAllRequest.RequestType.REMOVE_FAVORITE && MainMenuActivity.this.socialDialog.getTab() == SocialDialog.TABS.FAVORITES) {
                            FriendshipActionTask.this.listener.showWithStatistics((GeneralUserProfileResponse) ((Pair) result.first).first, (String) ((Pair) result.first).second);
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

    public enum BonusType {
        DAILY,
        HOURLY,
        MEGA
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

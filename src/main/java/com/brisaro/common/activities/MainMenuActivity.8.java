package com.brisaro.common.activities;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.ClaimPopUpRequest;
import com.brisaro.common.platform.requests.ClaimSecretBonusRequest;
import com.brisaro.common.platform.requests.GetHallOfFameRequest;
import com.brisaro.common.platform.requests.RetrievePopUpRequest;
import com.brisaro.common.platform.requests.SendGiftsToFriendsGeneric;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.PopupItemResponse;
import com.brisaro.common.platform.responses.RankingResponse;
import com.brisaro.common.platform.responses.enumerations.PopupItemCategory;
import com.brisaro.common.platform.responses.enumerations.PopupItemType;
import com.brisaro.common.views.TutorialView;
import com.brisaro.common.views.VideoRewardView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.brisaro.tango.slots.R;
import unnamed.FacebookFriendsAdapter;
import unnamed.SocialGiftsAdapter2;
import unnamed.OfferBtnViewWrapListener;
import unnamed.FacebookSession;
import unnamed.Logger;
import unnamed.DrawUtils;
import unnamed.MainMenuOfferController;

/**
 * Main menu screen. Network requests run on the executor, and every view change is posted back
 * with runOnUiThread. Most request tasks store themselves in retryRunnable so that a retry
 * resubmits the same work.
 */
public class MainMenuActivity extends BaseActivity {

    private SocialGiftsDialog socialGiftsDialog;
    private LeaderboardsDialog leaderboardsDialog;
    private FacebookSession facebookSDKWrapper;
    private RelativeLayout mainlayout;
    private RelativeLayout mainMenuUserInfoPanel;
    private FrameLayout mainMenuVideoRewardPanel;
    private MainMenuOfferController offerBtnViewWrap;

    public Runnable showNetworkErrorDialogRunnable;

    public Runnable getProfileDetailsRunnable;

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

// Video Reward

    Runnable videoReward_Checker_Runnable;
    Runnable videoReward_Expire_Runnable;
    private boolean videoRewardTest;
    private long videoRewardLastUpd;
    /**
     * Milliseconds. videoReward_Checker_Start compares it with the time since videoRewardLastUpd.
     */
    private long videoRewardintervalTime;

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

    VideoRewardView.RewardListener videoRewardViewListener;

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

    private VideoRewardView videoRewardView;
    OfferBtnViewWrapListener offerBtnViewWrapListener;
}

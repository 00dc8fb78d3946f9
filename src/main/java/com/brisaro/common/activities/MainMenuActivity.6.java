package com.brisaro.common.activities;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.interpolation.EaseInterpolator;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.enumerations.Popup;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;
import com.google.gson.Gson;

import com.brisaro.tango.slots.R;
import unnamed.AnimationGroup;
import unnamed.AnimatorFactory;
import unnamed.DisplayUtils;
import unnamed.Evaluators;
import unnamed.ItemListenerAdapter;
import unnamed.ListenableItem;
import unnamed.Logger;
import unnamed.NativeAdBanner;
import unnamed.NumberFormatter;
import unnamed.SeasonalResourceCache;
import unnamed.SineEaseInterpolator;

/**
 * Activity that holds the main menu of the game.
 *
 */
public class MainMenuActivity extends BaseActivity {

    private static final String TAG = "MainMenuActivity";

    private static final long SHOW_TV_ANIM_DURATION = 444;
    public ImageView mainMenuProgressProgressBar, mainMenuhourlyBonusProgressBar;
    public MyTextView mainMenuPlayerNameTextView;
    private MyTextView mainMenuLevelValueTextView, mainMenuChipsWalletTextView, balanceBalloonUpdateTV;
    private MyTextView mainMenuDiamondsWalletTextView, mainMenuSocialRequestNumTextView, leaderboardsPointsTxt;
    private MyTextView mainMenuScratchTextView;
    private Animation shake;
    private RelativeLayout mainlayout;
    private MyTextView giftsIndicator;
    private NativeAdBanner tapDaqHandler;
    private final AnimationGroup giftAnimator = new AnimationGroup();
    private ImageView megaBonusButton;
    private AnimationGroup balanceBalloonShowTVAnimSet;

    public WrapperForTheAnimation wrapperForChipsDiamondsLevelTxtAnimation;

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
                            // After the sequence ends, a balloon that is still GONE is made
                            // VISIBLE at zero alpha, so it stays invisible but takes part in
                            // layout.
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
            // and they start only when the chips animator is cancelled.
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

    @Override
    protected void handlePopup(int popupId) {
    }
}

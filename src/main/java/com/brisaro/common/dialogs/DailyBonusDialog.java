/*
 * Shows a full-screen, non-cancelable dialog with one panel per released app from the
 * application's main response, plus running chip and diamond totals. On the first six animated
 * showings, showDailyBonusDialog builds an AnimationGroup sequence: it resets every panel and
 * total, then reveals the panels one after another, counting totals up only for games found in the
 * available game ids. Later showings, and resume(), draw the same final state at once through
 * immediateRender. Two inner wrapper classes hold the values that animators drive and push every
 * change into the views. The claim button compares the current ids with a stored baseline and
 * passes both sets to the listener.
 */
package com.brisaro.common.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.ReleasedAppResponse;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AnimationGroup;
import unnamed.AnimatorFactory;
import com.brisaro.tango.slots.R;
import unnamed.Evaluators;
import unnamed.FriendSelectionListener;
import unnamed.ItemListenerAdapter;
import unnamed.ListenableItem;
import unnamed.NumberFormatter;
import unnamed.DrawUtils;
import unnamed.ViewAnimator2;
import unnamed.IntAnimator;

/**
 * Panel views and wrappers are built once in onCreate, which Dialog.show() triggers on first
 * display; gameIds and bonusAnimation are set later by showDailyBonusDialog and read by the claim
 * click, resume, pause and immediateRender.
 */
public class DailyBonusDialog extends Dialog {

    /**
     * Holds one inflated panel per entry of releasedAppsResponse, at the same index as that list
     * and as the panel wrapper array.
     */
    private LinearLayout[] dailyBonusDialogGamePanels;
    private MyTextView dailyBonusDialogChipsTextView;
    private MyTextView dailyBonusDialogDiamondsTextView;
    /**
     * Container the panels are added to, in list order.
     */
    private LinearLayout dailyBonusDialogGamePanelLV;
    private Button dailyBonusDialogClaimButton;
    /**
     * Available game ids, refreshed on each animated showing and on resume; a release whose id is
     * in this set is drawn as installed.
     */
    private Set<Integer> gameIds;
    /**
     * Gets the current and the newly seen ids when claim is pressed; while it is null, claim
     * clicks do nothing.
     */
    private FriendSelectionListener listener;
    /**
     * The last sequence started, kept so pause() can cancel it; it stays null until the first
     * animated showing.
     */
    private AnimationGroup bonusAnimation;
    
    /**
     * Length in milliseconds of each counting animation; a quarter of it, 125 ms, is both the gap
     * before a panel group and the trailing pause.
     */
    private static final long DURATION = 500;
    
    /**
     * One ACTION_VIEW intent is shared by every install button; each click replaces its data with
     * that app's url before starting it.
     */
    private Intent intent = new Intent(Intent.ACTION_VIEW);
    
    /**
     * Target for the total animators, and holder of the per-panel wrappers; created once in
     * onCreate.
     */
    private WrapperForDailyBonusDialogAnimations wrapperForDailyBonusDialogAnimations;

    /**
     * Animation target for the two totals: each setter stores the value and writes it, formatted
     * by NumberFormatter, into its text view, so an animator driving "totalChipsBonus" redraws the
     * chips total on every step.
     */
    class WrapperForDailyBonusDialogAnimations {
        private MyTextView totalChipsBonusTextView;
        private MyTextView totalDiamondsBonusTextView;
        private Long totalChipsBonus;
        private Long totalDiamondsBonus;
        /**
         * Indexed like dailyBonusDialogGamePanels and releasedAppsResponse.
         */
        private WrapperForDailyBonusDialogGamePanelAnimations[] gamePanelAnimations;

        /**
         * Only stores the values; the views change only when a setter runs.
         */
        public WrapperForDailyBonusDialogAnimations(MyTextView totalChipsBonusTextView, MyTextView totalDiamondsBonusTextView, 
                Long totalChipsBonus, Long totalDiamondsBonus, 
                WrapperForDailyBonusDialogGamePanelAnimations[] gamePanelAnimations) {
            this.totalChipsBonusTextView = totalChipsBonusTextView;
            this.totalDiamondsBonusTextView = totalDiamondsBonusTextView;
            this.totalChipsBonus = totalChipsBonus;
            this.totalDiamondsBonus = totalDiamondsBonus;
            this.gamePanelAnimations = gamePanelAnimations;
        }
        
        public void setTotalChipsBonus(Long totalChipsBonus) {
            this.totalChipsBonus = totalChipsBonus;
            totalChipsBonusTextView.setText(NumberFormatter.format(totalChipsBonus));
        }
        
        public Long getTotalChipsBonus() {
            return totalChipsBonus;
        }
        
        public void setTotalDiamondsBonus(Long totalDiamondsBonus) {
            this.totalDiamondsBonus = totalDiamondsBonus;
            totalDiamondsBonusTextView.setText(NumberFormatter.format(totalDiamondsBonus));
        }
        
        public Long getTotalDiamondsBonus() {
            return totalDiamondsBonus;
        }
        
        public void setGamePanelAnimations(WrapperForDailyBonusDialogGamePanelAnimations[] gamePanelAnimations) {
            this.gamePanelAnimations = gamePanelAnimations;
        }
        
        public WrapperForDailyBonusDialogGamePanelAnimations[] getGamePanelAnimations() {
            return gamePanelAnimations;
        }
    }
    
    /**
     * Animation target for one panel: each setter stores its value and applies it to this panel's
     * views, so zero-duration animators can switch visibility, icon and installed styling at a
     * chosen point in the sequence.
     */
    class WrapperForDailyBonusDialogGamePanelAnimations {
        private LinearLayout linearLayout;
        private Button dailyBonusDialogInstallationStatusButton;
        private ImageView dailyBonusDialogGameImageView;
        private MyTextView chipsBonusTextView;
        private MyTextView diamondsBonusTextView;
        /**
         * The two line views are shown only while the panel is marked not installed.
         */
        private final View chipsLineView;
        private final View diamondsLineView;

        private Long chipsBonus;
        private Long diamondsBonus;
        private Boolean visible;
        /**
         * first is the released game id; second picks the drawable set, the plain icons when true
         * and the ones ending in "d" when false.
         */
        private Pair<Integer,Boolean> gameImage;
        private Boolean installed;

        public WrapperForDailyBonusDialogGamePanelAnimations(LinearLayout linearLayout, Button dailyBonusDialogInstallationStatusButton,
                ImageView dailyBonusDialogGameImageView, MyTextView chipsBonusTextView, MyTextView diamondsBonusTextView,
                View chipsLineView, View diamondsLineView, 
                Long chipsBonus, Long diamondsBonus, Boolean visible, Pair<Integer, Boolean> gameImage, Boolean installed) {
            this.linearLayout = linearLayout;
            this.dailyBonusDialogInstallationStatusButton = dailyBonusDialogInstallationStatusButton;
            this.dailyBonusDialogGameImageView = dailyBonusDialogGameImageView;
            this.chipsBonusTextView = chipsBonusTextView;
            this.diamondsBonusTextView = diamondsBonusTextView;
            this.chipsLineView = chipsLineView;
            this.diamondsLineView = diamondsLineView;
            this.chipsBonus = chipsBonus;
            this.diamondsBonus = diamondsBonus;
            this.visible = visible;
            this.gameImage = gameImage;
            this.installed = installed;
        }
        
        public void setChipsBonus(Long chipsBonus) {
            this.chipsBonus = chipsBonus;
            chipsBonusTextView.setText(NumberFormatter.format(chipsBonus));
        }
        
        public Long getChipsBonus() {
            return chipsBonus;
        }
        
        public void setDiamondsBonus(Long diamondsBonus) {
            this.diamondsBonus = diamondsBonus;
            diamondsBonusTextView.setText(NumberFormatter.format(diamondsBonus));
        }
        
        public Long getDiamondsBonus() {
            return diamondsBonus;
        }
        
        /**
         * Uses INVISIBLE rather than GONE, so hidden panels keep their space and the list does not
         * shift as panels appear one by one.
         */
        public void setVisible(Boolean visible) {
            this.visible = visible;
            linearLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        
        public Boolean getVisible() {
            return visible;
        }
        
        /**
         * Only ids 1, 2, 3, 8 and 9 have drawables; any other id leaves the previous image in
         * place. For example, (2, false) shows daily_bonus_game_icon_2d.
         */
        public void setGameImage(Pair<Integer, Boolean> gameImage) {
            this.gameImage = gameImage;
            if (gameImage.second) {
                switch (gameImage.first) {
                    case 1:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_1);
                        break;
                    case 2:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_2);
                        break;
                    case 3:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_3);
                        break;
                    case 8:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_8);
                        break;
                    case 9:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_9);
                        break;
                    default:
                        break;
                }
            } else {
                switch (gameImage.first) {
                    case 1:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_1d);
                        break;
                    case 2:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_2d);
                        break;
                    case 3:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_3d);
                        break;
                    case 8:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_8d);
                        break;
                    case 9:
                        dailyBonusDialogGameImageView.setImageResource(R.drawable.daily_bonus_game_icon_9d);
                        break;
                    default:
                        break;
                }
            }
        }
        
        public Pair<Integer, Boolean> getGameImage() {
            return gameImage;
        }
        
        /**
         * Installed hides both lines, hides the status button and uses the installed text colour.
         * Not installed shows the lines, uses the other colour and shows the button only for the
         * five sub ids below.
         */
        public void setInstalled(Boolean installed) {
            this.installed = installed;
            chipsLineView.setVisibility(installed ? View.GONE : View.VISIBLE);
            diamondsLineView.setVisibility(installed ? View.GONE : View.VISIBLE);
            // For every other build sub id the status button stays invisible, whatever the
            // installed state.
            if ((Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID)
                    || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC)
                    || (Constants.GAME_SUB_ID == GameSubId.TANGO)
                    || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON)
                    || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)) {
                dailyBonusDialogInstallationStatusButton.setVisibility(installed ? View.INVISIBLE : View.VISIBLE);
            } else {
                dailyBonusDialogInstallationStatusButton.setVisibility(View.INVISIBLE);
            }
            // getContext() here is the enclosing dialog's, because this inner class is not static.
            chipsBonusTextView.setTextColor(getContext().getResources().getColor(installed
                    ? R.color.daily_bonus_installed_game_text : R.color.daily_bonus_not_installed_game_text));
            diamondsBonusTextView.setTextColor(getContext().getResources().getColor(installed
                    ? R.color.daily_bonus_installed_game_text : R.color.daily_bonus_not_installed_game_text));            
        }
        
        public Boolean getInstalled() {
            return installed;
        }
    }

    
    /**
     * Kept to obtain the LayoutInflater in onCreate.
     */
    private Context context;   

    /**
     * FullScreenDialogTheme is applied through the Dialog constructor.
     */
    public DailyBonusDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside touches cannot dismiss the dialog. requestWindowFeature has to come
        // before setContentView, which Android enforces by throwing.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        setContentView(R.layout.daily_bonus_dialog_layout);

        // Scale the dialog up on large and extra large screens
        int xml = getContext().getResources().getConfiguration().screenLayout;
        // Masking keeps only the screen size bits; sizes other than large and xlarge get factor
        // 1.0, so only large (1.5x) and xlarge (2x) screens are scaled up.
        xml &= Configuration.SCREENLAYOUT_SIZE_MASK;
        float factor;
        switch (xml) {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            factor = 1.5f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            factor = 2.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        default:
            factor = 1.0f;
        }

        // Zero-duration animators apply the scale at once; the view is a FrameLayout despite the
        // variable name.
        FrameLayout relativeLayout = (FrameLayout)findViewById(R.id.dailyBonusDialogRelativeLayout);
        ViewAnimator2.ofFloat(relativeLayout, "scaleX", factor).setDuration(0).start();
        ViewAnimator2.ofFloat(relativeLayout, "scaleY", factor).setDuration(0).start();

        dailyBonusDialogChipsTextView = (MyTextView)findViewById(R.id.dailyBonusDialogChipsTextView);
        dailyBonusDialogDiamondsTextView = (MyTextView)findViewById(R.id.dailyBonusDialogDiamondsTextView);
        dailyBonusDialogClaimButton = (Button)findViewById(R.id.dailyBonusDialogClaimButton);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dailyBonusDialogGamePanelLV = (LinearLayout)findViewById(R.id.dailyBonusDialogGamePanelLV);
        // Sized from the current releasedAppsResponse count; every later loop uses the same count,
        // so panel, wrapper and list indexes line up.
        dailyBonusDialogGamePanels = new LinearLayout[CommonApplication.getInstance().mainResponse.releasedAppsResponse.size()];
        for (int idx = 0; idx < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); idx ++) {
            // Panels are inflated with attachToRoot false and then added explicitly; if the
            // container had no parent, no panel would be made and that slot would stay null.
            if (dailyBonusDialogGamePanelLV.getParent() != null) {
                dailyBonusDialogGamePanels[idx]
                        = (LinearLayout)li.inflate(R.layout.daily_bonus_dialog_game_panel_layout, dailyBonusDialogGamePanelLV, false);
                dailyBonusDialogGamePanelLV.addView(dailyBonusDialogGamePanels[idx]);
            }
        }

        // Each wrapper starts at zero bonuses, hidden, with no image and not installed, but only
        // in its fields; the views keep their layout defaults until a setter runs.
        WrapperForDailyBonusDialogGamePanelAnimations[] wrapperForDailyBonusDialogGamePanelAnimations
                = new WrapperForDailyBonusDialogGamePanelAnimations[CommonApplication.getInstance().mainResponse.releasedAppsResponse.size()];
        for (int idx = 0; idx < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); idx ++) {
            wrapperForDailyBonusDialogGamePanelAnimations[idx] = new WrapperForDailyBonusDialogGamePanelAnimations(
                    dailyBonusDialogGamePanels[idx],
                    (Button)dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogInstallationStatusButton),
                    (ImageView)dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogGameImageView),
                    (MyTextView)dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogGameChipsTextView),
                    (MyTextView)dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogGameDiamondsTextView),
                    dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogGameChipsLine),
                    dailyBonusDialogGamePanels[idx].findViewById(R.id.dailyBonusDialogGameDiamondsLine),
                    0L,
                    0L,
                    false,
                    null,
                    false
                    );
        }
        wrapperForDailyBonusDialogAnimations = new WrapperForDailyBonusDialogAnimations(
                dailyBonusDialogChipsTextView, dailyBonusDialogDiamondsTextView, 
                0L, 0L, wrapperForDailyBonusDialogGamePanelAnimations
        );

        // Claim handler: builds the set of ids not present in the stored baseline and reports it
        // with the full current set.
        dailyBonusDialogClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendSelectionListener theListener = listener;
                if (theListener != null) {

                    // The stored value is a comma-joined list of ids written by
                    // showDailyBonusDialog; when the key is missing, the join of an empty set is
                    // used instead.
                    String previousGameIdsString = CommonApplication.getInstance().getAppPreferences().getString(
                            CommonApplication.getInstance().getString(R.string.daily_bonus_game_ids_previous_preference_key),
                            DrawUtils.joinStrings(new HashSet<String>(), ","));
                    Set<Integer> previousGameIds = new HashSet<Integer>();
                    // Empty pieces left by splitting are skipped, so Integer.valueOf only receives
                    // actual id text.
                    for (String previousGameId : previousGameIdsString.split(",")) {
                        if (!previousGameId.equals("")) {
                            previousGameIds.add(Integer.valueOf(previousGameId));
                        }
                    }
                    // newGameIds is gameIds minus the baseline. For example, a stored "1,2" with
                    // gameIds {1,2,3} gives newGameIds {3}, and the listener receives ({1,2,3},
                    // {3}).
                    Set<Integer> newGameIds = new HashSet<Integer>();
                    for (Integer gameId : gameIds) {
                        if (!previousGameIds.contains(gameId)) {
                            newGameIds.add(gameId);
                        }
                    }

                    if (gameIds != null) {
                        theListener.onSelectionChanged(gameIds, newGameIds);
                    }

                }
            }
        });

    }

    public void setListener(FriendSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Three paths. If the dialog is already showing, it only refreshes. If the stored count is
     * above 5, it shows and draws the final state at once. Otherwise it increments the count,
     * shows and animates. Stored counts 0 to 5 animate and save 1 to 6, so the seventh call and
     * every later one skip the animation.
     */
    public void showDailyBonusDialog() {
        int timesShown = CommonApplication.getInstance().getAppPreferences().getInt(
                CommonApplication.getInstance().getString(R.string.daily_bonus_shown_times_preference_key), 0);
        if (isShowing()) {
            resume();
        } else if (timesShown > 5) {
            show();
            resume();
        } else {
            // The count is saved before the dialog is shown, so a showing that is interrupted
            // still counts.
            CommonApplication.getInstance().saveInt(CommonApplication.getInstance().getString(
                    R.string.daily_bonus_shown_times_preference_key), timesShown + 1);
            show();
            // This snapshot drives both which panels animate as installed and what the claim
            // handler compares.
            gameIds = CommonApplication.getInstance().getAvailableGameIds();
            Set<String> strings = new HashSet<String>();
            for (Integer gameId : gameIds) {
                strings.add(String.valueOf(gameId));
            }
            // The baseline is written only when the key is absent; later showings never overwrite
            // it here, so claim compares against the ids from the first showing that stored it.
            String previousGameIds = CommonApplication.getInstance().getAppPreferences().getString(
                    CommonApplication.getInstance().getString(R.string.daily_bonus_game_ids_previous_preference_key), null);
            if (previousGameIds == null) {
                CommonApplication.getInstance().saveString(CommonApplication.getInstance().getString(
                        R.string.daily_bonus_game_ids_previous_preference_key), DrawUtils.joinStrings(strings, ","));
            }
            // resetStep puts every panel and total back to a blank state first, so repeated
            // showings do not start from the previous values.
            final AnimationGroup resetStep = new AnimationGroup();
            AnimationGroup hidePanels = new AnimationGroup();

            final ListenableItem[] gamePanelVisibilityAnimations
                    = new ListenableItem[CommonApplication.getInstance().mainResponse.releasedAppsResponse.size()];
            for (int idx = 0; idx < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); idx ++) {
                // Each animator sets "visible" to false in zero time; the property names passed to
                // AnimatorFactory.ofObject match the wrapper setters, such as setVisible.
                gamePanelVisibilityAnimations[idx] = AnimatorFactory.ofObject(
                        wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "visible",
                        Evaluators.booleanEvaluator, false
                            )
                        .setDuration(0);
            }

            // The zero-length hides run one after another inside hidePanels, which runs alongside
            // both total resets.
            hidePanels.playSequentially(gamePanelVisibilityAnimations);


            final ListenableItem resetChipsTotal = AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations,
                    "totalChipsBonus", Evaluators.interpolatingLongEvaluator, 0L).setDuration(0);
            final ListenableItem resetDiamondsTotal = AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations,
                    "totalDiamondsBonus", Evaluators.interpolatingLongEvaluator, 0L).setDuration(0);

            resetStep.playTogether(
                    hidePanels,
                    resetChipsTotal,
                    resetDiamondsTotal
                    );
            resetStep.addListener(new ItemListenerAdapter() {
                @Override
                public void onEnd(ListenableItem item) {
                    // Disabled as the reset step starts. The end of the whole sequence, or
                    // resume() after pause() cancelled it, enables it again.
                    dailyBonusDialogClaimButton.setEnabled(false);

                    // Runs when resetStep ends, which is straight away, since all of its parts
                    // take zero time.
                    CommonApplication.getSoundPlayer().play(4);
                }
            });
            resetStep.setDuration(0);

            // Gets one group per released app, in list order, whether or not it is installed.
            List<ListenableItem> steps = new ArrayList<ListenableItem>();
            // Running sums: each installed group counts the totals from the running sum up to that
            // sum plus the app's bonus. For apps with 100 and 50 chips, both installed, the first
            // counts 0 to 100 and the second 100 to 150, each over 500 ms.
            long totalChipsBonus = 0;
            long totalDiamondsBonus = 0;
            for (int idx = 0; idx < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); idx ++) {
                final ReleasedAppResponse releasedAppResponse
                        = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(idx);
                AnimationGroup group = new AnimationGroup();
                steps.add(group);
                if (gameIds.contains(releasedAppResponse.released_game_id)) {
                    // Only an installed app at index 0 starts right after the reset; every other
                    // group waits 125 ms.
                    if (idx != 0) {
                        group.setStartDelay(DURATION / 4);
                    }

                    // Removes any click listener from an installed panel's layout.
                    wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].linearLayout.setOnClickListener(null);

                    // The start value is passed explicitly, so counting continues from the
                    // previous installed total rather than from whatever the view currently shows.
                    AnimatorFactory totalChipsBonusAnimation = AnimatorFactory.ofObject(
                            wrapperForDailyBonusDialogAnimations, "totalChipsBonus", Evaluators.interpolatingLongEvaluator,
                            totalChipsBonus, (totalChipsBonus + releasedAppResponse.daily_bonus_chips_to_install)).setDuration(DURATION);
                    totalChipsBonusAnimation.setInterpolator(new LinearInterpolator());
                    // onEnd plays sound 6 and then sound 8 with arguments 1 and 10000; onCancel
                    // stops sound 8.
                    totalChipsBonusAnimation.addListener(new ItemListenerAdapter() {
                        @Override
                        public void onEnd(ListenableItem item) {
                            CommonApplication.getSoundPlayer().play(6);
                            // Sound 8 loops while each chips total counts. It is stopped
                            // when this animator completes and in pause().
                            CommonApplication.getSoundPlayer().play(8, 1, 10000);
                        }

                        @Override
                        public void onCancel(ListenableItem item) {
                            CommonApplication.getSoundPlayer().stopSound(8);
                        }
                    });
                    AnimatorFactory totalDiamondsBonusAnimation = AnimatorFactory.ofObject(
                            wrapperForDailyBonusDialogAnimations, "totalDiamondsBonus", Evaluators.interpolatingLongEvaluator,
                            totalDiamondsBonus, (totalDiamondsBonus + releasedAppResponse.daily_bonus_diamonds_to_install)).setDuration(DURATION);
                    totalDiamondsBonusAnimation.setInterpolator(new LinearInterpolator());

                    // The panel's own counters always start at 0 and end at this app's bonus, over
                    // the same 500 ms as the totals.
                    AnimatorFactory chipsBonusAnimation = AnimatorFactory.ofObject(
                            wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "chipsBonus",
                            Evaluators.interpolatingLongEvaluator,
                            0L, releasedAppResponse.daily_bonus_chips_to_install).setDuration(DURATION);
                    chipsBonusAnimation.setInterpolator(new LinearInterpolator());
                    AnimatorFactory diamondsBonusAnimation = AnimatorFactory.ofObject(
                            wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "diamondsBonus",
                            Evaluators.interpolatingLongEvaluator,
                            0L, releasedAppResponse.daily_bonus_diamonds_to_install).setDuration(DURATION);
                    diamondsBonusAnimation.setInterpolator(new LinearInterpolator());

                    // All parts start together: the zero-duration setters apply installed styling,
                    // the plain icon and visibility at the start of the group, while the four
                    // counters run for 500 ms.
                    group.playTogether(
                            totalChipsBonusAnimation,
                            totalDiamondsBonusAnimation,
                            chipsBonusAnimation,
                            diamondsBonusAnimation,
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "installed",
                                    Evaluators.booleanEvaluator,
                                    true
                                    )
                                    .setDuration(0),
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "gameImage",
                                    Evaluators.objectEvaluator,
                                    new Pair<Integer, Boolean>(releasedAppResponse.released_game_id, true)
                                    )
                                    .setDuration(0),
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "visible",
                                    Evaluators.booleanEvaluator,
                                    true
                                    )
                                    .setDuration(0)
                            );

                    // Totals advance only after this group is built, so the next installed group
                    // starts where this one ends; apps that are not installed never add to them.
                    totalChipsBonus += releasedAppResponse.daily_bonus_chips_to_install;
                    totalDiamondsBonus += releasedAppResponse.daily_bonus_diamonds_to_install;
                } else {
                    // Groups for apps that are not installed always wait 125 ms, even at index 0.
                    group.setStartDelay(DURATION / 4);

                    // The button opens the app's url only for the five listed sub ids; for any
                    // other sub id the click does nothing, and setInstalled keeps the button
                    // invisible.
                    wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].dailyBonusDialogInstallationStatusButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID)
                                            || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC)
                                            || (Constants.GAME_SUB_ID == GameSubId.TANGO)
                                            || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON)
                                            || (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)) {

                                        // The shared intent gets this app's url; the final local
                                        // keeps each listener bound to its own release.
                                        intent.setData(Uri.parse(releasedAppResponse.url));

                                        try {
                                            // ActivityNotFoundException is swallowed, so if no app
                                            // can handle the url, nothing happens.
                                            getContext().startActivity(intent);
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                    }
                                }
                            });

                    // Panels for games that are not installed jump straight to their bonus values
                    // (zero duration) and play sound 7 as they start.
                    final AnimatorFactory gameStatusAnimator = AnimatorFactory.ofObject(
                            wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "chipsBonus",
                            Evaluators.interpolatingLongEvaluator,
                            releasedAppResponse.daily_bonus_chips_to_install).setDuration(0);
                    // Sound 7 is tied to this single zero-duration animator, so it plays once per
                    // group that is not installed.
                    gameStatusAnimator.addListener(new ItemListenerAdapter() {
                        @Override
                        public void onEnd(ListenableItem item) {
                            CommonApplication.getSoundPlayer().play(7);
                        }
                    });
                    // These animators get only an end value, unlike the installed branch, which
                    // passes both ends for its counters.
                    group.playTogether(
                            gameStatusAnimator,
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "diamondsBonus",
                                    Evaluators.interpolatingLongEvaluator,
                                    releasedAppResponse.daily_bonus_diamonds_to_install
                                    )
                                    .setDuration(0),
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "installed",
                                    Evaluators.booleanEvaluator,
                                    false
                                    )
                                    .setDuration(0),
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "gameImage",
                                    Evaluators.objectEvaluator,
                                    new Pair<Integer, Boolean>(releasedAppResponse.released_game_id, false)
                                    )
                                    .setDuration(0),
                            AnimatorFactory.ofObject(wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx], "visible",
                                    Evaluators.booleanEvaluator,
                                    true
                                    )
                                    .setDuration(0)
                            );
                }
            }
            AnimationGroup sequence = new AnimationGroup();
            // Final order: resetStep (hide every panel, zero both totals) runs first, then one
            // group per released app in list order, then a DURATION / 4 pause, all one after
            // another.
            steps.add(0, resetStep);
            // Trailing pause after the last game panel
            steps.add(IntAnimator.ofInt(new int[]{0}).setDuration(DURATION / 4));
            // Runs the steps strictly one after another, each waiting for the previous one to
            // finish.
            sequence.playAllSequentially(steps);

            // The end of the whole sequence enables the claim button again.
            sequence.addListener(new ItemListenerAdapter() {
                @Override
                public void onCancel(ListenableItem item) {
                    dailyBonusDialogClaimButton.setEnabled(true);
                }
            });
            // Kept so pause() can cancel this sequence; a later animated showing replaces it.
            bonusAnimation = sequence;
            sequence.start();
        }
    }

    /**
     * Does nothing unless the dialog is showing. Otherwise it reloads the available game ids,
     * redraws every panel without animation and enables the claim button.
     */
    public void resume() {
        if (isShowing()) {
            // Game ids are read again, so a game installed while the dialog was paused is now
            // drawn as installed.
            gameIds = CommonApplication.getInstance().getAvailableGameIds();
            immediateRender();
            dailyBonusDialogClaimButton.setEnabled(true);
        }
    }
    
    /**
     * Cancels bonusAnimation and stops sounds 4 to 8, but only when bonusAnimation is non-null.
     */
    public void pause() {
        // Nothing is cancelled or stopped until an animated showing has set bonusAnimation; after
        // that, each call cancels the last sequence again.
        if (bonusAnimation != null) {
            bonusAnimation.cancel();
            CommonApplication.getSoundPlayer().stopSound(8);
            CommonApplication.getSoundPlayer().stopSound(5);
            CommonApplication.getSoundPlayer().stopSound(6);
            CommonApplication.getSoundPlayer().stopSound(7);
            CommonApplication.getSoundPlayer().stopSound(4);
        }
    }
    
    /**
     * Draws the final state with no animation. Totals include only apps found in gameIds. For
     * example, an installed app with 100 chips and 5 diamonds plus one not installed with 200 and
     * 10 gives totals of 100 and 5, while the second panel still shows 200 and 10 with
     * not-installed styling. releasedAppsResponse must still hold at least as many entries as when
     * onCreate built the panels, or get(idx) throws.
     */
    private void immediateRender() {
        for (int idx = 0; idx < wrapperForDailyBonusDialogAnimations.gamePanelAnimations.length; idx ++) {
            // Every panel is hidden first, then made visible again in the second pass; both
            // branches end visible.
            wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setVisible(false);
        }
        long totalChipsBonusPlaceholder = 0;
        long totalDiamondsBonusPlaceholder = 0;
        for (int idx = 0; idx < wrapperForDailyBonusDialogAnimations.gamePanelAnimations.length; idx ++) {
            ReleasedAppResponse releasedAppResponse = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(idx);
            if (gameIds.contains(releasedAppResponse.released_game_id)) {
                totalChipsBonusPlaceholder += releasedAppResponse.daily_bonus_chips_to_install;
                totalDiamondsBonusPlaceholder += releasedAppResponse.daily_bonus_diamonds_to_install;

                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setVisible(true);
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setChipsBonus(
                        releasedAppResponse.daily_bonus_chips_to_install
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setDiamondsBonus(
                        releasedAppResponse.daily_bonus_diamonds_to_install
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setGameImage(
                        new Pair<Integer, Boolean>(releasedAppResponse.released_game_id, true)
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setInstalled(true);
            } else {
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setVisible(true);
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setChipsBonus(
                        releasedAppResponse.daily_bonus_chips_to_install
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setDiamondsBonus(
                        releasedAppResponse.daily_bonus_diamonds_to_install
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setGameImage(
                        new Pair<Integer, Boolean>(releasedAppResponse.released_game_id, false)
                        );
                wrapperForDailyBonusDialogAnimations.gamePanelAnimations[idx].setInstalled(false);
            }
        }
        // The totals are written once, after every panel has been drawn.
        wrapperForDailyBonusDialogAnimations.setTotalChipsBonus(totalChipsBonusPlaceholder);
        wrapperForDailyBonusDialogAnimations.setTotalDiamondsBonus(totalDiamondsBonusPlaceholder);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Sound 1 plays each time the dialog starts, on every showing path.
        CommonApplication.getSoundPlayer().play(1);
    }
}

/*
 * Drives a bottom-anchored video-reward widget: it builds a container inside the overlay holding a
 * frame, flash, play and claim buttons, reward icon and amount text, plus flying diamond and wheel
 * images in root, all starting fully transparent. setUp picks the frame drawables by style and the
 * icon by reward type, then after the next global layout starts the idle play or idle claim
 * animation, while container clicks go to the listener according to the current state. play() runs
 * the play-to-claim sequence: the frame steps through its drawables, and then a diamond flies
 * along a curve toward the bottom bar or a wheel flies to the root's center, after which the
 * listener is told which reward ended. The animators share state, frames, particles, bobAnimator
 * and position, so a state-changing setUp must run before play() or claim() to fill frames, and
 * destroy removes every view added here.
 */
package com.brisaro.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.interpolation.EaseInterpolator.InterpolatorType;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.enumerations.PopupItemType;
import com.brisaro.common.util.animation.PathWrapperView;
import com.plattysoft.leonids.ParticleSystem;

import com.brisaro.tango.slots.R;
import unnamed.BounceEaseInterpolator;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.PathBuilder;
import unnamed.SineEaseInterpolator;

public class VideoRewardView {
	private static String logTag = "VideoRewardView";
	private Activity activity;
	private RelativeLayout root;
	private FrameLayout overlay;
	private LinearLayout bottomBar;
	private FrameLayout container;
	private ImageView frameImage;
	private ImageView flashImage;
	private ImageView claimButton;
	private ImageView playButton;
	private ImageView rewardIcon; // diamond or lucky wheel
	private TextView amountText;
    /**
     * Stored by every setUp call, even when the state is unchanged, but amountText only picks the
     * new value up on a state change.
     */
    private long amount;

    public long getAmount() {
        return amount;
    }

    /**
     * Kept only for getBonus; nothing in this class displays it.
     */
    private long bonus;

    public long getBonus() {
        return bonus;
    }

    /**
     * Holds either the idle emitter or the diamond trail; stopParticles(false) stops it but keeps
     * the reference, and only stopParticles(true) clears it.
     */
    private ParticleSystem particles;
	/**
	 * Shared length in milliseconds of the diamond's path flight and its particle trail, so the
	 * trail keeps pace with the diamond.
	 */
	private long particleDuration = 900;
	private ImageView flyingDiamond;
	private int flyingDiamondSize;
	private ImageView flyingWheel;
	private int flyingWheelSize;
	/**
	 * Recomputed in window coordinates by each createDiamondPath or createWheelPath call, so it
	 * reflects the frame's latest layout.
	 */
	private int[] position; // x,y on the frame where the flying rewards start
    private RewardListener listener;
    /**
     * Starts as NONE, so the first setUp with any other state counts as a change and builds the
     * visuals.
     */
    MyState state;
    /**
     * Updated only when setUp changes the state, and chooses which icon, particles and flight the
     * animators use.
     */
    PopupItemType rewardType  = PopupItemType.CHIPS_DIAMONDS;
    /**
     * Loops by restarting itself from its own end listener; it is null once the loop has stopped
     * or destroy has run.
     */
    private AnimatorSet bobAnimator;
    private boolean layoutDone = false;
    /**
     * Six frame drawables chosen by style; null until the first state-changing setUp, and the
     * animators index into it.
     */
    private int[] frames;

	/**
	 * Makes the overlay visible and builds every view at sizes derived from availableWidgetSize;
	 * listener must be non-null because clicks and animation ends call it directly.
	 */
	public VideoRewardView(Activity activity, RelativeLayout root, FrameLayout overlay,LinearLayout bottomBar,int availableWidgetSize,RewardListener listener) {
		Logger.debug(logTag,"VideoRewardView");
		this.activity = activity;
		this.root = root;
		this.overlay = overlay;
		this.bottomBar = bottomBar;
        this.listener = listener;
        state = MyState.NONE;
        overlay.setVisibility(View.VISIBLE);
               // TODO do we need this here
        root.requestLayout();
        createViews(availableWidgetSize);
	}

    public PopupItemType getRewardType() {
        return rewardType;
    }

    /**
     * Stops the bob loop and particles, then takes the widget out of the overlay. The flying
     * diamond and wheel live in root, and are removed from it here as well.
     */
    public void destroy(){
		Logger.debug(logTag,"destroy");
        // Listeners are removed before cancel because cancel fires onAnimationEnd, whose listener
        // would otherwise start the loop again.
        if (bobAnimator != null){
            bobAnimator.removeAllListeners();
            bobAnimator.cancel();
            bobAnimator = null;
        }
        // Passing true also drops the reference, so the later null checks on particles see no
        // system.
        stopParticles(true);
		overlay.removeView(container);
		root.removeView(flyingDiamond);
		root.removeView(flyingWheel);

	}

	/**
	 * Stops the current system; with full false the object stays referenced, so set2's start
	 * listener in createDiamondAnimator can still reach it.
	 */
	private void stopParticles(boolean full) {
		if (particles != null) {
			particles.a();
			particles.b();
			if (full) {
				particles = null;
			}
		}
	}

	// ///////////////
	// CREATE VIEWS //
	// ///////////////
	private void createViews(int availableWidgetSize) {
		// container
		container = new FrameLayout(activity);
		// Container is 1.2 times wider than tall; for a widget size of 200 px it is 240 by 200,
		// anchored to the overlay's bottom.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (availableWidgetSize * 1.2f), availableWidgetSize, Gravity.BOTTOM);
		params.gravity = Gravity.BOTTOM;

		container.setLayoutParams(params);
		container.setClickable(true);

		// frame
		frameImage = new ImageView(activity);
		// For size 200 the frame is 170 by 162 px, centered at the bottom of the container.
		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams((int) (availableWidgetSize * 0.85f), (int) (availableWidgetSize * 0.81f));
		paramsFrame.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		frameImage.setLayoutParams(paramsFrame);
		frameImage.setBackgroundResource(R.drawable.video_reward_simple_frame6);

		// flash
		flashImage = new ImageView(activity);
		FrameLayout.LayoutParams paramsFlash = new FrameLayout.LayoutParams((int) (availableWidgetSize * 0.85f), (int) (availableWidgetSize * 0.51f));
		paramsFlash.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Raises the flash 31% of the size above the container's bottom, 62 px for size 200, so it
		// sits over the upper part of the frame.
		paramsFlash.bottomMargin = (int) (0.31f * availableWidgetSize);
		flashImage.setLayoutParams(paramsFlash);
		flashImage.setBackgroundResource(R.drawable.video_reward_lighting_flash);

		// claim button
		claimButton = new ImageView(activity);
		FrameLayout.LayoutParams paramsClaim = new FrameLayout.LayoutParams((int) (availableWidgetSize * 0.40f), (int) (availableWidgetSize * 0.39f));
		paramsClaim.gravity = Gravity.CENTER;
		// Play and claim share identical layout: centered, then pushed down 25% and right 31% of
		// the size (50 and 62 px for 200), so they overlap exactly and only their alpha decides
		// which one shows.
		paramsClaim.topMargin = (int) (availableWidgetSize * 0.25f);
		paramsClaim.leftMargin = (int) (availableWidgetSize * 0.31f);
		claimButton.setLayoutParams(paramsClaim);
		claimButton.setBackgroundResource(R.drawable.video_reward_button_claim_selector);

		// play button
		playButton = new ImageView(activity);
		FrameLayout.LayoutParams paramsPlay = new FrameLayout.LayoutParams((int) (availableWidgetSize * 0.4f), (int) (availableWidgetSize * 0.39f));
		paramsPlay.gravity = Gravity.CENTER;
		paramsPlay.topMargin = (int) (availableWidgetSize * 0.25f);
		paramsPlay.leftMargin = (int) (availableWidgetSize * 0.31f);
		playButton.setLayoutParams(paramsPlay);

		playButton.setBackgroundResource(R.drawable.video_reward_button_play_selector);

		// diamond
		rewardIcon = new ImageView(activity);
		FrameLayout.LayoutParams paramsDiamond = new FrameLayout.LayoutParams((int) (availableWidgetSize * 0.40f), (int) (availableWidgetSize * 0.39f));
		paramsDiamond.gravity = Gravity.CENTER;
		paramsDiamond.topMargin = (int) (availableWidgetSize * 0.25f);
		// rightMargin with center gravity shifts the icon left of center, opposite the buttons.
		paramsDiamond.rightMargin = (int) (availableWidgetSize * 0.31f);
		rewardIcon.setLayoutParams(paramsDiamond);
		rewardIcon.setBackgroundResource(R.drawable.video_reward_diamond);

		// text
		amountText = new TextView(activity);
		FrameLayout.LayoutParams paramsAmount = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsAmount.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		paramsAmount.bottomMargin = (int) (0.35f * availableWidgetSize);

		// Size is in raw pixels, 0.18 of the widget size, 36 px for size 200; the shadow values
		// scale the same way.
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.18f * availableWidgetSize);
		amountText.setShadowLayer((int) (0.01f * availableWidgetSize), (int) (0.01f * availableWidgetSize), (int) (0.008f * availableWidgetSize), Color.GRAY);
		amountText.setTextColor(0xFF31D423);

		amountText.setTypeface(CommonApplication.getInstance().boldFont);
		amountText.setLayoutParams(paramsAmount);

		// Children are drawn in add order, so the frame is at the back and the amount text ends up
		// on top.
		container.addView(frameImage, paramsFrame);
		container.addView(flashImage, paramsFlash);
		container.addView(claimButton, paramsClaim);
		container.addView(playButton, paramsPlay);
		container.addView(rewardIcon, paramsDiamond);
		container.addView(amountText, paramsAmount);

		overlay.addView(container, params);

		// on widget click
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(state == MyState.PLAY) {
                    listener.onPlayClicked();
				} else if (state == MyState.CLAIM) {
                    listener.onClaimClicked();
                }else if (state == MyState.ANIMATION) {
                    // ignore clicks in the middle of the animation
				}

			}
		});

		// diamond
		flyingDiamond = new ImageView(activity);
		// A zero-duration ObjectAnimator applies its end value as soon as it starts, so the
		// diamond is visible yet transparent until its flight fades it in.
		ObjectAnimator alphaD = ObjectAnimator.ofFloat(flyingDiamond, "alpha", 0f).setDuration(0);
		alphaD.start();
		flyingDiamond.setVisibility(View.VISIBLE);
		flyingDiamond.setBackgroundResource(R.drawable.video_reward_diamond);
		// 0.85 of the size times 0.59, so 100 px for size 200; the view is square and is placed
		// later with setX and setY.
		flyingDiamondSize = (int) (availableWidgetSize * 0.85f * 0.59f);
		FrameLayout.LayoutParams paramsDDiamond = new FrameLayout.LayoutParams(flyingDiamondSize, flyingDiamondSize, Gravity.NO_GRAVITY);
		// Kept in root rather than the container, so fading the container out in set3 does not
		// hide the flying reward.
		root.addView(flyingDiamond, paramsDDiamond);
		
		// lucky wheel
		flyingWheel = new ImageView(activity);
		ObjectAnimator alphaW = ObjectAnimator.ofFloat(flyingWheel, "alpha", 0f).setDuration(0);
		alphaW.start();
		flyingWheel.setVisibility(View.VISIBLE);
		flyingWheel.setBackgroundResource(R.drawable.video_reward_lucky_wheel);
		flyingWheelSize = (int) (availableWidgetSize * 0.85f * 0.59f);
		FrameLayout.LayoutParams paramsWFrame = new FrameLayout.LayoutParams(flyingWheelSize, flyingWheelSize, Gravity.NO_GRAVITY);
		root.addView(flyingWheel, paramsWFrame);
		
		// hide views
		ObjectAnimator alphaAm = ObjectAnimator.ofFloat(amountText, "alpha", 0f).setDuration(0);
		alphaAm.start();
		ObjectAnimator alphaC2 = ObjectAnimator.ofFloat(container, "alpha", 0f).setDuration(0);
		alphaC2.start();
		ObjectAnimator alphaF = ObjectAnimator.ofFloat(frameImage, "alpha", 0f).setDuration(0);
		alphaF.start();
		ObjectAnimator alphaP = ObjectAnimator.ofFloat(playButton, "alpha", 0f).setDuration(0);
		alphaP.start();
		ObjectAnimator alphaCB = ObjectAnimator.ofFloat(claimButton, "alpha", 0f).setDuration(0);
		alphaCB.start();
		ObjectAnimator alphaD2 = ObjectAnimator.ofFloat(rewardIcon, "alpha", 0f).setDuration(0);
		alphaD2.start();
		ObjectAnimator alphaF2 = ObjectAnimator.ofFloat(flashImage, "alpha", 0f).setDuration(0);
		alphaF2.start();
		ObjectAnimator alphaFD = ObjectAnimator.ofFloat(flyingDiamond, "alpha", 0f).setDuration(0);
		alphaFD.start();
	}

	// ///////////
	// SET ME UP //
	// ///////////
	/**
	 * Sets the state, frame style and reward; when the state changes, the idle
	 * animation starts after the next layout pass.
	 */
	public void setUp(MyState statetoSet,MySedouki style,PopupItemType type, long amount, long bonus) {
        layoutDone = false;
        Logger.debug(logTag, "setMeUp ");

        // Both values are stored before the state check, so a repeated call with the same state
        // only refreshes these two fields.
        this.bonus = bonus;
        this.amount = amount;
		// When the state is unchanged nothing else happens: text, icon, frames, reward type and
		// idle animation all stay as they were.
		if (state != statetoSet){
            state = statetoSet;
            // The idle emitter is stopped but kept, since the next idle animator replaces it.
            stopParticles(false);
            rewardType = type;

            // Any style other than SIMPLE, including null, selects the luxury frames.
            if (style == MySedouki.SIMPLE){
                frames = new int[]{R.drawable.video_reward_simple_frame1,
                        R.drawable.video_reward_simple_frame2,
                        R.drawable.video_reward_simple_frame3,
                        R.drawable.video_reward_simple_frame4,
                        R.drawable.video_reward_simple_frame5,
                        R.drawable.video_reward_simple_frame6};
            }else {
                frames = new int[]{R.drawable.video_reward_luxury_frame1,
                        R.drawable.video_reward_luxury_frame2,
                        R.drawable.video_reward_luxury_frame3,
                        R.drawable.video_reward_luxury_frame4,
                        R.drawable.video_reward_luxury_frame5,
                        R.drawable.video_reward_luxury_frame6};
            }

            // Shows the amount with a plus sign, for example 250 becomes "+250".
            amountText.setText("+" + amount);

            // Every type other than CHIPS_DIAMONDS shows the wheel icon.
            if (rewardType == PopupItemType.CHIPS_DIAMONDS) {
                rewardIcon.setBackgroundResource(R.drawable.video_reward_diamond);
            } else {
                rewardIcon.setBackgroundResource(R.drawable.video_reward_lucky_wheel);
            }

            if (!layoutDone){
                // The animators read view heights and window positions, which stay zero until
                // layout, so the idle animation waits for the next global layout.
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call and the layoutDone flag
                        // also guards, so the idle animation starts only once per setUp.
                        DisplayUtils.removeOnGlobalLayoutListener(container, this);
                        if (!layoutDone) {
                            layoutDone = true;
                            // PLAY gets the idle play animation; CLAIM and any other state get the
                            // idle claim animation.
                            if (state == MyState.PLAY) {
                                createIdlePlayAnimator().start();
                            } else {
                                createIdleClaimAnimator().start();
                            }
                            Logger.debug(logTag, "onGlobalLayout: addOnGlobalLayoutListener");
                        }
                    }
                });
            }
		}
	}

	/**
	 * Starts the idle claim animation at once, without waiting for layout, then switches clicks to
	 * onClaimClicked; frames must already be set when the frame is still hidden.
	 */
	public void claim(){
		createIdleClaimAnimator().start();
        state = MyState.CLAIM;
    }

	/**
	 * Stops the idle particles, starts the transition and puts the widget in ANIMATION, so clicks
	 * are ignored; the state stays ANIMATION after the set ends until claim() or a state-changing
	 * setUp.
	 */
	public void play(){
        stopParticles(false);
		createPlayToClaimAnimator().start();
        state = MyState.ANIMATION;
    }

	////////////////////////////
	// ANIMATION: PLAY TO CLAIM
	////////////////////////////	
	private AnimatorSet createPlayToClaimAnimator(){
		Logger.debug(logTag, "playToClaimAnim");
		
		AnimatorSet mainSet = new AnimatorSet();
		AnimatorSet set1 = new AnimatorSet();
		AnimatorSet set2 = new AnimatorSet();

		// The flash is hidden immediately at build time, before fadeInFlash brings it back during
		// set2.
		ObjectAnimator alphaF = ObjectAnimator.ofFloat(flashImage, "alpha", 0f).setDuration(0);
		alphaF.start();

		// Fading from each view's current alpha avoids a visible jump if a view was only partly
		// faded in.
		ObjectAnimator alphaCB = ObjectAnimator.ofFloat(claimButton, "alpha", claimButton.getAlpha(), 0f).setDuration(333);
		ObjectAnimator alphaPB = ObjectAnimator.ofFloat(playButton, "alpha", playButton.getAlpha(), 0f).setDuration(333);
		ObjectAnimator alphaD = ObjectAnimator.ofFloat(rewardIcon, "alpha", rewardIcon.getAlpha(), 0f).setDuration(333);
		alphaCB.setInterpolator(new SineEaseInterpolator(333, InterpolatorType.EASE_OUT));
		alphaPB.setInterpolator(new SineEaseInterpolator(333, InterpolatorType.EASE_OUT));
		alphaD.setInterpolator(new SineEaseInterpolator(333, InterpolatorType.EASE_OUT));

		// Steps the frame index from 0 to 5 over 333 ms with ease-out, so the frame runs through
		// all six drawables and ends on the last.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, frames.length - 1);
		valueAnimator.setDuration(333);
		valueAnimator.setInterpolator(new SineEaseInterpolator(333f, InterpolatorType.EASE_OUT));
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				frameImage.setBackgroundResource(frames[(Integer) (animation.getAnimatedValue())]);
			}

		});
	
		AnimatorSet setSimple = new AnimatorSet();
		// Lifts the frame by 10% of its height, about 16 px for a 162 px frame, over 166 ms; it
		// needs a laid-out frame, or the height reads as 0.
		ObjectAnimator translateF0 = ObjectAnimator.ofFloat(frameImage, "translationY", 0, -frameImage.getHeight() * 0.1f).setDuration(166);
		translateF0.setInterpolator(new SineEaseInterpolator(166.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator translateF1 = ObjectAnimator.ofFloat(frameImage, "translationY", -frameImage.getHeight() * 0.1f, 0).setDuration(500);
		translateF1.setInterpolator(new BounceEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));

		// Only scaleX changes: with set2 delayed 200 ms the frame widens to 1.25 from 350 to 433
		// ms, then settles back from 466 ms.
		ObjectAnimator scaleFX1 = ObjectAnimator.ofFloat(frameImage, "scaleX", 1.0f, 1.25f).setDuration(83);
		scaleFX1.setInterpolator(new BounceEaseInterpolator(83.0f, InterpolatorType.EASE_OUT));
		scaleFX1.setStartDelay(150);
		ObjectAnimator scaleFX2 = ObjectAnimator.ofFloat(frameImage, "scaleX", 1.25f, 1.0f).setDuration(333);
		scaleFX2.setInterpolator(new BounceEaseInterpolator(333.0f, InterpolatorType.EASE_OUT));
		scaleFX2.setStartDelay(266);

		ObjectAnimator fadeInFlash = ObjectAnimator.ofFloat(flashImage, "alpha", 0f, 1f).setDuration(500);
		fadeInFlash.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));
		// Inside set2 this delay puts the flash fade-in at 550 ms after the set starts.
		fadeInFlash.setStartDelay(350);

		setSimple.playSequentially(translateF0, translateF1);
		// set1 starts at 0 and set2 at 200 ms, so translateF1's bounce back begins just after
		// translateF0's 166 ms lift has finished.
		set1.playTogether(alphaCB, alphaPB, alphaD, valueAnimator,translateF0);
		set2.setStartDelay(200);
		
		
        // Only CHIPS_DIAMONDS and FREE_SPIN fill set2; for any other type set2 stays empty, so
        // there is no bounce, flash or flight, and no listener call at the end.
        if (rewardType == PopupItemType.CHIPS_DIAMONDS) {
            set2.playTogether(translateF1, scaleFX1, scaleFX2, fadeInFlash,createDiamondAnimator());
        }else if (rewardType == PopupItemType.FREE_SPIN) {
            set2.playTogether(translateF1, scaleFX1, scaleFX2, fadeInFlash,createLuckyWheelAnimator());
        }

		mainSet.playTogether(set1, set2);
		mainSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Reports the end by reward type; for other types no callback fires.
				if (rewardType == PopupItemType.CHIPS_DIAMONDS) {
                    listener.onChipsRewardEnd();
                } else if (rewardType == PopupItemType.FREE_SPIN) {
                    listener.onFreeSpinRewardEnd();
				}
                state = MyState.ANIMATION;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				CommonApplication.getSoundPlayer().play(31);
			}
		});

        return mainSet;
	}
	
	///////////////////////////
	// ANIMATION: CLAIM STATUS 
	///////////////////////////	
	private AnimatorSet createIdleClaimAnimator(){
		Logger.debug(logTag, "idleClaimStatus");
		
		// A frame still at alpha 0 means the widget was never shown, as when setUp goes straight
		// to CLAIM, so the first frame, container and icon are made visible at once and play is
		// hidden; otherwise the frame keeps its current look.
		if (frameImage.getAlpha() == 0){
			frameImage.setBackgroundResource(frames[0]);
			ObjectAnimator alphaC1 = ObjectAnimator.ofFloat(container, "alpha", container.getAlpha(), 1f).setDuration(0);
            alphaC1.start();
			ObjectAnimator alphaF1 = ObjectAnimator.ofFloat(frameImage, "alpha", frameImage.getAlpha(), 1f).setDuration(0);
            alphaF1.start();
			ObjectAnimator alphaD1 = ObjectAnimator.ofFloat(rewardIcon, "alpha", rewardIcon.getAlpha(), 1f).setDuration(0);
			alphaD1.start();
			ObjectAnimator alphaP1 = ObjectAnimator.ofFloat(playButton, "alpha", 0f).setDuration(0);
			alphaP1.start();
		}
		
		AnimatorSet set1 = new AnimatorSet();

		ObjectAnimator alphaF = ObjectAnimator.ofFloat(flashImage, "alpha", 0f).setDuration(0);
		alphaF.start();

		// The play button is hidden at once while claim fades in over 333 ms and shrinks from 1.2
		// to 1.0 over 500 ms.
		ObjectAnimator alphaPB = ObjectAnimator.ofFloat(playButton, "alpha", 0f).setDuration(0);
		ObjectAnimator alphaCB = ObjectAnimator.ofFloat(claimButton, "alpha", 0f, 1f).setDuration(333);
		ObjectAnimator scalePbX = ObjectAnimator.ofFloat(claimButton, "scaleX", 1.2f, 1.0f).setDuration(500);
		ObjectAnimator scalePbY = ObjectAnimator.ofFloat(claimButton, "scaleY", 1.2f, 1.0f).setDuration(500);
		scalePbY.setInterpolator(new SineEaseInterpolator(500f, InterpolatorType.EASE_OUT));
		scalePbX.setInterpolator(new SineEaseInterpolator(500f, InterpolatorType.EASE_OUT));

		// Particles and bob start here at build time, not when the returned set starts.
		startDiamondParticles();

		startRewardBob();
		set1.playTogether(alphaCB, alphaPB, scalePbX, scalePbY);
        return set1;
	}

    private void startRewardBob() {
        Logger.debug(logTag, "startStopRewardTranslationY");
        // The previous loop loses its listeners before being cancelled, so its end callback cannot
        // restart it alongside the new one.
        if (bobAnimator != null) {
            bobAnimator.removeAllListeners();
            bobAnimator.cancel();
        }
        bobAnimator = new AnimatorSet();

        rewardIcon.clearAnimation();
        // Each leg moves the icon 9% of its height, about 7 px for a 78 px icon, over 1833 ms, so
        // one down-and-up cycle takes about 3.7 s including the 17 ms gap.
        ObjectAnimator translateDown = ObjectAnimator.ofFloat(rewardIcon, "translationY",  0, rewardIcon.getHeight() * 0.09f).setDuration(1833);
        ObjectAnimator translateUp = ObjectAnimator.ofFloat(rewardIcon, "translationY", rewardIcon.getHeight() * 0.09f, 0).setDuration(1833);
        translateUp.setInterpolator(new SineEaseInterpolator(1833, InterpolatorType.EASE_IN_OUT));
        translateDown.setInterpolator(new SineEaseInterpolator(1850, InterpolatorType.EASE_IN_OUT));
        translateUp.setStartDelay(17);

        bobAnimator.playSequentially(translateDown,translateUp);
        bobAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The loop keeps restarting only while the icon is more than half opaque; after
                // play() fades the icon to 0, the current cycle ends and the field is cleared.
                if (rewardIcon.getAlpha() > 0.5f && bobAnimator != null) {
                    bobAnimator.start();
                } else if(bobAnimator != null) {
                    bobAnimator.removeAllListeners();
                    bobAnimator.cancel();
                    bobAnimator = null;
                }
            }
        });

        bobAnimator.start();
	}

    ////////////////////////
    // ANIMATION: PLAY STATUS
    ////////////////////////
    private AnimatorSet createIdlePlayAnimator(){
        Logger.debug(logTag, "idlePlayStatus");

        AnimatorSet mainSet = new AnimatorSet();

        // The idle play look always begins from the first frame drawable.
        frameImage.setBackgroundResource(frames[0]);

        // Container, frame and icon fade from their current alpha in 100 ms; the play button takes
        // 333 ms.
        ObjectAnimator alphaC1 = ObjectAnimator.ofFloat(container, "alpha", container.getAlpha(), 1f).setDuration(100);
        ObjectAnimator alphaF1 = ObjectAnimator.ofFloat(frameImage, "alpha", frameImage.getAlpha(), 1f).setDuration(100);
        ObjectAnimator alphaD1 = ObjectAnimator.ofFloat(rewardIcon, "alpha", rewardIcon.getAlpha(), 1f).setDuration(100);
        ObjectAnimator alphaP1 = ObjectAnimator.ofFloat(playButton,"alpha",playButton.getAlpha(),1f).setDuration(333);

        ObjectAnimator alphaF2 = ObjectAnimator.ofFloat(flashImage, "alpha", 0f).setDuration(0);
        alphaF2.start();

        AnimatorSet innerSet2 = new AnimatorSet();
        innerSet2.playTogether(alphaC1,alphaF1,alphaD1,alphaP1);
        innerSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                CommonApplication.getSoundPlayer().play(30);
            }
        });
        // startRewardBob has just assigned bobAnimator, so it is non-null in the check below.
        startRewardBob();
        startDiamondParticles();


        if (bobAnimator.isRunning()){
            mainSet.playTogether(innerSet2,bobAnimator);
        }else {
            mainSet.playTogether(innerSet2);
        }

        return mainSet;
    }

    private void startDiamondParticles() {
		Logger.debug(logTag, "diamondParticlesStart");
		// Any earlier system is stopped first, so at most one emitter runs from this method.
		stopParticles(false);
	
		// Only diamond rewards get idle particles; free-spin rewards show none.
		if (rewardType == PopupItemType.CHIPS_DIAMONDS){
			int numberOfParticles = 1170;
			particles = new ParticleSystem(activity, numberOfParticles, R.drawable.video_reward_gift_back_flash, 700);
			particles.a(container);
			particles.b(0.2f, 0.5f);
			particles.a(0.01f, 0.01f);
			particles.c(90f, 180f);
			particles.a(200L, new AccelerateInterpolator());
			particles.setScaleFactor(0.4f);
			particles.a(rewardIcon, 0, 3);
		}
	}

    //////////////////////////////
    // ANIMATION: DIAMOND REWARD
    //////////////////////////////
    private AnimatorSet createDiamondAnimator(){
		Logger.debug(logTag, "diamondAnim");
		
		AnimatorSet mainSet = new AnimatorSet();
		AnimatorSet set1 = new AnimatorSet();
		AnimatorSet set2 = new AnimatorSet();
		AnimatorSet set3 = new AnimatorSet();
		
		mainSet.setStartDelay(416);
		// updates position
		createDiamondPath();

		// Centers the diamond on position horizontally and puts it 10% of its size below it; with
		// position (300, 500) and size 100 it lands at (250, 510).
		flyingDiamond.setX(position[0] - (flyingDiamondSize / 2));
		flyingDiamond.setY(position[1] + (flyingDiamondSize * 0.1f));

		ObjectAnimator alphaFD = ObjectAnimator.ofFloat(flyingDiamond, "alpha", 0f, 1f).setDuration(333);
		alphaFD.setInterpolator(new SineEaseInterpolator(333.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator translateFD = ObjectAnimator.ofFloat(flyingDiamond, "translationY", flyingDiamond.getY(), position[1] - (flyingDiamondSize/2)).setDuration(500);
		translateFD.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));

		// Fade-in and rise both run 500 ms at most; the end listener plays a sound as the diamond
		// settles.
		set1.playTogether(alphaFD, translateFD);
		set1.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				CommonApplication.getSoundPlayer().play(32);
			}
		});
		
		// diamond
		ObjectAnimator fadeOutFlash1 = ObjectAnimator.ofFloat(flashImage, "alpha", 1f, 0f).setDuration(700);
		fadeOutFlash1.setInterpolator(new SineEaseInterpolator(700.0f, InterpolatorType.EASE_OUT));

		// The idle emitter is replaced by a 14-particle trail, so later stopParticles calls end
		// this trail instead.
		stopParticles(false);
		particles = new ParticleSystem(activity, 14, R.drawable.video_reward_gift_back_flash, 366);
		particles.b(0.6f, 0.6f);
		particles.a(0f, 0.101f, 0, 360);
		particles.a(88L, new AccelerateInterpolator());
		
		// Each createDiamondPath call rebuilds the same curve from current layout, so the trail
		// and the diamond follow matching paths.
		Animator animatorParticles = particles.a(createDiamondPath());
		animatorParticles.setDuration(particleDuration);
		animatorParticles.setInterpolator(new SineEaseInterpolator((float) particleDuration, InterpolatorType.EASE_IN_OUT));

		PathWrapperView pathWrapper = new PathWrapperView(flyingDiamond);
		Animator animatorPathView = pathWrapper.getAnimator(createDiamondPath());
		animatorPathView.setInterpolator(new SineEaseInterpolator((float) particleDuration, InterpolatorType.EASE_IN_OUT));
		animatorPathView.setDuration(particleDuration);

		// Because mainSet plays its sets in sequence, this delay counts from the end of set1.
		set2.setStartDelay(833);
		set2.playTogether(animatorParticles, animatorPathView, fadeOutFlash1, createWinTextAnimator());
		set2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (particles != null) {
					// Starts emitting at the diamond's center; the width serves both axes because
					// the view is square.
					particles.a((int) flyingDiamond.getX() + flyingDiamond.getWidth() / 2, (int) flyingDiamond.getY() + flyingDiamond.getWidth() / 2, 60);
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The trail stops once the flight ends but stays referenced until the next stop
				// with full set.
				stopParticles(false);
			}
		});

		ObjectAnimator fadeOutFD = ObjectAnimator.ofFloat(flyingDiamond, "alpha", 1f, 0f).setDuration(333);
		fadeOutFD.setInterpolator(new SineEaseInterpolator(333.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator scaleFDX = ObjectAnimator.ofFloat(flyingDiamond, "scaleX", 1.2f, 1.0f).setDuration(500);
		scaleFDX.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator scaleFDY = ObjectAnimator.ofFloat(flyingDiamond, "scaleY", 1.2f, 1.0f).setDuration(500);
		scaleFDY.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));
		// The whole widget fades out over 555 ms while the diamond fades and shrinks from 1.2,
		// ending the reward.
		ObjectAnimator fadeOutC1 = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f).setDuration(555);
		fadeOutC1.setInterpolator(new SineEaseInterpolator(555.0f, InterpolatorType.EASE_OUT));
		
		set3.playTogether(fadeOutFD, scaleFDX, scaleFDY, fadeOutC1);
		set3.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				root.removeView(flyingDiamond);
			}
		});
		// Timing: set1 runs about 500 ms, set2 waits 833 ms and lasts up to 1449 ms because of the
		// win text, then set3 runs 555 ms.
		mainSet.playSequentially(set1, set2, set3);
		mainSet.setStartDelay(99);
        return mainSet;
	}
	
	/////////////////////////////////
	// ANIMATION: LUCKY WHEEL REWARD
	/////////////////////////////////
	private AnimatorSet createLuckyWheelAnimator(){
		Logger.debug(logTag, "luckyWheelAnim");
		
		AnimatorSet mainSet = new AnimatorSet();				
		AnimatorSet set1 = new AnimatorSet();
		AnimatorSet set2 = new AnimatorSet();
		AnimatorSet set3 = new AnimatorSet();
		
		// updates position
		createWheelPath();
		
		// Same start placement as the diamond: centered on position x and 10% of its size below
		// position y.
		flyingWheel.setX(position[0] - (flyingWheelSize /2));
		flyingWheel.setY(position[1] + (flyingWheelSize * 0.1f));

		ObjectAnimator fadeOutFlash1 = ObjectAnimator.ofFloat(flashImage, "alpha", 1f, 0f).setDuration(700);
		fadeOutFlash1.setInterpolator(new SineEaseInterpolator(700.0f, InterpolatorType.EASE_OUT));

		ObjectAnimator alphaFW = ObjectAnimator.ofFloat(flyingWheel, "alpha", 0f, 1f).setDuration(333);
		alphaFW.setInterpolator(new SineEaseInterpolator(333.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator translateFW = ObjectAnimator.ofFloat(flyingWheel, "translationY", flyingWheel.getY(), position[1] - (flyingWheelSize/2)).setDuration(500);
		translateFW.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_OUT));

		set1.playTogether(alphaFW, translateFW);

		PathWrapperView pathWrapper = new PathWrapperView(flyingWheel);
		Animator animatorPathView = pathWrapper.getAnimator(createWheelPath());
		animatorPathView.setInterpolator(new SineEaseInterpolator(366.0f, InterpolatorType.EASE_IN_OUT));
		animatorPathView.setDuration(366);
		// Here the three sets play together, so delays count from mainSet's start: the path runs
		// 667 to 1033 ms and set3 starts at 933 ms.
		set2.setStartDelay(667);
		set2.playTogether(animatorPathView, fadeOutFlash1);

		ObjectAnimator fadeOutFW = ObjectAnimator.ofFloat(flyingWheel, "alpha", 1f, 0f).setDuration(667);
		fadeOutFW.setInterpolator(new SineEaseInterpolator(333.0f, InterpolatorType.EASE_OUT));
		// Spins 630 degrees counterclockwise, one and three quarter turns, from the current
		// rotation over 600 ms.
		ObjectAnimator rotateFW = ObjectAnimator.ofFloat(flyingWheel, "rotation", flyingWheel.getRotation(), flyingWheel.getRotation() - 630).setDuration(600);
		rotateFW.setInterpolator(new SineEaseInterpolator(500.0f, InterpolatorType.EASE_IN));
		// The wheel grows to twice its size over 833 ms while the container fades out over the
		// same time.
		ObjectAnimator scaleFWX = ObjectAnimator.ofFloat(flyingWheel, "scaleX", 1f, 2.0f).setDuration(833);
		scaleFWX.setInterpolator(new SineEaseInterpolator(83.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator scaleFWY = ObjectAnimator.ofFloat(flyingWheel, "scaleY", 1f, 2.0f).setDuration(833);
		scaleFWY.setInterpolator(new SineEaseInterpolator(83.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator fadeOutC1 = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f).setDuration(833);
		fadeOutC1.setInterpolator(new SineEaseInterpolator(555.0f, InterpolatorType.EASE_OUT));

		set3.playTogether(fadeOutFW, rotateFW, scaleFWX, scaleFWY, fadeOutC1);
		set3.setStartDelay(933);
		set3.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The wheel leaves root once set3 ends.
				root.removeView(flyingWheel);
			}
		});
        rotateFW.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                CommonApplication.getSoundPlayer().play(33);
            }
        });
		mainSet.playTogether(set1,set2,set3);

		return mainSet;	
	}
	
	/////////////////////////////////
	// CREATE ANIMATION: WIN TXT ANIM
	/////////////////////////////////
	private AnimatorSet createWinTextAnimator(){
		Logger.debug(logTag, "winTxtAnim");
		
		AnimatorSet set1 = new AnimatorSet();

		// The text fades in over 333 ms while rising 1.2 times its height, 48 px for 40 px text,
		// over 667 ms.
		ObjectAnimator alphaTxt1 = ObjectAnimator.ofFloat(amountText, "alpha", 0f, 1f).setDuration(333);
		alphaTxt1.setInterpolator(new SineEaseInterpolator(333.0f, InterpolatorType.EASE_IN));
		
		ObjectAnimator translateTxt = ObjectAnimator.ofFloat(amountText, "translationY", 0, -amountText.getHeight() * 1.2f).setDuration(667);
		translateTxt.setInterpolator(new SineEaseInterpolator(667.0f, InterpolatorType.EASE_OUT));
		ObjectAnimator alphaTxt2 = ObjectAnimator.ofFloat(amountText, "alpha", 1f, 0f).setDuration(333);
		alphaTxt2.setInterpolator(new SineEaseInterpolator(222.0f, InterpolatorType.EASE_OUT));
		// The fade-out starts at 1116 ms and ends at 1449 ms; only the diamond flow plays this
		// text animation.
		alphaTxt2.setStartDelay(1116);

		set1.playTogether(alphaTxt1, translateTxt, alphaTxt2);
		
		return set1;
	}
	
	
	/////////////////////////
	// CREATE PATH: DIAMOND
	/////////////////////////
	private PathBuilder createDiamondPath(){
		PathBuilder pb = new PathBuilder();
		
		int[] tmpPosition = new int[2];
		// Window coordinates of the frame's top-left corner, moved to its horizontal center and
		// 22% down; a frame at (100, 800) sized 170 by 162 gives (185, 835).
		frameImage.getLocationInWindow(tmpPosition);
		tmpPosition[0] = (int) ((tmpPosition[0]) + (frameImage.getWidth()/2));
		tmpPosition[1] = (int) (tmpPosition[1] + (frameImage.getHeight() * 0.22f));
		position = tmpPosition;

		int p1 = frameImage.getWidth();
		// The end x is 77% across the bottom bar, or 55.5% for the one game sub id tested; the end
		// y is half the bar's height and ignores the bar's own y.
		int p2x = (int) (bottomBar.getX() + (bottomBar.getWidth() * 0.77f));
		int p2 = Constants.GAME_SUB_ID == GameSubId.TANGO ? (int) (bottomBar.getX() + (bottomBar.getWidth() * 0.555f)) : p2x;
		int p3 = (int) (bottomBar.getHeight() * 0.5f);

		pb.moveTo(tmpPosition[0], tmpPosition[1]);
		// Control points swing 2.3 frame widths right, then 2 widths left and 3 down; with width
		// 170 from (185, 835) they are (576, 869) and (-155, 1345), giving an S-shaped flight.
		pb.cubicTo(tmpPosition[0] + (2.3f * p1), tmpPosition[1] + (0.2f * p1), 
				tmpPosition[0] - (2.0f * p1), tmpPosition[1] + (3.0f * p1), p2, p3);
		
		return pb;
	}
	
	////////////////////////
	// CREATE PATH: WHEEL
	////////////////////////
	private PathBuilder createWheelPath(){
		PathBuilder pb = new PathBuilder();
		
		int[] tmpPosition = new int[2];
		// Uses the same start point as the diamond path, then a straight line to the center of
		// root.
		frameImage.getLocationInWindow(tmpPosition);

		tmpPosition[0] = (int) ((tmpPosition[0]) + (frameImage.getWidth()/2));
		tmpPosition[1] = (int) (tmpPosition[1] + (frameImage.getHeight() * 0.22f));
		position = tmpPosition;
		
		pb.moveTo(tmpPosition[0], tmpPosition[1]);
		pb.lineTo(root.getWidth() / 2, root.getHeight() / 2);
		
		return pb;
	}


    /**
     * SIMPLE selects the simple frame drawables; LUXURY, or any value other than SIMPLE, selects
     * the luxury ones.
     */
    public enum MySedouki {
        SIMPLE,
        LUXURY
	}
    /**
     * NONE exists only before the first setUp; PLAY and CLAIM route clicks to the listener, and
     * ANIMATION ignores them.
     */
    public enum MyState {
		NONE,
        PLAY,
        CLAIM,
        ANIMATION
	}

	/**
	 * Click callbacks follow the state at the time of the click; the two end callbacks fire when
	 * the play-to-claim set ends, chosen by reward type.
	 */
	public interface RewardListener{
		public void onPlayClicked();
        public void onClaimClicked();
        public void onChipsRewardEnd();
        public void onFreeSpinRewardEnd();
	}
}

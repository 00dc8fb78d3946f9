/*
 * Plays a looping Christmas scene: three twinkling stars, three scrolling snow layers and a Santa
 * that flies across dropping gifts, then flies back. Sizes are fractions of the container height,
 * so the scene is built only after the first layout pass, in startScene, which gathers the star
 * and Santa animations into one AnimatorSet. Looping comes from listeners that restart animations
 * when they end. release removes those listeners and cancels the set, while stop only detaches the
 * view from its parent.
 */
package com.brisaro.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisaro.common.interpolation.EaseInterpolator;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collection;

import com.brisaro.tango.slots.R;
import unnamed.SineEaseInterpolator;
import unnamed.DrawUtils;
import unnamed.SeasonalView;

/**
 * This is a view class used for holding the animation layout of santa used for christmas like events,
 * it has an id hardcoded to 12
 * this is an implementation of the SeasonalView interface
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class XMasSeasonalView extends FrameLayout implements SeasonalView
{
	private static long entryDuration = 9000;
	private static long exitDuration = 4500;
	private static long loopDelay = 5000;

	private float giftSize;
	private float largeSize;
	private float santaSize;
	private float santaTopMargin;
	private float starSize;

	private Collection<Animator> animators;
	private AnimatorSet animatorSet;
	private FrameLayout container, giftLayer;
	private ImageView santaView;
	private XMasParallaxView[] parallaxViews;

	public XMasSeasonalView(Context context)
	{
		super(context);

		inflate(context, R.layout.xmas_seasonal_layout, this);
		animators = new ArrayList<>();

		container = (FrameLayout) findViewById(R.id.xmasF);
		// Height is 0 until layout, so sizing waits for the first global layout. Removing the
		// listener at once makes startScene run a single time.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// With a 1000 px container the stars are 100, Santa is 210, the gifts are 29 (210
				// × 0.14 = 29.4, truncated) and Santa's top margin is 120.
				largeSize = container.getHeight() * 0.30f;
				starSize = container.getHeight() * 0.10f;
				santaSize = (int) (container.getHeight() * 0.21f);
				giftSize = (int) (santaSize * 0.14f);
				santaTopMargin = container.getHeight() * 0.12f;
				startScene();
			}
		});
	}

	private void startScene()
	{
		/*
		Stars
		 */
		// Set margins
		giftLayer = (FrameLayout) findViewById(R.id.xmas_santa_gifts);
		santaView = (ImageView) findViewById(R.id.xmas_santa);

		ImageView stars[] = new ImageView[]{
			(ImageView) findViewById(R.id.xmas_star1),
			(ImageView) findViewById(R.id.xmas_star2),
			(ImageView) findViewById(R.id.xmas_star3)
		};

		LayoutParams layoutParams[] = new LayoutParams[]{
			new LayoutParams((int) starSize, (int) starSize),
			new LayoutParams((int) starSize, (int) starSize),
			new LayoutParams((int) starSize, (int) starSize)
		};

		// Both margin offsets are fractions of the height, so the star positions scale with it.
		// Under the gravity set below, the left margin shifts each star right of centre.
		int height = container.getHeight();
		layoutParams[0].setMargins((int) (height * 0.02f), (int) (height * 0.13f), 0, 0);
		layoutParams[1].setMargins((int) (height * 0.62f), (int) (height * 0.15f), 0, 0);
		layoutParams[2].setMargins((int) (height * 0.13f), (int) (height * 0.40f), 0, 0);

		for (int i = 0; i < stars.length; i++)
		{
			stars[i].setLayerType(LAYER_TYPE_HARDWARE, null);

			layoutParams[i].gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			stars[i].setLayoutParams(layoutParams[i]);

			animators.add(getTwinkleSet(stars[i]));
		}

		/*
		Snowflake parallax layers
		 */
		FrameLayout parallaxContainer = (FrameLayout) findViewById(R.id.xmas_add_snow_here);
		parallaxViews = new XMasParallaxView[3];

		for (int i = 0; i < 3; i++)
			parallaxViews[i] = new XMasParallaxView(getContext());

		// The arguments are the texture and the scroll speed in pixels per second on x and y. The
		// different speeds and directions give the layered depth.
		parallaxViews[0].init(R.drawable.xmas_snowflakes3, 20f, 220f);
		parallaxViews[1].init(R.drawable.xmas_snowflakes2, 10f, 30f);
		parallaxViews[2].init(R.drawable.xmas_snowflakes1, -10f, 60f);

		for (XMasParallaxView parallaxView : parallaxViews)
			parallaxContainer.addView(parallaxView);

		/*
		Santa
		 */
		animators.add(getSantaASet());

		/*
		Start
		 */
		animatorSet = new AnimatorSet();
		// Stars and Santa start together. Each child set loops through its own end listener rather
		// than through this set.
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	private AnimatorSet getSantaASet()
	{
		santaView.setLayerType(LAYER_TYPE_HARDWARE, null);

		// Width keeps a 519:129 ratio to the height, so 210 gives 844 px.
		LayoutParams justSantaLayout = new LayoutParams((int) (santaSize * 519.0f / 129.0f), (int) santaSize);
		justSantaLayout.setMargins(0, (int) santaTopMargin, 0, 0);
		santaView.setLayoutParams(justSantaLayout);

		AnimatorSet overAllSet = new AnimatorSet();
		// Entry runs, then exit. The end listener sets a loopDelay of 5000 ms and starts the whole
		// sequence again, and that delay stays in place for every later run.
		overAllSet.playSequentially(getSantaEntrySet(), getSantaExitSet());
		overAllSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				animation.setStartDelay(loopDelay);
				animation.start();
			}
		});
		return overAllSet;
	}

	private AnimatorSet getSantaEntrySet()
	{
		/*
		Gifts
		 */
		Collection<Animator> gifts = new ArrayList<>();

		// Builds 23 gift drops.
		for (int i = 0; i < 23; i++)
			gifts.add(getGiftSet(i));

		final AnimatorSet giftsSet = new AnimatorSet();
		giftsSet.playTogether(gifts);
		giftsSet.setStartDelay(1366);

		/*
		Santa
		 */
		float sizeOfFly = santaView.getHeight() * 0.40f;
		santaView.setTranslationX(-2 * santaView.getWidth());
		ObjectAnimator transX = ObjectAnimator.ofFloat(santaView, "translationX", 2 * container.getWidth()).setDuration(entryDuration);
		transX.setInterpolator(new SineEaseInterpolator(entryDuration, EaseInterpolator.InterpolatorType.EASE_IN_OUT));
		transX.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// Starting the gifts with the horizontal flight makes their 1366 ms delay count
				// from Santa's start, not from the scene's start.
				giftsSet.start();
			}
		});

		// Seven evenly spread keyframes make six 1500 ms segments over 9000 ms. With a Santa 210
		// px tall, the bob swings between -84 and 84 px.
		ObjectAnimator transY = ObjectAnimator.ofFloat(santaView, "translationY", -sizeOfFly, sizeOfFly, 0, sizeOfFly, 0, sizeOfFly, 0).setDuration(entryDuration);
		transY.setInterpolator(new SineEaseInterpolator(entryDuration, EaseInterpolator.InterpolatorType.EASE_IN_OUT));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setStartDelay(1666);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				santaView.setScaleX(0.65f);
				santaView.setScaleY(0.65f);
			}
		});
		animatorSet.playTogether(transX, transY);
		return animatorSet;
	}

	private AnimatorSet getGiftSet(int t)
	{
		AnimatorSet overAll = new AnimatorSet();

		// If Santa's x is negative at build time, the gift is an empty set, which still keeps the
		// list at 23 entries.
		if (santaView.getX() < 0)
			return overAll;

		final ImageView giftView = new ImageView(getContext());
		giftView.setLayerType(LAYER_TYPE_HARDWARE, null);
		// A zero-duration animator hides the gift at once, so it stays invisible until it drops.
		ObjectAnimator.ofFloat(giftView, "alpha", 0.0f).setDuration(0).start();

		// The parity of the current time picks one of the two gift drawables.
		if (System.currentTimeMillis() % 2 == 1)
			giftView.setBackgroundResource(R.drawable.xmas_gift1);
		else
			giftView.setBackgroundResource(R.drawable.xmas_gift2);

		// Height keeps a 66:45 ratio to the width, so 29 px wide gives 42 px tall.
		LayoutParams params = new LayoutParams((int) giftSize, (int) (giftSize * 66f / 45f));
		giftLayer.addView(giftView, params);
		giftView.setRotation(DrawUtils.randomFloat(40, 65));
		// Besides easing Santa's rotation to 0 over 2500 ms, this animator's start listener places
		// the gift 30% down Santa's height and drops it the container's full height with an
		// ease-in. The inner listener puts it at 22% of Santa's width and fades it in over 200 ms.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(santaView, "rotation", 0).setDuration(2500);
		rotation.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				giftView.setY(santaView.getY() + santaView.getHeight() * 0.30f);
				ObjectAnimator outAnim = ObjectAnimator.ofFloat(giftView, "translationY", container.getHeight() * 1.0f).setDuration(2500);
				outAnim.setInterpolator(new SineEaseInterpolator(2500.0f, EaseInterpolator.InterpolatorType.EASE_IN));
				outAnim.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
						giftView.setX(santaView.getX() + santaView.getWidth() * 0.22f);
						ObjectAnimator b = ObjectAnimator.ofFloat(giftView, "alpha", 1.0f).setDuration(200);
						b.start();
					}
				});
				outAnim.start();
			}
		});
		ObjectAnimator disappear = ObjectAnimator.ofFloat(giftView, "alpha", 1.0f, 0.0f).setDuration(650);
		disappear.setInterpolator(new SineEaseInterpolator(650.0f, EaseInterpolator.InterpolatorType.EASE_OUT));
		disappear.setStartDelay(DrawUtils.randomInt(2300, 2500));
		disappear.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
		});
		// Staggers gifts by index: gift 10 starts after 1000 to 1500 ms, depending on the random
		// step.
		overAll.setStartDelay(t * DrawUtils.randomInt(100, 150));
		overAll.playTogether(rotation);
		return overAll;
	}

	private AnimatorSet getSantaExitSet()
	{
		santaView.setTranslationX(-santaView.getWidth());
		santaView.setTranslationY(santaView.getHeight() * 1.1f);
		// Moves linearly to four Santa widths left of its layout position over 4500 ms.
		ObjectAnimator transX = ObjectAnimator.ofFloat(santaView, "translationX", -4 * santaView.getWidth()).setDuration(exitDuration);
		transX.setInterpolator(new LinearInterpolator());

		AnimatorSet santaGoesOut = new AnimatorSet();
		santaGoesOut.setStartDelay(1666);
		santaGoesOut.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// The negative x scale mirrors Santa so it faces the way it now travels, at 1.3
				// times size.
				santaView.setScaleX(-1.3f);
				santaView.setScaleY(1.3f);
			}
		});
		santaGoesOut.playTogether(transX);

		return santaGoesOut;
	}

	private AnimatorSet getTwinkleSet(View star)
	{
		// Brightens from 0.8 to 1 over 100 ms, then after a 116 ms delay dims back, so one twinkle
		// spans 216 ms.
		ObjectAnimator outAlpha = ObjectAnimator.ofFloat(star, "alpha", 0.8f, 1.0f).setDuration(100);
		outAlpha.setInterpolator(new SineEaseInterpolator(100L, EaseInterpolator.InterpolatorType.EASE_OUT));
		ObjectAnimator backAlpha = ObjectAnimator.ofFloat(star, "alpha", 1.0f, 0.8f).setDuration(100);
		backAlpha.setInterpolator(new SineEaseInterpolator(100L, EaseInterpolator.InterpolatorType.EASE_OUT));
		backAlpha.setStartDelay(116);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(outAlpha, backAlpha);
		// A random delay of 1 to 1333 ms staggers the stars. It is chosen once, so every restart
		// waits the same delay.
		animatorSet.setStartDelay(DrawUtils.randomInt(1, 1333));
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				animation.start();
			}
		});

		return animatorSet;
	}

	@Override
	public void stop()
	{
		try
		{
			// Detaching also detaches the snow layers, whose animators cancel on detach. The star
			// and Santa loops are stopped only by release, and failures here are logged to
			// Crashlytics instead of thrown.
			if (getParent() != null)
				((ViewGroup) getParent()).removeView(this);
		} catch (Exception e)
		{
			Crashlytics.logException(e);
		}
	}

	@Override
	public void releaseAnimations()
	{
		release();
	}

	public void release()
	{
		// Listeners are removed before cancel, because cancelling fires onAnimationEnd, which
		// would otherwise restart the loops.
		if (animators != null)
			for (Animator animator : animators)
				animator.removeAllListeners();

		if (animatorSet != null)
		{
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		// Dropping these references does not stop the snow animators. Those cancel when the layers
		// leave the window.
		if (parallaxViews != null)
			for (int i = 0; i < 3; i++)
				if (parallaxViews[i] != null)
					parallaxViews[i] = null;
	}

	@Override
	public int getId()
	{
		// Returns 12 whatever id was set on the view.
		return 12;
	}
}

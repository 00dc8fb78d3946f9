/*
 * Shows a full-screen, animated dialog that offers one price point for purchase and counts down
 * until the offer expires. A setMeUp method picks the CheckoutPricePointResponse, stores it in
 * itemToBuy, works out countDownLength and calls show(). show() builds a CrazyOfferView or a
 * SimpleOfferView, depending on the price point type. Each view fills its texts, waits for layout,
 * then starts its entrance animation and the shared countdown. Closing, either by the close
 * buttons or when the countdown ends, plays the active view's exit animation and then calls
 * dismiss(). dismiss() stops every looping animator and the timer.
 */
package com.brisaro.common.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.interpolation.EaseInterpolator;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.PricePointType;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.plattysoft.leonids.ParticleSystem;

import com.brisaro.tango.slots.R;
import unnamed.BackEaseInterpolator;
import unnamed.DrawUtils;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.OfferDialogListener;
import unnamed.SineEaseInterpolator;

public class OfferDialog extends Dialog
{
	private Context context;
	private Activity activity;
	private FrameLayout backOverlayLayout;
	private FrameLayout dialogFrameCrazy;
	private FrameLayout dialogFrameFirst;
	private ImageView imgCrown;
	/**
	 * Receives the buy clicks from both layouts; the dialog never closes itself on a buy click, so
	 * that is left to this listener.
	 */
	private OfferDialogListener offerDialogListener;
	private FrameLayout parentLayout;
	/**
	 * Absolute expiry in milliseconds of the current-time clock, set only through updateTimer;
	 * zero means no expiry has been given.
	 */
	private long expireTime = 0;
	/**
	 * Milliseconds the countdown runs, computed in setMeUpFinal and read when a view's layout
	 * callback starts visualCountDownTimer.
	 */
	private long countDownLength;
	/**
	 * The offer being shown; show() and both view constructors read it, so a setMeUp method must
	 * run before show().
	 */
	private CheckoutPricePointResponse itemToBuy;

	/**
	 * The single countdown shared by both views; visualCountDownTimer cancels any previous one
	 * before it replaces it, so only one ticks at a time.
	 */
	private CountDownTimer countDownTimerExpire;

	/**
	 * At most one of each view type is kept; show() replaces the instance of the chosen type, and
	 * dismiss() sets both to null.
	 */
	private CrazyOfferView crazyOfferView;
	private SimpleOfferView simpleOfferView;

	/**
	 * The activity is kept separately from the context because the particle system is built on it.
	 * The theme named here sets the window style.
	 */
	public OfferDialog(Context context, Activity activity, OfferDialogListener listener)
	{
		super(context, R.style.FullScreenNoAnimDialogTheme);
		this.context = context;
		this.activity = activity;
		this.offerDialogListener = listener;
	}

	/**
	 * Wires the layout once: both buy buttons forward to the listener, and both close buttons
	 * share closeBtnOnClickListener. The frames and the crown are looked up here, because the view
	 * classes and animations reuse these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offer_dialog);

		findViewById(R.id.crazyBuyBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				offerDialogListener.onBuyClicked();
			}
		});
		findViewById(R.id.simpleBuyBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				offerDialogListener.onBuyClicked();
			}
		});
		parentLayout = (FrameLayout) findViewById(R.id.parentLayout);
		backOverlayLayout = (FrameLayout) findViewById(R.id.backOverlay);
		dialogFrameCrazy = (FrameLayout) findViewById(R.id.frameCrazy);
		dialogFrameFirst = (FrameLayout) findViewById(R.id.simpleFrameFirstTime);
		imgCrown = (ImageView) findViewById(R.id.crazyCrownImg);
		findViewById(R.id.crazyCloseBtn).setOnClickListener(closeBtnOnClickListener);
		findViewById(R.id.simpleCloseBtn).setOnClickListener(closeBtnOnClickListener);
	}

	/**
	 * Chooses one of four offline offers from the main response. The store sub id selects the
	 * _amazon or _google pair, and the good type selects chips or diamonds. Any type other than
	 * CHIPS gets the diamonds offer. A null field ends up in the null check of setMeUpFinal, and
	 * nothing is shown.
	 */
	public void setMeUpForOfflineInstantOffer(VirtualGoodType type)
	{
		Logger.d("OfferDialog", "setMeUpForOfflineInstantOffer: ");
		if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
		{
			setMeUpFinal(type == VirtualGoodType.CHIPS ?
				CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_amazon :
				CommonApplication.getInstance().mainResponse.offline_instant_offer_diamonds_amazon);
		}
		else
		{
			setMeUpFinal(type == VirtualGoodType.CHIPS ?
				CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_google :
				CommonApplication.getInstance().mainResponse.offline_instant_offer_diamonds_google);
		}
	}

	/**
	 * Same store choice as the offline case, but there is only one instant offer per store, so the
	 * good type is not involved.
	 */
	public void setMeUpForInstantOffer()
	{
		Logger.d("OfferDialog", "setMeUpForInstantOffer: ");
		if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
		{
			setMeUpFinal(CommonApplication.getInstance().mainResponse.instant_offer_amazon);
		}
		else
		{
			setMeUpFinal(CommonApplication.getInstance().mainResponse.instant_offer_google);
		}
	}

	public void setMeUpBySkuInstantOffer(CheckoutPricePointResponse pricePointResponse)
	{
		setMeUpFinal(pricePointResponse);
	}

	/**
	 * Single entry point for every setMeUp path. With a null response it returns without changing
	 * state or showing anything. Example of the timed case: with expireTime equal to now plus
	 * 90000, countDownLength becomes 90000, so the countdown shows one and a half minutes.
	 */
	public void setMeUpFinal(CheckoutPricePointResponse pricePointResponse)
	{
		if(null == pricePointResponse)
		{
			Logger.d("OfferDialog", "pricePointResponse = null!!! return!");
			return;
		}

		// Zero means updateTimer has set no expiry, so the countdown length is the offer's
		// expires_in. Any other value, set by updateTimer, has the current time in milliseconds
		// subtracted. The result is the countdown length handed to visualCountDownTimer.
		if (expireTime == 0)
		{
			countDownLength = pricePointResponse.expires_in;
		}
		else
		{
			countDownLength = expireTime - System.currentTimeMillis();
		}
		this.itemToBuy = pricePointResponse;

		// Hiding first and then calling show() again makes a second offer, arriving while the
		// dialog is open, rebuild its view and restart the entrance and countdown.
		if (isShowing())
		{
			hide();
		}
		show();
	}

	/**
	 * Shared by both close buttons; it disables the clicked button so repeated taps during the
	 * exit animation cannot start a second close.
	 */
	View.OnClickListener closeBtnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			v.setEnabled(false);
			closeDialog(0);
		}
	};

	/**
	 * Plays the exit animation of whichever view exists, and dismisses in its end listener. If
	 * there is no view, the empty AnimatorSet still ends, after startDelay, and dismiss still
	 * runs. If both fields are set, the simple view's exit set replaces the crazy one.
	 */
	private void closeDialog(long startDelay)
	{
		AnimatorSet finishAnimSet = new AnimatorSet();
		if (crazyOfferView != null)
		{
			finishAnimSet = crazyOfferView.exitAnim();
		}
		if (simpleOfferView != null)
		{
			finishAnimSet = simpleOfferView.exitAnim();
		}

		// Cancelling here keeps the timer from calling closeDialog again while the exit animation
		// is still running.
		if (countDownTimerExpire != null)
		{
			countDownTimerExpire.cancel();
		}

		finishAnimSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				dismiss();
			}
		});
		// The countdown passes 333 here, so the final 00 reading stays visible briefly; the close
		// button passes 0.
		finishAnimSet.setStartDelay(startDelay);
		finishAnimSet.start();
	}

	@Override
	public void dismiss()
	{
		// The offer views are stopped and dropped, and the countdown is cancelled. Back press also
		// ends up here through setCancelable(true); it skips the exit animation but still stops
		// every loop.
		if (crazyOfferView != null)
		{
			crazyOfferView.stopAnimations();
			crazyOfferView = null;
		}

		if (simpleOfferView != null)
		{
			simpleOfferView.stopAnimations();
			simpleOfferView = null;
		}

		if (countDownTimerExpire != null)
		{
			countDownTimerExpire.cancel();
		}

		super.dismiss();
	}

	@Override
	public void show()
	{
		// super.show() must run first, so the window and content exist before the buttons and
		// layout are touched.
		super.show();
		// Close buttons were disabled by the previous close click, so they are enabled again for
		// each showing.
		findViewById(R.id.crazyCloseBtn).setEnabled(true);
		findViewById(R.id.simpleCloseBtn).setEnabled(true);
		scaleViewXY(parentLayout);

		// Any price point type other than CRAZY_OFFER gets the simple layout. The old view of the
		// same type is stopped first, because its looping animators would otherwise keep
		// restarting on the shared views.
		if (itemToBuy.price_point_type == PricePointType.CRAZY_OFFER.getId())
		{
			if (crazyOfferView != null)
			{
				crazyOfferView.stopAnimations();
			}
			crazyOfferView = new CrazyOfferView();
			crazyOfferView.startAnimation();
		}
		else
		{
			if (simpleOfferView != null)
			{
				simpleOfferView.stopAnimations();
			}
			simpleOfferView = new SimpleOfferView();
			simpleOfferView.startAnimation();
		}

	}

	/**
	 * Only stores the value; it takes effect at the next setMeUpFinal call, which turns it into
	 * countDownLength.
	 */
	public void updateTimer(long expire)
	{
		expireTime = expire;
	}

	/**
	 * Drives the crazy offer layout: it shows that frame and the crown, fills the texts, and owns
	 * the looping lights, crown, price, hourglass and particle animations until stopAnimations.
	 */
	class CrazyOfferView
	{
		private ImageView hourGlass;
		private FrameLayout ribbonLayout;
		private ImageView virtualGoodTypeImg;
		private TextView expireTimeText;
		private TextView expiresInText;
		private TextView titleText;
		private TextView whatToBuyText;
		private TextView forOnlyText;
		private TextView exPriceText;
		private TextView priceText;
		private ImageView lightsAImg;
		private ImageView lightsBImg;
		private Button buyButton;
		private AnimatorSet entranceAnim;
		private AnimatorSet lightsBlinkAnim;
		private AnimatorSet crownBounceAnim;
		private AnimatorSet priceLoopAnim;
		private AnimatorSet hourglassAnim;
		/**
		 * Negative pixel offset above the crown's rest position, set once layout gives the crown a
		 * height; the entrance and bounce animations move between it and zero.
		 */
		private float crownOffsetY;
		private ParticleSystem leftParticles;
		private ParticleSystem rightParticles;

		/**
		 * Switches visibility to the crazy frame and reads its child views. The views are set to
		 * transparent right away, so nothing shows at full alpha before the entrance animation
		 * begins after layout.
		 */
		public CrazyOfferView()
		{
			dialogFrameFirst.setVisibility(View.INVISIBLE);
			dialogFrameCrazy.setVisibility(View.VISIBLE);
			imgCrown.setVisibility(View.VISIBLE);

			ribbonLayout = (FrameLayout) findViewById(R.id.crazyRibbonLayout);
			buyButton = (Button) findViewById(R.id.crazyBuyBtn);
			hourGlass = (ImageView) findViewById(R.id.crazyHourGlass);
			virtualGoodTypeImg = (ImageView) findViewById(R.id.crazyVirtualGoodType);
			lightsAImg = (ImageView) findViewById(R.id.crazyImgLights1);
			lightsBImg = (ImageView) findViewById(R.id.crazyImgLights2);
			expiresInText = (TextView) findViewById(R.id.crazyTxtExpiresIn);
			expireTimeText = (TextView) findViewById(R.id.crazyTxtExpireTime);
			titleText = (TextView) findViewById(R.id.crazyTxtTitle);
			whatToBuyText = (TextView) findViewById(R.id.crazyTxtWhatToBuy);
			forOnlyText = (TextView) findViewById(R.id.crazyTxtForOnly);
			exPriceText = (TextView) findViewById(R.id.crazyTxtExPrice);
			priceText = (TextView) findViewById(R.id.crazyTxtPrice);

			expiresInText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			expireTimeText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			titleText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			whatToBuyText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			forOnlyText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			exPriceText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			priceText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);

			if (itemToBuy.virtual_good_type == VirtualGoodType.CHIPS)
			{
				virtualGoodTypeImg.setBackgroundResource(R.drawable.inst_offer_crazy_chips);
				whatToBuyText.setText(whatToBuyText.getText().toString().replace("%1", "Chips"));
			}
			else
			{
				virtualGoodTypeImg.setBackgroundResource(R.drawable.inst_offer_crazy_diamonds);
				whatToBuyText.setText(whatToBuyText.getText().toString().replace("%1", "Diamonds"));
			}

			priceText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			whatToBuyText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			titleText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			forOnlyText.setShadowLayer(2f, 2f, 2f, Color.BLACK);

			ObjectAnimator.ofFloat(backOverlayLayout, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(dialogFrameCrazy, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(imgCrown, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(lightsAImg, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(lightsBImg, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(whatToBuyText, "alpha", 0).setDuration(0).start();
			ObjectAnimator.ofFloat(priceText, "alpha", 0).setDuration(0).start();
			crownBounceAnim = crownBounceAnim();
			lightsBlinkAnim = lightsBlinkAnim();

			// These assignments replace the whatToBuy text set above. The prices get a dollar sign
			// and a trailing space, for example price 4.99 shows as "$4.99 ".
			String chipsOrDiamond = context.getResources()
				.getString(itemToBuy.virtual_good_type == VirtualGoodType.CHIPS ? R.string.chips : R.string.diamonds);
			titleText.setText(itemToBuy.description);
			priceText.setText("$" + itemToBuy.price + " ");
			exPriceText.setText("$" + itemToBuy.xprice + " ");
			whatToBuyText.setText(NumberFormatter.format(itemToBuy.value) + " " + chipsOrDiamond);
		}

		/**
		 * With destroy false, the systems are kept referenced so a later burst can replace them;
		 * stopAnimations passes true to drop them.
		 */
		private void stopParticles(boolean destroy)
		{
			if (leftParticles != null)
			{
				leftParticles.a();
				leftParticles.b();

				if (destroy)
				{
					leftParticles = null;
				}
			}
			if (rightParticles != null)
			{
				rightParticles.a();

				rightParticles.b();

				if (destroy)
				{
					rightParticles = null;
				}
			}
		}

		/**
		 * Animation is delayed until the next global layout, because crownOffsetY needs the
		 * measured crown height. The listener removes itself on its first call, so the entrance
		 * and countdown start once per show.
		 */
		public void startAnimation()
		{
			parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{
					// The removal method was renamed at API 16, and the older name is used only
					// below that level.
					if (Build.VERSION.SDK_INT >= 16)
					{
						parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else
					{
						parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					}

					// Example: a crown 200 px tall gives an offset of -24 px, so it enters from 24
					// px above and then bounces between 0 and -24.
					crownOffsetY = -imgCrown.getHeight() * 0.12f;
					entranceAnim = entranceAnim();
					entranceAnim.start();
					visualCountDownTimer(expireTimeText, countDownLength);
				}
			});
		}

		/**
		 * Cancels every animator this view owns and destroys its particles. The countdown is left
		 * to closeDialog and dismiss.
		 */
		public void stopAnimations()
		{
			stopParticles(true);
			killAnimSet(entranceAnim);
			killAnimSet(crownBounceAnim);
			killAnimSet(lightsBlinkAnim);
			killAnimSet(priceLoopAnim);
			killAnimSet(hourglassAnim);
		}

		/**
		 * Starts all parts together and staggers them by start delays measured from the entrance
		 * start. The overlay runs from 0 to 266 ms. The frame starts at 500 ms, the lights and
		 * text at 667 ms, the ribbons at 816 ms and the blinking at 833 ms. The crown starts at
		 * 667 ms and its bounce 333 ms later, and the hourglass spins from 2000 ms.
		 */
		private AnimatorSet entranceAnim()
		{
			alphaZeroMe(backOverlayLayout);
			alphaZeroMe(dialogFrameCrazy);
			alphaZeroMe(imgCrown);
			alphaZeroMe(lightsAImg);
			alphaZeroMe(lightsBImg);

			// The crown starts raised, so crownShowAnim2 below can drop it from this position down
			// to zero.
			imgCrown.setTranslationY(crownOffsetY);

			AnimatorSet set = new AnimatorSet();

			final ObjectAnimator overlayShowAnim = ObjectAnimator.ofFloat(backOverlayLayout, "alpha", 0.0f, 0.7f).setDuration(266);
			overlayShowAnim.setInterpolator(new SineEaseInterpolator(266, EaseInterpolator.InterpolatorType.EASE_OUT));

			final AnimatorSet dialogShowAnim = viewShowAnimSet(dialogFrameCrazy, 0, 1.1f);
			dialogShowAnim.setStartDelay(500);

			AnimatorSet glowShowAnim1 = viewShowAnimSet(lightsAImg, 667, 1.1f);
			AnimatorSet glowShowAnim2 = viewShowAnimSet(lightsBImg, 667, 1.1f);

			lightsBlinkAnim = lightsBlinkAnim();
			lightsBlinkAnim.setStartDelay(833);

			final ObjectAnimator crownShowAnim1 = ObjectAnimator.ofFloat(imgCrown, "alpha", 0.f, 1.0f).setDuration(83);
			crownShowAnim1.setInterpolator(new BackEaseInterpolator(83, 0f, 1f, EaseInterpolator.InterpolatorType.EASE_OUT));

			// Reads the translation set just above as its start value, so this must stay after
			// setTranslationY.
			final ObjectAnimator crownShowAnim2 = ObjectAnimator.ofFloat(imgCrown, "translationY", imgCrown.getTranslationY(), 0.0f).setDuration((200 + 133));
			crownShowAnim2.setInterpolator(new BackEaseInterpolator(200 + 133, 0f, 1f, EaseInterpolator.InterpolatorType.EASE_OUT));

			crownBounceAnim = crownBounceAnim();
			crownBounceAnim.setStartDelay(333);

			AnimatorSet crownSet = new AnimatorSet();
			crownSet.playTogether(crownShowAnim1, crownShowAnim2, crownBounceAnim);
			// Delays relative to crownSet add together, so the bounce begins at 667 + 333 = 1000
			// ms into the entrance.
			crownSet.setStartDelay(667);


			priceLoopAnim = txtLoopAnimator(whatToBuyText, priceText);
			priceLoopAnim.setStartDelay(400 + 267);



			// buy button, ribbon and hourglass show anim
			AnimatorSet ribbonsShowAnim = new AnimatorSet();
			ribbonsShowAnim.playTogether(viewShowAnimSet(buyButton), viewShowAnimSet(ribbonLayout), viewShowAnimSet(hourGlass));
			// 48 * 17 gives 816 ms; the ribbons, button and hourglass use the default 0.7 pop-in
			// scale.
			ribbonsShowAnim.setStartDelay(48 * 17);


			hourglassAnim = hourglassAnim(hourGlass);
			hourglassAnim.setStartDelay(2 * 1000);


			set.playTogether(overlayShowAnim,
				dialogShowAnim,
				glowShowAnim1,
				glowShowAnim2,
				crownSet,
				viewShowAnimSet(whatToBuyText, 667),
				viewShowAnimSet(priceText, 667),
				priceLoopAnim,
				lightsBlinkAnim,
				hourglassAnim,
				ribbonsShowAnim);

			// When the frame has popped in, at 833 ms, a sound plays and earlier particles are
			// stopped. For diamond offers only, two bursts follow. The zero-length ValueAnimators
			// act as timers, so the left burst fires 333 ms later and the right one 667 ms later.
			dialogShowAnim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					CommonApplication.getSoundPlayer().play(26);

					stopParticles(false);

					if (itemToBuy.virtual_good_type == VirtualGoodType.DIAMONDS)
					{

						ValueAnimator leftOffer = ValueAnimator.ofFloat(0f);
						leftOffer.setStartDelay(333);
						leftOffer.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								emitParticles(leftParticles, findViewById(R.id.crazyLeftParticles));
							}
						});
						leftOffer.start();

						ValueAnimator rightOffer = ValueAnimator.ofFloat(0f);
						rightOffer.setStartDelay(667);
						rightOffer.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								emitParticles(rightParticles, findViewById(R.id.crazyRightParticles));
							}
						});
						rightOffer.start();
					}
				}

			});

			return set;
		}

		/**
		 * The target's id decides which field keeps the new system: the left-particles view goes
		 * to leftParticles, and any other view to rightParticles. stopParticles later finds the
		 * system there.
		 */
		private void emitParticles(ParticleSystem particles, View targetView)
		{
			// A burst still pending after this view was stopped and dropped is skipped.
			if (crazyOfferView != this)
			{
				return;
			}
			ParticleSystem ps = new ParticleSystem(activity, 500, R.drawable.video_reward_gift_back_flash, 1200);
			ps.a(parentLayout);
			ps.b(0.2f, 0.5f);
			ps.c(90, 180);
			ps.a(200, new AccelerateInterpolator());
			ps.setScaleFactor(1f);
			if (targetView.getId() == R.id.crazyLeftParticles)
			{
				leftParticles = ps;
			}
			else
			{
				rightParticles = ps;
			}
			ps.a(targetView, 0, 1);
		}

		/**
		 * The frame and crown fade over 333 ms, and the overlay starts 333 ms later and fades over
		 * 266 ms. The set therefore ends, and the dialog dismisses, about 599 ms after it starts.
		 */
		private AnimatorSet exitAnim()
		{
			AnimatorSet set = new AnimatorSet();

			ObjectAnimator overlayHideAnim = ObjectAnimator.ofFloat(backOverlayLayout, "alpha", backOverlayLayout.getAlpha(), 0).setDuration(266);
			overlayHideAnim.setInterpolator(new SineEaseInterpolator(266, EaseInterpolator.InterpolatorType.EASE_OUT));
			overlayHideAnim.setStartDelay(333);

			ObjectAnimator dialogHideAnim = ObjectAnimator.ofFloat(dialogFrameCrazy, "alpha", 1, 0).setDuration(333);
			dialogHideAnim.setInterpolator(new SineEaseInterpolator(333, EaseInterpolator.InterpolatorType.EASE_OUT));

			ObjectAnimator crownHideAnim = ObjectAnimator.ofFloat(imgCrown, "alpha", imgCrown.getAlpha(), 0).setDuration(333);
			crownHideAnim.setInterpolator(new SineEaseInterpolator(333, EaseInterpolator.InterpolatorType.EASE_OUT));

			set.playTogether(overlayHideAnim, dialogHideAnim, crownHideAnim);
			return set;
		}

		/**
		 * Uses ObjectAnimators with only an end value, so each animates from the current alpha.
		 * Traced: A drops to 0.3 and B rises to 1 at once, then A holds at 0.3 for 222 ms. Next A
		 * rises to 1 and B drops to 0.3, and B holds for 222 ms. The two lights therefore
		 * alternate in a 444 ms cycle that restarts forever.
		 */
		private AnimatorSet lightsBlinkAnim()
		{
			final AnimatorSet anim = new AnimatorSet();

			final ObjectAnimator lightsOutAnim = ObjectAnimator.ofFloat(lightsAImg, "alpha", 0.3f).setDuration(0);

			final ObjectAnimator lights2OnAnim = ObjectAnimator.ofFloat(lightsBImg, "alpha", 1).setDuration(0);

			final ObjectAnimator lightsDimAnim = ObjectAnimator.ofFloat(lightsAImg, "alpha", 0.3f).setDuration(222);

			final ObjectAnimator lightsOnAnim = ObjectAnimator.ofFloat(lightsAImg, "alpha", 1).setDuration(0);

			final ObjectAnimator lights2OutAnim = ObjectAnimator.ofFloat(lightsBImg, "alpha", 0.3f).setDuration(0);

			final ObjectAnimator lights2DimAnim = ObjectAnimator.ofFloat(lightsBImg, "alpha", 0.3f).setDuration(222);

			// The restart clears the 833 ms entrance delay, so only the first cycle waits;
			// killAnimSet removes this listener to end the loop.
			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					anim.setStartDelay(0);
					anim.start();
				}
			});

			anim.playSequentially(lightsOutAnim,
				lights2OnAnim,
				lightsDimAnim,
				lightsOnAnim,
				lights2OutAnim,
				lights2DimAnim);

			return anim;
		}

		/**
		 * Moves the crown up to crownOffsetY over 1516 ms and back over 1516 ms, and restarts at
		 * the end. The offset is read when this is built, so building it before layout, as the
		 * constructor does, gives a zero offset.
		 */
		private AnimatorSet crownBounceAnim()
		{
			final AnimatorSet anim = new AnimatorSet();

			ObjectAnimator leftAnim = ObjectAnimator.ofFloat(imgCrown, "translationY", 0f, crownOffsetY).setDuration(1516);
			leftAnim.setInterpolator(new SineEaseInterpolator(1516, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

			ObjectAnimator rightAnim = ObjectAnimator.ofFloat(imgCrown, "translationY", crownOffsetY, 0f).setDuration(1516);
			rightAnim.setInterpolator(new SineEaseInterpolator(1516, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

			// The start delay is not reset here, so the 333 ms set in entranceAnim also comes
			// before each restart.
			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					anim.start();
				}
			});

			anim.playSequentially(leftAnim, rightAnim);

			return anim;
		}
	}

	/**
	 * Drives the simple offer layout: the frame with the good image, two glow layers, and the
	 * looping price, hourglass and glow animations. It has no crown or particles.
	 */
	class SimpleOfferView
	{
		private ImageView hourGlass;
		private LinearLayout ribbonLayout;
		private ImageView virtualGoodTypeImg;
		private ImageView glowAImg;
		private ImageView glowBImg;
		private TextView expiresText;
		private TextView expireTimeText;
		private TextView titleText;
		private TextView whatToBuyText;
		private TextView forOnlyText;
		private TextView exPriceText;
		private TextView priceText;
		private Button buyButton;
		private AnimatorSet entranceAnim;
		private AnimatorSet priceLoopAnim;
		private AnimatorSet hourglassAnim;
		private AnimatorSet glowABlinkAnim;
		private AnimatorSet glowBPulseAnim;

		/**
		 * The chips and diamonds branches also set a different text size, 38 sp for chips and 30
		 * sp for diamonds. The crazy frame is hidden and the crown removed from layout.
		 */
		public SimpleOfferView()
		{
			dialogFrameFirst.setVisibility(View.VISIBLE);
			dialogFrameCrazy.setVisibility(View.INVISIBLE);
			imgCrown.setVisibility(View.GONE);

			ribbonLayout = (LinearLayout) findViewById(R.id.simpleRibbonLayout);
			buyButton = (Button) findViewById(R.id.simpleBuyBtn);
			hourGlass = (ImageView) findViewById(R.id.simpleHourGlass);
			virtualGoodTypeImg = (ImageView) findViewById(R.id.simpleImgVirtualGoodType);
			glowAImg = (ImageView) findViewById(R.id.simpleImgVirtualGoodTypeGlowA);
			glowBImg = (ImageView) findViewById(R.id.simpleImgVirtualGoodTypeGlowB);
			expiresText = (TextView) findViewById(R.id.simpleTxtExpires);
			expireTimeText = (TextView) findViewById(R.id.simpleTxtExpireTime);
			titleText = (TextView) findViewById(R.id.simpleTxtTitle);
			whatToBuyText = (TextView) findViewById(R.id.simpleTxtWhatToBuy);
			forOnlyText = (TextView) findViewById(R.id.simpleTxtForOnly);
			exPriceText = (TextView) findViewById(R.id.simpleTxtExPrice);
			priceText = (TextView) findViewById(R.id.simpleTxtPrice);

			expiresText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			expireTimeText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			titleText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			whatToBuyText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			forOnlyText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			exPriceText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);
			priceText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);

			if (itemToBuy.virtual_good_type == VirtualGoodType.CHIPS)
			{
				virtualGoodTypeImg.setBackgroundResource(R.drawable.inst_offer_chips);
				glowAImg.setBackgroundResource(R.drawable.inst_offer_chips_glow1);
				glowBImg.setBackgroundResource(R.drawable.inst_offer_chips_glow2);
				whatToBuyText.setText(whatToBuyText.getText().toString().replace("%1", "Chips"));
				whatToBuyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
			}
			else
			{
				virtualGoodTypeImg.setBackgroundResource(R.drawable.inst_offer_diamonds);
				glowAImg.setBackgroundResource(R.drawable.inst_offer_diamonds_glow1);
				glowBImg.setBackgroundResource(R.drawable.inst_offer_diamonds_glow2);
				whatToBuyText.setText(whatToBuyText.getText().toString().replace("%1", "Diamonds"));
				whatToBuyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			}

			priceText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			whatToBuyText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			titleText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			forOnlyText.setShadowLayer(2f, 2f, 2f, Color.BLACK);

			FrameLayout dialogFirstTime = (FrameLayout) findViewById(R.id.simpleFrameFirstTime);
			dialogFirstTime.setVisibility(View.VISIBLE);

			imgCrown.setVisibility(View.GONE);

			dialogFrameCrazy.setVisibility(View.INVISIBLE);

			String chipsOrDiamond = context.getResources().getString((itemToBuy.virtual_good_type == VirtualGoodType.CHIPS ? R.string.chips : R.string.diamonds));
			titleText.setText(itemToBuy.description);
			priceText.setText("$" + itemToBuy.price + " ");
			exPriceText.setText("$" + itemToBuy.xprice + " ");
			whatToBuyText.setText(NumberFormatter.format(itemToBuy.value) + " " + chipsOrDiamond);
		}

		/**
		 * Waits for layout in the same way as the crazy view. The measured size is not read here,
		 * but the entrance and countdown still start only after the first global layout of this
		 * showing.
		 */
		public void startAnimation()
		{
			parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{
					if (Build.VERSION.SDK_INT >= 16)
					{
						parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else
					{
						parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					}

					entranceAnim = buildEntranceAnim();
					entranceAnim.start();
					visualCountDownTimer(expireTimeText, countDownLength);
				}
			});
		}

		/**
		 * Same timing as the crazy exit without the crown: the frame fades over 333 ms, and the
		 * overlay fades from 333 to 599 ms.
		 */
		private AnimatorSet exitAnim()
		{
			AnimatorSet set = new AnimatorSet();

			ObjectAnimator overlayHideAnim = ObjectAnimator.ofFloat(backOverlayLayout, "alpha", backOverlayLayout.getAlpha(), 0).setDuration(266);
			overlayHideAnim.setInterpolator(new SineEaseInterpolator(266, EaseInterpolator.InterpolatorType.EASE_OUT));
			overlayHideAnim.setStartDelay(333);

			ObjectAnimator dialogHideAnim = ObjectAnimator.ofFloat(dialogFrameFirst, "alpha", 1, 0).setDuration(333);
			dialogHideAnim.setInterpolator(new SineEaseInterpolator(333, EaseInterpolator.InterpolatorType.EASE_OUT));

			set.playTogether(overlayHideAnim, dialogHideAnim);
			return set;
		}

		public void stopAnimations()
		{

			killAnimSet(entranceAnim);
			killAnimSet(priceLoopAnim);
			killAnimSet(hourglassAnim);
			killAnimSet(glowABlinkAnim);
			killAnimSet(glowBPulseAnim);

		}

		/**
		 * Timeline from the entrance start: the overlay runs from 0 to 266 ms and the frame starts
		 * at 500 ms. The ribbons start at 816 ms, and the price loop and glow fade-in at 667 ms.
		 * The glow A blink starts at 833 ms, the glow B pulse at 933 ms and the hourglass at 2000
		 * ms. The sound plays when the frame's pop-in ends.
		 */
		private AnimatorSet buildEntranceAnim()
		{
			alphaZeroMe(backOverlayLayout);
			alphaZeroMe(dialogFrameFirst);
			alphaZeroMe(glowAImg);
			alphaZeroMe(glowBImg);

			AnimatorSet anim = new AnimatorSet();

			ObjectAnimator overlayShowAnim = ObjectAnimator.ofFloat(backOverlayLayout, "alpha", 0.0f, 0.7f).setDuration(266);
			overlayShowAnim.setInterpolator(new SineEaseInterpolator(266, EaseInterpolator.InterpolatorType.EASE_OUT));

			AnimatorSet dialogShowAnim = viewShowAnimSet(dialogFrameFirst, 0, 1.1f);
			dialogShowAnim.setStartDelay(500);

			AnimatorSet ribbonsAnim = new AnimatorSet();
			ribbonsAnim.playTogether(viewShowAnimSet(buyButton, 0), viewShowAnimSet(ribbonLayout, 0), viewShowAnimSet(hourGlass, 0));
			ribbonsAnim.setStartDelay(48 * 17);

			priceLoopAnim = txtLoopAnimator(whatToBuyText, priceText);
			priceLoopAnim.setStartDelay(400 + 267);

			ObjectAnimator showGlowAAnim = ObjectAnimator.ofFloat(glowAImg, "alpha", 0, 1).setDuration(166);
			ObjectAnimator showGlowBAnim = ObjectAnimator.ofFloat(glowBImg, "alpha", 0, 1).setDuration(166);
			showGlowAAnim.setInterpolator(new SineEaseInterpolator(166, EaseInterpolator.InterpolatorType.EASE_OUT));
			showGlowBAnim.setInterpolator(new SineEaseInterpolator(166, EaseInterpolator.InterpolatorType.EASE_OUT));

			AnimatorSet glowShowAnim = new AnimatorSet();
			glowShowAnim.playTogether(showGlowAAnim, showGlowBAnim);
			glowShowAnim.setStartDelay(400 + 267);

			glowABlinkAnim = buildGlowABlinkAnim();
			glowABlinkAnim.setStartDelay(500 + 333);

			glowBPulseAnim = buildGlowBPulseAnim();
			glowBPulseAnim.setStartDelay(500 + 433);

			hourglassAnim = hourglassAnim(hourGlass);
			hourglassAnim.setStartDelay(2 * 1000);

			anim.playTogether(
				overlayShowAnim,
				dialogShowAnim,
				viewShowAnimSet(whatToBuyText, 667),
				viewShowAnimSet(priceText, 667),
				priceLoopAnim,
				hourglassAnim,
				ribbonsAnim,
				glowABlinkAnim,
				glowBPulseAnim,
				glowShowAnim
			);

			dialogShowAnim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					CommonApplication.getSoundPlayer().play(27);
				}

			});

			return anim;
		}

		/**
		 * Glow A fades from 1.0 to 0.2 over 1800 ms and back over 1800 ms, a 3600 ms cycle that
		 * restarts with no delay.
		 */
		private AnimatorSet buildGlowABlinkAnim()
		{
			final AnimatorSet anim = new AnimatorSet();

			final ObjectAnimator lightsOutAnim = ObjectAnimator.ofFloat(glowAImg, "alpha", 1.0f, 0.2f).setDuration(1800);
			lightsOutAnim.setInterpolator(new SineEaseInterpolator(1800, EaseInterpolator.InterpolatorType.EASE_OUT));

			final ObjectAnimator lightsOnAnim = ObjectAnimator.ofFloat(glowAImg, "alpha", 0.2f, 1.0f).setDuration(1800);
			lightsOnAnim.setInterpolator(new SineEaseInterpolator(1800, EaseInterpolator.InterpolatorType.EASE_OUT));

			anim.playSequentially(lightsOutAnim, lightsOnAnim);

			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					anim.setStartDelay(0);
					anim.start();
				}
			});
			return anim;
		}

		/**
		 * Glow B flickers between 1.0 and 0.8, 116 ms each way, a 232 ms cycle that restarts with
		 * no delay.
		 */
		private AnimatorSet buildGlowBPulseAnim()
		{
			final AnimatorSet anim = new AnimatorSet();

			final ObjectAnimator lightsOutAnim = ObjectAnimator.ofFloat(glowBImg, "alpha", 1.0f, 0.8f).setDuration(116);
			lightsOutAnim.setInterpolator(new SineEaseInterpolator(116, EaseInterpolator.InterpolatorType.EASE_OUT));

			final ObjectAnimator lightsOnAnim = ObjectAnimator.ofFloat(glowBImg, "alpha", 0.8f, 1.0f).setDuration(116);
			lightsOnAnim.setInterpolator(new SineEaseInterpolator(116, EaseInterpolator.InterpolatorType.EASE_OUT));

			anim.playSequentially(lightsOutAnim, lightsOnAnim);

			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					anim.setStartDelay(0);
					anim.start();
				}
			});
			return anim;
		}
	}

	/**
	 * Pop-in for one view: a 166 ms fade from 0 to 1, and a 333 ms scale from the given scale to 1
	 * with an overshooting back ease. Alpha and scale are set at once, so a view waiting out
	 * startDelay stays hidden at its start scale instead of flashing at full size.
	 */
	private AnimatorSet viewShowAnimSet(View view, long startDelay, float scale)
	{
		final AnimatorSet set = new AnimatorSet();

		final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.0f).setDuration(166);
		view.setAlpha(0.f);

		view.setScaleX(scale);
		view.setScaleY(scale);

		alphaAnim.setInterpolator(new SineEaseInterpolator(166, EaseInterpolator.InterpolatorType.EASE_OUT));

		final ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", scale, 1.0f).setDuration(333);
		scaleXAnim.setInterpolator(new BackEaseInterpolator(333, 0f, 1f, EaseInterpolator.InterpolatorType.EASE_OUT));

		final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", scale, 1.0f).setDuration(333);
		scaleYAnim.setInterpolator(new BackEaseInterpolator(333, 0f, 1f, EaseInterpolator.InterpolatorType.EASE_OUT));

		set.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		set.setStartDelay(startDelay);

		return set;
	}

	/**
	 * Defaults to a 0.7 start scale, so the view grows into place; the frame calls use 1.1 and
	 * shrink in instead.
	 */
	private AnimatorSet viewShowAnimSet(View view)
	{
		return viewShowAnimSet(view, 0, 0.7f);
	}

	private AnimatorSet viewShowAnimSet(View view, long startDelay)
	{
		return viewShowAnimSet(view, startDelay, 0.7f);
	}

	/**
	 * Listeners are removed before cancel and end, because the loop sets restart themselves in
	 * onAnimationEnd; ending them with listeners attached would start them again.
	 */
	private void killAnimSet(AnimatorSet set)
	{
		if (set != null)
		{
			set.removeAllListeners();
			set.cancel();
			set.end();
		}
	}

	/**
	 * A zero-length animator starting with only an end value sets alpha to 0 right away.
	 */
	private void alphaZeroMe(View view)
	{
		ObjectAnimator.ofFloat(view, "alpha", 0).setDuration(0).start();
	}

	/**
	 * One cycle, times from the cycle start: whatToBuy grows to 1.2 over 0 to 500 ms and shrinks
	 * back over 516 to 1016 ms. The price grows over 699 to 1199 ms and shrinks over 1215 to 1715
	 * ms. The idle animator runs until 3247 ms, when mainSet ends and restarts itself. Both text
	 * views are passed in, so each layout gets its own loop.
	 */
	private AnimatorSet txtLoopAnimator(final TextView whatToBuyText, final TextView priceText)
	{
		final AnimatorSet set = new AnimatorSet();

		final ObjectAnimator upWhatToBuyX = ObjectAnimator.ofFloat(whatToBuyText, "scaleX", 1, 1.2f).setDuration(500);
		upWhatToBuyX.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		final ObjectAnimator upWhatToBuyY = ObjectAnimator.ofFloat(whatToBuyText, "scaleY", 1, 1.2f).setDuration(500);
		upWhatToBuyY.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		set.playTogether(upWhatToBuyX, upWhatToBuyY);

		final AnimatorSet resetSet = new AnimatorSet();

		final ObjectAnimator resetWhatToBuyX = ObjectAnimator.ofFloat(whatToBuyText, "scaleX", 1.2f, 1).setDuration(500);
		resetWhatToBuyX.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		final ObjectAnimator resetWhatToBuyY = ObjectAnimator.ofFloat(whatToBuyText, "scaleY", 1.2f, 1).setDuration(500);
		resetWhatToBuyY.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		resetSet.playTogether(resetWhatToBuyX, resetWhatToBuyY);
		resetSet.setStartDelay(12 * 43);

		final AnimatorSet upPriceSet = new AnimatorSet();

		final ObjectAnimator upPriceX = ObjectAnimator.ofFloat(priceText, "scaleX", 1, 1.2f).setDuration(500);
		upPriceX.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		final ObjectAnimator upPriceY = ObjectAnimator.ofFloat(priceText, "scaleY", 1, 1.2f).setDuration(500);
		upPriceY.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		upPriceSet.playTogether(upPriceX, upPriceY);
		upPriceSet.setStartDelay(699);

		final AnimatorSet resetPriceSet = new AnimatorSet();

		final ObjectAnimator resetPriceX = ObjectAnimator.ofFloat(priceText, "scaleX", 1.2f, 1).setDuration(500);
		resetPriceX.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		final ObjectAnimator resetPriceY = ObjectAnimator.ofFloat(priceText, "scaleY", 1.2f, 1).setDuration(500);
		resetPriceY.setInterpolator(new SineEaseInterpolator(500, EaseInterpolator.InterpolatorType.EASE_IN_OUT));

		resetPriceSet.playTogether(resetPriceX, resetPriceY);
		resetPriceSet.setStartDelay(1215);

		// idle animator that keeps the set running as a pause before it restarts
		final ObjectAnimator dummyLoop = ObjectAnimator.ofFloat(priceText, "scaleX", 1.0f, 1.0f).setDuration(1516);
		dummyLoop.setStartDelay(1731);

		final AnimatorSet mainSet = new AnimatorSet();
		mainSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				mainSet.start();
			}
		});

		mainSet.playTogether(set, resetSet, upPriceSet, resetPriceSet, dummyLoop);

		return mainSet;
	}

	/**
	 * Spins the view one full turn counter-clockwise over 833 ms. After the first run the end
	 * listener sets a 2666 ms delay and restarts, so later turns start 3499 ms apart.
	 */
	private AnimatorSet hourglassAnim(final View hourGlass)
	{
		final AnimatorSet set = new AnimatorSet();

		final ObjectAnimator animator = ObjectAnimator.ofFloat(hourGlass, "rotation", 0, -360).setDuration(833);
		animator.setInterpolator(new SineEaseInterpolator(833, EaseInterpolator.InterpolatorType.EASE_OUT));

		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				set.setStartDelay(2666);
				set.start();
			}
		});

		set.playTogether(animator);

		return set;
	}

	/**
	 * Counts down futureTime in one-second ticks and writes the remaining time into timeView. When
	 * it finishes, it shows zero and closes the dialog after 333 ms. A zero or negative futureTime
	 * gives no ticks and goes straight to onFinish.
	 */
	private void visualCountDownTimer(final TextView timeView, long futureTime)
	{
		Logger.d("OfferDialog", "visualCountDownTimer: " + futureTime);
		if (countDownTimerExpire != null)
		{
			countDownTimerExpire.cancel();
		}
		countDownTimerExpire = new CountDownTimer(futureTime, 1000)
		{
			@Override
			public void onTick(long ms)
			{
				updateHourlyBonus(timeView, ms);
			}

			@Override
			public void onFinish()
			{
				updateHourlyBonus(timeView, 0);
				closeDialog(333);
			}
		};

		countDownTimerExpire.start();
	}

	/**
	 * Clamps to zero, so the finished or any negative value shows DrawUtils.formatTime(0).
	 */
	private void updateHourlyBonus(TextView timeTextView, long ms)
	{
		if (ms > 0)
		{
			timeTextView.setText(DrawUtils.formatTime(ms));
		}
		else
		{
			timeTextView.setText(DrawUtils.formatTime(0));
		}
	}

	/**
	 * Scales the whole dialog by the screen size class: large by 1.35, xlarge by 1.7. Normal,
	 * small and any unlisted class keep 1.
	 */
	private void scaleViewXY(View view)
	{
		int screenType = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		float scale = 1;
		switch (screenType)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				scale = 1.35f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				scale = 1.7f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				scale = 1.f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				scale = 1.f;
				break;
		}
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	/**
	 * Returns the offer last passed to setMeUpFinal that was not null, or null before any.
	 */
	public CheckoutPricePointResponse getItemToBuy()
	{
		return itemToBuy;
	}

}

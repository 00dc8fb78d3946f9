/*
 * Drives the main-menu offer banner. show fades the banner in with an LED pulse and an hourglass
 * spin, then starts a countdown to the offer's time. update swaps the price point and restarts the
 * countdown only when that time changes. When the countdown ends, the banner fades out and the
 * listener gets onOfferFinished. Every second the remaining time is written to a text view, and at
 * some ticks the LEDs flash and the hourglass spins again; dismiss cancels the timer, and the
 * fade-out animator is shared through a static field so a newer controller can cancel a fade still
 * running.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.interpolation.EaseInterpolator;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.PricePointType;

public class MainMenuOfferController {

    /**
     * Seconds between repeated LED flashes and hourglass spins during the countdown.
     */
    private static int OFFER_FLASH_INTERVAL = 20;

    private OfferBtnViewWrapListener offerListener;
    private FrameLayout offerView;
    private FrameLayout buttonsBack;
    private ImageView hourGlass;
    private ImageView leds;
    private TextView timeText;

    /**
     * Kept so getPricePoint can report the offer on display; dismiss sets it to null.
     */
    private CheckoutPricePointResponse pricePoint;

    /**
     * Used as the moment the countdown reaches zero, in System.currentTimeMillis terms, since the
     * timer runs for startTime minus now.
     */
    private long startTime;
    private CountDownTimer countDownTimer;
    /**
     * Static, because the menu makes a new controller for the next offer while the last one may
     * still be fading out of the same view.
     */
    private static ObjectAnimator hideAnimator;

    public MainMenuOfferController(Activity view, OfferBtnViewWrapListener listener) {
        offerListener = listener;
        this.offerView = (FrameLayout) view.findViewById(R.id.mainMenuOfferView);
        buttonsBack = (FrameLayout) view.findViewById(R.id.offer_btns_back);
        hourGlass = (ImageView) view.findViewById(R.id.offer_hourGlass);
        leds = (ImageView) view.findViewById(R.id.offer_leds);
        timeText = (TextView) view.findViewById(R.id.offer_txtTime);
        timeText.setTypeface(CommonApplication.getInstance().leagueSpartanFont);

        offerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the constructor argument, not the offerListener field, so clicks still
                // reach the listener after dismiss clears the field.
                listener.onOfferClicked();
            }
        });

    }

    /**
     * Cancels any earlier timer first, so only one countdown drives the text and the finish
     * callback; ticks come once per 1000 ms.
     */
    private void startCountdown(Long milis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer =
                new CountDownTimer(milis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateTimeText(millisUntilFinished);

                        // flash the leds and spin the hour glass every OFFER_FLASH_INTERVAL seconds
                        int seconds = (int) ((millisUntilFinished) / 1000);
                        // Flashes at 40, 60, 80 and so on seconds left, but not at 20, since
                        // seconds must exceed the interval; 41 s left gives no flash and 40 s
                        // gives one.
                        if (seconds > OFFER_FLASH_INTERVAL && seconds % OFFER_FLASH_INTERVAL == 0) {
                            createFlashAnimation().start();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The last tick need not land on zero, so the text is forced to the zero
                        // reading before the banner hides.
                        updateTimeText(0);
                        hideOffer();
                        offerListener.onOfferFinished();
                    }

                }.start();
    }

    private void updateTimeText(long remainingMillis) {
        // Zero or negative remaining time is shown as the zero reading.
        if (remainingMillis > 0) {
            timeText.setText(DrawUtils.formatTime(remainingMillis));
        } else {
            timeText.setText(DrawUtils.formatTime(0));
        }
    }

    /**
     * Waits 333 ms, then fades the banner from full to zero alpha over 266 ms, about 600 ms in
     * all. The end listener makes the view INVISIBLE and clears the shared hideAnimator.
     */
    private void hideOffer() {
        int duration = 266;
        ObjectAnimator alphaOff = ObjectAnimator.ofFloat(offerView, "alpha", 1f, 0f).setDuration(duration);
        alphaOff.setInterpolator(new SineEaseInterpolator(duration, EaseInterpolator.InterpolatorType.EASE_OUT));
        alphaOff.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                hideAnimator = null;
                offerView.setVisibility(View.INVISIBLE);
            }
        });

        alphaOff.setStartDelay(333);
        // Published before starting, so show on this or a newer controller can cancel the pending
        // fade.
        hideAnimator = alphaOff;
        alphaOff.start();
    }


    public void show(CheckoutPricePointResponse pricePoint, long startTime) {
        this.startTime = startTime;
        this.pricePoint = pricePoint;
        // A crazy-offer price point gets its own button background; every other type gets the
        // standard one.
        if (pricePoint.price_point_type == PricePointType.CRAZY_OFFER.getId()) {
            buttonsBack.setBackgroundResource(R.drawable.inst_offer_crazy_mm_sale_btn_selector);
        } else {
            buttonsBack.setBackgroundResource(R.drawable.inst_offer_mm_sale_btn_selector);
        }

        final int fadeInTime = 266;
        final int ledsStart = 555;
        final int leddFadeTime = 999;

        // The cancel comes before the VISIBLE call below because Animator.cancel runs the end
        // listener, which sets the view INVISIBLE; in the reverse order the banner would stay
        // hidden.
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        offerView.setVisibility(View.VISIBLE);
        // Both alphas start from zero so the fade-in and the LED pulse begin from nothing, even if
        // an earlier animation left them visible.
        resetAlpha(offerView);
        resetAlpha(leds);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaOn = ObjectAnimator.ofFloat(offerView, "alpha", 0f, 1f).setDuration(fadeInTime);
        alphaOn.setInterpolator(new SineEaseInterpolator(fadeInTime, EaseInterpolator.InterpolatorType.EASE_OUT));
        // The LEDs go 0 to 1 and back to 0 over 999 ms, starting 555 ms in. The hourglass spin
        // starts at 1333 ms, after the 266 ms banner fade has ended.
        ObjectAnimator ledsAnim = ObjectAnimator.ofFloat(leds, "alpha", 0, 1, 0).setDuration(leddFadeTime);
        ledsAnim.setInterpolator(new SineEaseInterpolator(leddFadeTime, EaseInterpolator.InterpolatorType.EASE_OUT));
        ledsAnim.setStartDelay(ledsStart);
        AnimatorSet hourGlassAnim = createSpinAnimation(hourGlass);
        hourGlassAnim.setStartDelay(1333);
        set.playTogether(alphaOn, ledsAnim, hourGlassAnim);
        set.start();

        // The countdown length is the time left until startTime plus 222 ms. For example, a
        // startTime 60 000 ms ahead gives a 60 222 ms timer, so the first tick shows about 60 s.
        startCountdown(217l + 5 + (startTime - System.currentTimeMillis()));
    }

    public void update(CheckoutPricePointResponse pricePoint, long startTime) {
        this.pricePoint = pricePoint;

        if (pricePoint.price_point_type == PricePointType.CRAZY_OFFER.getId()) {
            buttonsBack.setBackgroundResource(R.drawable.inst_offer_crazy_mm_sale_btn_selector);
        } else {
            buttonsBack.setBackgroundResource(R.drawable.inst_offer_mm_sale_btn_selector);
        }

        // The timer is rebuilt only when the end time moved, and unlike show this path adds no
        // extra 222 ms and plays no fade-in.
        if (this.startTime != startTime) {
            this.startTime = startTime;
            startCountdown(startTime - System.currentTimeMillis());
        }
    }

    private AnimatorSet createFlashAnimation() {
        AnimatorSet set = new AnimatorSet();
        resetAlpha(leds);
        // The LED alpha keyframes 0, 1, 0.3, 1, 0 give a double blink lasting 1111 ms, played
        // together with a fresh hourglass spin.
        ObjectAnimator ledsAnim = ObjectAnimator.ofFloat(leds, "alpha", 0, 1, 0.3f, 1, 0).setDuration(1111);
        ledsAnim.setInterpolator(new SineEaseInterpolator(999, EaseInterpolator.InterpolatorType.EASE_OUT));
        set.playTogether(ledsAnim, createSpinAnimation(hourGlass));
        return set;
    }

    private AnimatorSet createSpinAnimation(View image) {
        AnimatorSet spinHourGlass = new AnimatorSet();
        int duration = 833;
        // One full turn counter-clockwise, 0 to -360 degrees, in 833 ms. Because each spin starts
        // from 0, repeated spins do not add up rotation.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotation", 0f, -360f).setDuration(duration);
        rotateAnim.setInterpolator(new SineEaseInterpolator(duration, EaseInterpolator.InterpolatorType.EASE_OUT));
        spinHourGlass.playTogether(rotateAnim);
        return spinHourGlass;
    }

    /**
     * Cancels the countdown so neither ticks nor onFinish run afterwards; it does not hide the
     * view or stop animations already running.
     */
    public void dismiss() {
        this.pricePoint = null;
        this.offerListener = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void resetAlpha(View view) {
        // A zero-duration animator sets alpha to 0 at once, going through the animation framework
        // like the other alpha changes.
        ObjectAnimator alphaOff = ObjectAnimator.ofFloat(view, "alpha", 0).setDuration(0);
        alphaOff.start();
    }

    public CheckoutPricePointResponse getPricePoint() {
        return pricePoint;
    }

    public long getStartTime() {
        return startTime;
    }
}

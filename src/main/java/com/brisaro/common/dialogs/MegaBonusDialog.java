/*
 * Shows a full-screen bonus dialog in one of two modes fixed at construction. In the
 * main-animation mode, showDialog picks which of five glass images wins and what prize text to
 * show, then show() runs onCreate to bind the views, and onWindowFocusChanged starts one long
 * chained animation. That animation cycles a highlight across the glasses, aims two spotlights at
 * the chosen glass, slides it to the centre and reveals the prize. In the other mode it shows how
 * many of five claims remain, a progress bar filled by 2000 levels per claim, and a per-second
 * countdown to the next hourly bonus. onStop cancels the animators and the timer and releases the
 * music player.
 */
package com.brisaro.common.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.views.MagicTextView;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.SpotLightView;

import unnamed.AnimationListener;
import unnamed.Animator2;
import unnamed.AnimatorSet2;
import com.brisaro.tango.slots.R;
import unnamed.NumberFormatter;
import unnamed.PropertyAnimator;
import unnamed.TimeFormatter;
import unnamed.ValueAnimation;

@SuppressLint("InlinedApi")
public class MegaBonusDialog extends Dialog {
	private int musicState;
	/**
	 * Created only in the non-main mode; each tick pushes the remaining time into timeTextView.
	 */
	private CountDownTimer countDownTimerHourlyBonus;
	/**
	 * Absolute server time in milliseconds of the next hourly bonus, set by showDialog; the
	 * countdown span is this value minus the current server time.
	 */
	private long hourly_bonus_next_global_time;
	private static final int ZOOM_TITLE = 0;
	private static final int CHIPS = 1;
	private static final int RESULT = 2;
	private static final int END = 3;
	private Context ctx;
	/**
	 * Position in views (0 to 4) of the glass the animation lands on; set by showDialog before
	 * show().
	 */
	private int index;
	/**
	 * Prize text and button label are set by showDialog and read in onCreate, so showDialog must
	 * run before the first show().
	 */
	private String text;
	private String buttonText;
	/**
	 * True for the chip prize: valueText then shows the formatted amount and pulses to 1.5x
	 * instead of showing text.
	 */
	private boolean isCoins;
	private ImageView title, flash, base1, base2;
	private ImageView lamp1,lamp2;
	private Button next;
	private float scale;
	private FrameLayout frame, holder, glasses;
	/**
	 * The five glasses, filled only in the main-animation mode; index and currIndex address this
	 * array.
	 */
	private ImageView[] views;
	/**
	 * Chip amount, taken from showDialog's time argument in the main mode.
	 */
	private long value;
	/**
	 * Top-centre of the chosen glass in the frame's coordinates, computed in
	 * animationOverHoneyComb and read by clipLight on every spotlight update.
	 */
	private float win_glass_x, win_glass_y;
	private MediaPlayer mediaPlayer;
	private MagicTextView valueText;
	private boolean isMainAnimation;
	private int state = ZOOM_TITLE;
	private AnimatorSet2 set;
	/**
	 * Highlight cycler; it retargets itself to the next glass on every repeat and is nulled in
	 * onStop.
	 */
	private PropertyAnimator indexAnim;
	private int currIndex;
	private int oldIndex;
	private int duration;
	private float spot_y1, spot_x1, spot_y2, spot_x2;
	private SpotLightView light1, light2;
	private LinearLayout spotLight1, spotLight2;
	/**
	 * Serves both as the ViewAnimator child shown in the main mode and as the glass index for a
	 * lucky-wheel claim.
	 */
	private static final int INDEX = 1;
	/**
	 * Parent of the glasses, whose offset converts glass positions into frame coordinates.
	 */
	private ViewGroup parent_of_glass;
	/**
	 * Values of showDialog's claimed argument that select a scratch or lucky-wheel prize; any
	 * other value gives chips.
	 */
	private static final int SCRATCH = 2;
	private static final int LUCKY_WHEEL = 3;
	/**
	 * Number of claims already made, 0 to 4 in the shown logic; claims left are shown as 5 minus
	 * this.
	 */
	private int progress;
	private ImageView progressBar;
	private MyTextView megaBonusClaimsLeftText;
	private MyButton okButton;
	// timer stuff
	private MyTextView timeTextView;
	private MagicTextView numTextView;
	private ViewAnimator switcher;
	
	/**
	 * Opens the tension track at half volume and registers it with the application.
	 * MediaPlayer.create can return null, so every later use checks for null.
	 */
	public MegaBonusDialog(Context context,boolean isMainAnimation) {
		super(context, R.style.FullScreenDialogTheme);
		this.isMainAnimation = isMainAnimation;
		mediaPlayer = MediaPlayer.create(context, R.raw.megabonus_tension);
		if (mediaPlayer != null) {
    		mediaPlayer.setVolume(0.5f, 0.5f);
    		CommonApplication.registerPlayer(mediaPlayer);
		}
		ctx = context;

	}

	/**
	 * Only takes effect when the view's layout params support margins; otherwise nothing happens.
	 * requestLayout makes the new margins apply on the next layout pass.
	 */
	public static void setMargins(View view, int left, int top, int right,
			int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/**
	 * Runs on the first show(), so it reads the fields showDialog set just before. It picks a
	 * scale and stroke from the screen size, then wires one of two layouts depending on
	 * isMainAnimation.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float stroke;
		setCancelable(true);
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.mega_bonus_layout);
		BitmapFactory.Options myOptions = new BitmapFactory.Options();
		// Large screens scale the frame by 1.5 and xlarge by 2, with thinner text strokes as the
		// scale grows; every other size keeps scale 1 and stroke 1.9.
		switch (getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			scale = 1.5f;
			stroke = 1.3f;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:

			scale = 2f;
			stroke = 1.0f;
			break;
		default:

			scale = 1f;
			stroke =1.9f;
			break;
		}
		frame = (FrameLayout) findViewById(R.id.megaBonusFrameLayout);
		// A zero-duration animator applies the scale at once, without a visible transition.
		PropertyAnimator.ofFloat(frame, "scaleX", scale).setDuration(0).start();
		PropertyAnimator.ofFloat(frame, "scaleY", scale).setDuration(0).start();
		switcher = (ViewAnimator) findViewById(R.id.megaBonuSelector);
		set = new AnimatorSet2();
		title = (ImageView) findViewById(R.id.megaBonusTitle);
		next = (Button) findViewById(R.id.mega_bonus_next);
		title.setVisibility(View.VISIBLE);
		flash = (ImageView) findViewById(R.id.mega_bonus_flash);
		spotLight1 = (LinearLayout) findViewById(R.id.spotLight_lamp1);
		spotLight2 = (LinearLayout) findViewById(R.id.spotLight_lamp2);
		base1 = (ImageView) (ImageView) findViewById(R.id.base1);
		base2 = (ImageView) (ImageView) findViewById(R.id.base2);
		// Main mode shows switcher child 1 and makes the glasses, lamps and value text visible;
		// animationOverHoneyComb later hides most of them again by alpha before animating them in.
		if(isMainAnimation){
			switcher.setDisplayedChild(INDEX);
			views = new ImageView[5];
			views[0] = (ImageView) findViewById(R.id.img1);
			views[1] = (ImageView) findViewById(R.id.img2);
			views[2] = (ImageView) findViewById(R.id.img3);
			views[3] = (ImageView) findViewById(R.id.img4);
			views[4] = (ImageView) findViewById(R.id.img5);
			flash.setVisibility(View.VISIBLE);
			spotLight1.setVisibility(View.VISIBLE);
			spotLight2.setVisibility(View.VISIBLE);
			base1.setVisibility(View.VISIBLE);
			base2.setVisibility(View.VISIBLE);
			light1 = (SpotLightView) findViewById(R.id.spotLight1);
			next.setVisibility(View.VISIBLE);
			next.setTypeface(CommonApplication.getInstance().boldFont);
			next.setTextColor(Color.WHITE);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();

				}
			});
			next.setText(buttonText);
			light2 = (SpotLightView) findViewById(R.id.spotLight2);
			holder = (FrameLayout) findViewById(R.id.megaBonusFrame2);
			glasses = (FrameLayout) findViewById(R.id.glasses);
			lamp1 = (ImageView) (ImageView) findViewById(R.id.lamp1);
			lamp2 = (ImageView) (ImageView) findViewById(R.id.lamp2);
			light1.setVisibility(View.VISIBLE);
			light2.setVisibility(View.VISIBLE);
			valueText = (MagicTextView) findViewById(R.id.mega_bonus_value);
			valueText.setTextColor(Color.WHITE);
			valueText.setStroke(stroke, Color.parseColor("#FFff8c00"), Paint.Join.MITER, 100);
			valueText.setTypeface(CommonApplication.getInstance().boldFont);
			valueText.setVisibility(View.VISIBLE);
			// Chip prizes show the formatted value plus the chips word; other prizes show the text
			// chosen in showDialog.
			if(isCoins)
				valueText.setText(String.valueOf(NumberFormatter.format(value) + " " + ctx.getString(R.string.chips)));
			
			else
				valueText.setText(text);
			glasses.setVisibility(View.VISIBLE);
			
			holder.setVisibility(View.VISIBLE);
		}
		else{
			
			// Progress mode shows switcher child 0 and hides the spotlight stage.
			switcher.setDisplayedChild(ZOOM_TITLE);
			numTextView = (MagicTextView) findViewById(R.id.megaBonusNum);
			numTextView.setTextColor(Color.WHITE);
			flash.setVisibility(View.INVISIBLE);
			spotLight1.setVisibility(View.INVISIBLE);
			spotLight2.setVisibility(View.INVISIBLE);
			base1.setVisibility(View.INVISIBLE);
			base2.setVisibility(View.INVISIBLE);
			numTextView.setStroke(stroke, Color.parseColor("#FF00ff00"), Paint.Join.MITER,
					100);
			// For example, progress 3 shows "2" claims left.
			numTextView.setText(String.valueOf(5 - progress));
			numTextView.setTypeface(CommonApplication.getInstance().boldFont);
			
			okButton = (MyButton) findViewById(R.id.okButton);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					// Empties the bar drawable after dismissing, so the next focus gain fills it
					// again from 0.
					PropertyAnimator.ofInt(progressBar.getDrawable(), "level",0).setDuration(0).start();

				}
			});
			progressBar = (ImageView) findViewById(R.id.megaBonusProgressBar);
			megaBonusClaimsLeftText = (MyTextView) findViewById(R.id.megaBonusClaimsLeftText);
			// The singular string is used only when exactly one claim is left, that is when
			// progress is 4.
			megaBonusClaimsLeftText.setText(ctx.getString((5 - progress == 1) ? R.string.megabonus_dialog_claimsleftSingle
					: R.string.megabonus_dialog_claimsleftPlural));
			timeTextView = (MyTextView) findViewById(R.id.megaBonusTimer);
			// Cancels any earlier timer so only one updates the text.
			if (countDownTimerHourlyBonus != null)
				countDownTimerHourlyBonus.cancel();
			// Counts down to hourly_bonus_next_global_time in one-second steps; onFinish passes 0
			// so the display settles on a zero time.
			countDownTimerHourlyBonus = new CountDownTimer(hourly_bonus_next_global_time - CommonApplication.getServerTimeMillis(), 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					updateHourlyBonus(millisUntilFinished);
				}

				@Override
				public void onFinish() {
					updateHourlyBonus(0);
				}
			};
			countDownTimerHourlyBonus.start();
		}
	}

	/**
	 * Treats win_glass_y as the vertical distance of the beam, so l is the beam length at this
	 * rotation and new_x is where the beam meets that height. For example, at rotation 0, l equals
	 * win_glass_y and new_x equals the spot's x. Intensity changes only while new_x falls within
	 * the chosen glass's horizontal span.
	 */
	public void clipLight(float rotation, View v, float spot_x1) {
		float l = (float) (win_glass_y / Math.cos(Math.toRadians(rotation)));
		float new_x = spot_x1 + l * (float) Math.sin(Math.toRadians(rotation));
		float wl = parent_of_glass.getLeft() + views[index].getLeft();
		if (new_x > wl && new_x < (wl + views[index].getWidth())) {
			SpotLightView slv = (SpotLightView) v;
			// Intensity falls as the beam gets longer relative to the light view's height: a beam
			// half the view's height gives 0.5.
			float intensity = 1 - l / slv.getHeight();
			slv.setIntensity(intensity);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//prevent our animation to run again when dialog lost focus for
		//any reason like other modal etc etc
		if (!set.isRunning() && hasFocus && isMainAnimation) {
			if (Build.VERSION.SDK_INT >= 11) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				animationOverHoneyComb();
			} else {
				flash.setVisibility(View.INVISIBLE);
				spotLight1.setVisibility(View.INVISIBLE);
				spotLight2.setVisibility(View.INVISIBLE);
				base1.setVisibility(View.INVISIBLE);
				base2.setVisibility(View.INVISIBLE);
				glasses.setVisibility(View.VISIBLE);
				holder.setVisibility(View.INVISIBLE);
				views[index].setVisibility(View.VISIBLE);
				float win_glass_offset = 0.5f * glasses.getWidth();
				float moving_glass_offset = (float) (views[index].getLeft() + views[index].getWidth() * 0.5);
				PropertyAnimator titleScaleX = PropertyAnimator.ofFloat(title, "scaleX", 0, 1).setDuration(1000);
				PropertyAnimator titleScaleY = PropertyAnimator.ofFloat(title, "scaleY", 0, 1).setDuration(1000);
				titleScaleX.setInterpolator(new OvershootInterpolator());
				titleScaleY.setInterpolator(new OvershootInterpolator());
				titleScaleX.addListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animator2 animation) {
						 CommonApplication.getSoundPlayer().play(18);
						
					}
					
				});
				// A zero duration places the chosen glass at once, offset so that its centre lines
				// up with the centre of the glasses frame.
				PropertyAnimator movingGlassTranslate = PropertyAnimator.ofFloat(views[index], "translationX", 0, win_glass_offset - moving_glass_offset).setDuration(0);
				movingGlassTranslate.start();
				PropertyAnimator flash_scaleX = PropertyAnimator.ofFloat(flash, "scaleX", 0, 1).setDuration(500);
				PropertyAnimator flash_scaleY = PropertyAnimator.ofFloat(flash, "scaleY", 0, 1).setDuration(500);
				flash_scaleX.setInterpolator(new AccelerateInterpolator());
				flash_scaleY.setInterpolator(new AccelerateInterpolator());
				PropertyAnimator flash_rotation = PropertyAnimator.ofFloat(flash, "rotation", 0, 359).setDuration(7000);
				flash_rotation.setInterpolator(new LinearInterpolator());
				// A repeat count of -1 keeps the flash spinning until the set is cancelled.
				flash_rotation.setRepeatCount(-1);
				set.playTogether(flash_scaleX, flash_scaleY, flash_rotation);
				set.start();
			}
		} else if(hasFocus && !isMainAnimation){
			PropertyAnimator.ofInt(progressBar.getDrawable(), "level",0, progress*2000)
			.setDuration(1000).start();
		}
		
	}

	/**
	 * Builds and starts the full reveal. It first resets every view to its start state, then
	 * measures the layout to get spotlight angles, then chains the steps on the shared set.
	 * Because it reads view sizes and positions, it must run after layout, which is why it is
	 * called on focus gain.
	 */
	private void animationOverHoneyComb() {
		if (set != null)
			set.cancel();
		// Pushes the bases down by their own height and the spotlights down by lamp plus base
		// height, so the slides later bring them up to 0.
		PropertyAnimator.ofFloat(base1, "translationY", base1.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(base2, "translationY", base2.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(spotLight1, "translationY", lamp1.getHeight()
				+ base1.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(spotLight2, "translationY", lamp2.getHeight()
				+ base2.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(flash, "alpha", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(valueText, "alpha", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(next, "alpha", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(holder, "alpha", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(light1, "alpha", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(light2, "alpha", 0).setDuration(0).start();
		for(int k = 0; k < 5; k++){
			PropertyAnimator.ofFloat(views[k], "alpha", 0).setDuration(0).start();
			}
		// Horizontal centre of the glasses frame, relative to its own left edge.
		float win_glass_offset = 0.5f * glasses.getWidth();
		parent_of_glass = (ViewGroup) views[index].getParent();
		float moving_glass_offset = (float) (views[index].getLeft() + views[index].getWidth() * 0.5);
		float moving_glass_offset_y = views[index].getTop();
		// Converts the chosen glass's centre and top from its parent into frame coordinates.
		win_glass_x = parent_of_glass.getLeft() + moving_glass_offset;
		win_glass_y = moving_glass_offset_y + parent_of_glass.getTop();
		spot_y1 = spotLight1.getTop() + spotLight1.getHeight()
				- lamp1.getHeight();
		spot_x1 = spotLight1.getLeft() + spotLight1.getWidth() * 0.5f;
		spot_y2 = spotLight2.getTop() + spotLight2.getHeight()
				- lamp2.getHeight();
		spot_x2 = spotLight2.getLeft() + spotLight2.getWidth() * 0.5f;
		// Angle from vertical at which each spotlight points at the chosen glass. For example, a
		// glass 100 px to the right of and 100 px above the spot gives atan(1), which is 45
		// degrees.
		float rotation = (float) Math.toDegrees(Math.atan((win_glass_x - spot_x1)
				/ (spot_y1 - win_glass_y)));
		float rotation2 = (float) Math.toDegrees(Math.atan((win_glass_x - spot_x2)
				/ (spot_y2 - win_glass_y)));
		float spot_x = glasses.getLeft() + win_glass_offset;
		float spot_y = 0 + glasses.getTop();
		// Second pair of angles, aiming both spotlights at the top-centre of the glasses frame
		// where the chosen glass ends up.
		float rotation3 = (float) Math.toDegrees(Math.atan((spot_x - spot_x1)
				/ (spot_y1 - spot_y)));
		float rotation4 = (float) Math.toDegrees(Math.atan((spot_x - spot_x2)
				/ (spot_y2 - spot_y)));
		PropertyAnimator.ofFloat(title, "scaleX", 0).setDuration(0).start();
		PropertyAnimator.ofFloat(title, "scaleY", 0).setDuration(0).start();
		// Pivots at the bottom centre, so each spotlight swings about its base rather than its
		// middle.
		PropertyAnimator.ofFloat(spotLight1, "pivotY", spotLight1.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(spotLight1, "pivotX", spotLight1.getWidth() * 0.5f).setDuration(0).start();
		PropertyAnimator.ofFloat(spotLight2, "pivotY", spotLight2.getHeight()).setDuration(0).start();
		PropertyAnimator.ofFloat(spotLight2, "pivotX", spotLight2.getWidth() * 0.5f).setDuration(0).start();
		PropertyAnimator base1_slide = PropertyAnimator.ofFloat(base1, "translationY", 0).setDuration(500);
		PropertyAnimator base2_slide = PropertyAnimator.ofFloat(base2, "translationY", 0).setDuration(500);
		PropertyAnimator spotLight1_slide = PropertyAnimator.ofFloat(spotLight1, "translationY", 0).setDuration(500);
		PropertyAnimator spotLight2_slide = PropertyAnimator.ofFloat(spotLight2, "translationY", 0).setDuration(500);
		AnimatorSet2 lights_slide = new AnimatorSet2();
		lights_slide.playTogether(base1_slide, base2_slide, spotLight1_slide,
				spotLight2_slide);
		lights_slide.setDuration(2000);
		base1_slide.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				 CommonApplication.getSoundPlayer().play(22);
				
			}
		});
		AnimatorSet2 spot_intensity_set = new AnimatorSet2();
		PropertyAnimator light1_intensity = PropertyAnimator.ofFloat(light1, "alpha", 1f).setDuration(1000);
		PropertyAnimator light2_intensity = PropertyAnimator.ofFloat(light2, "alpha", 1f).setDuration(800);
		spot_intensity_set.playTogether(light1_intensity, light2_intensity);
		spot_intensity_set.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				
				 CommonApplication.getSoundPlayer().play(20);
				
			}
			
		});
		PropertyAnimator titleScaleX = PropertyAnimator.ofFloat(title, "scaleX", 0, 1).setDuration(1000);
		PropertyAnimator titleScaleY = PropertyAnimator.ofFloat(title, "scaleY", 0, 1).setDuration(1000);
		titleScaleX.setInterpolator(new OvershootInterpolator());
		titleScaleY.setInterpolator(new OvershootInterpolator());
		titleScaleX.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				
				 CommonApplication.getSoundPlayer().play(18);
				
			}
		});
		// Counters restart on each call, so the highlight always begins at the first glass.
		currIndex=0;
		oldIndex=0;
		duration = 100;
		// Each repeat lengthens the step by 10 - index ms, so the cycling slows down. For example,
		// with index 2, steps are 100, 108, 116 ms and so on.
		int dur=10-index;
		indexAnim= PropertyAnimator.ofFloat(views[currIndex], "alpha", 0,1);
		indexAnim.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationRepeat(Animator2 animation) {
				
				// Advances cyclically through the five glasses and retargets the same animator.
				currIndex++;
				if(currIndex>4)
					currIndex=0;
				duration=duration+dur;
				indexAnim.setTarget(views[currIndex]);
				indexAnim.setDuration(duration);
				// Fades out the glass highlighted in the previous step, using one fifth of the new
				// step length.
				PropertyAnimator.ofFloat(views[oldIndex], "alpha", 1, 0).setDuration((long) (duration*0.2)).start();
				 CommonApplication.getSoundPlayer().play(16);
				oldIndex=currIndex;
				
			}
		});
		// After 20 + index repeats, currIndex equals (20 + index) mod 5, which is index, so the
		// highlight stops on the chosen glass. For example, index 3 gives 23 repeats and ends on
		// glass 3.
		indexAnim.setRepeatCount(20+index);
		indexAnim.setDuration(duration);
		PropertyAnimator movingGlassScaleX = PropertyAnimator.ofFloat(views[index], "scaleX", 1, 1.5f).setDuration(500);
		PropertyAnimator movingGlassScaleY = PropertyAnimator.ofFloat(views[index], "scaleY", 1, 1.5f).setDuration(500);
		movingGlassScaleX.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				
				 CommonApplication.getSoundPlayer().play(21);
				
			}
		});
		// Slides the chosen glass so its centre meets the glasses frame's centre, the same offset
		// the older-device path applies instantly.
		PropertyAnimator movingGlassTranslate = PropertyAnimator.ofFloat(views[index], "translationX", 0, win_glass_offset - moving_glass_offset).setDuration(500);
		movingGlassTranslate.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				
				 CommonApplication.getSoundPlayer().play(19);
				
			}
		});
		PropertyAnimator flash_scaleX = PropertyAnimator.ofFloat(flash, "scaleX", 0, 1).setDuration(500);
		PropertyAnimator flash_scaleY = PropertyAnimator.ofFloat(flash, "scaleY", 0, 1).setDuration(500);
		flash_scaleX.setInterpolator(new AccelerateInterpolator());
		flash_scaleY.setInterpolator(new AccelerateInterpolator());
		PropertyAnimator flash_rotation = PropertyAnimator.ofFloat(flash, "rotation", 0, 359).setDuration(7000);
		flash_rotation.setInterpolator(new LinearInterpolator());
		flash_rotation.setRepeatCount(-1);
		set.setDuration(1000);
		
		PropertyAnimator spotLight1_spin = PropertyAnimator.ofFloat(spotLight1, "rotation", 0, rotation).setDuration(500);
		PropertyAnimator spotLight2_spin = PropertyAnimator.ofFloat(spotLight2, "rotation", 0, rotation2).setDuration(500);
		PropertyAnimator spotLight1_spin2 = PropertyAnimator.ofFloat(spotLight1, "rotation", rotation, rotation3).setDuration(500);
		// Each spotlight rotation feeds its current angle to clipLight, so the light's intensity
		// follows the beam while it crosses the chosen glass.
		spotLight1_spin2.addUpdateListener(new ValueAnimation.ValueUpdateListener() {
			@Override
			public void onValueUpdate(ValueAnimation animation) {
				Float v = (Float) animation.getValue();
				clipLight(v, light1, spot_x1);
			}

		});
		spotLight1_spin.addUpdateListener(new ValueAnimation.ValueUpdateListener() {
			@Override
			public void onValueUpdate(ValueAnimation animation) {
				Float v = (Float) animation.getValue();
				clipLight(v, light1, spot_x1);
			}

		});
		PropertyAnimator spotLight2_spin2 = PropertyAnimator.ofFloat(spotLight2, "rotation", rotation2, rotation4).setDuration(500);
		spotLight2_spin2.addUpdateListener(new ValueAnimation.ValueUpdateListener() {
			@Override
			public void onValueUpdate(ValueAnimation animation) {
				Float v = (Float) animation.getValue();
				clipLight(v, light2, spot_x2);
			}

		});
		spotLight2_spin.addUpdateListener(new ValueAnimation.ValueUpdateListener() {
			@Override
			public void onValueUpdate(ValueAnimation animation) {
				Float v = (Float) animation.getValue();
				clipLight(v, light2, spot_x2);
			}

		});
		PropertyAnimator holder_toggle = PropertyAnimator.ofFloat(holder, "alpha", 0, 1).setDuration(500);
		holder_toggle.addListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animator2 animation) {
				 CommonApplication.getSoundPlayer().play(23);
					
				
			}
			
			@Override
			public void onAnimationEnd(Animator2 animation) {
				// The tension track starts once the holder has faded in, and only while app sounds
				// are enabled.
				if(mediaPlayer != null && CommonApplication.getInstance().areSoundsEnabled()){
					mediaPlayer.start();
				}
					
				
				}
			});
		
		// Order: the title zooms in, then the holder fades in with the lights sliding up, then the
		// highlight cycles. After the lights arrive they brighten; after cycling, the spotlights
		// aim at the chosen glass. The glass then grows while the holder fades out, then slides to
		// the centre as the spotlights follow, then the flash appears. After the flash scales in,
		// the prize text and button fade in.
		set.play(titleScaleY).with(titleScaleX).before(holder_toggle);
		set.play(holder_toggle).before(indexAnim).with(lights_slide);
		set.play(spotLight1_spin).with(spotLight2_spin).after(indexAnim);
		set.play(spot_intensity_set).after(lights_slide).before(spotLight1_spin);
		set.play(movingGlassScaleX).with(movingGlassScaleY).with(PropertyAnimator.ofFloat(holder, "alpha", 1, 0).setDuration(500)).after(spotLight1_spin);
		set.play(movingGlassTranslate).with(spotLight2_spin2).with(spotLight1_spin2).after(movingGlassScaleX);
		set.play(flash_rotation).with(flash_scaleX).with(flash_scaleY).after(movingGlassTranslate).with(PropertyAnimator.ofFloat(flash, "alpha", 0, 1).setDuration(100));
		// Non-chip prizes pulse from 1 to 1, so their text stays still while the chip value pulses
		// up to 1.5x.
		float max;
		if (isCoins) {
			max = 1.5f;
		} else {
			max = 1;
		}
		PropertyAnimator valueTextScalex = PropertyAnimator.ofFloat(valueText, "scaleX", 1, max).setDuration(500);
		PropertyAnimator valueTextScaley = PropertyAnimator.ofFloat(valueText, "scaleY", 1, max).setDuration(500);
		valueTextScaley.setRepeatCount(-1);
		valueTextScalex.setRepeatCount(-1);
		// 2: play backwards on every other repeat
		valueTextScaley.setRepeatMode(2);
		valueTextScalex.setRepeatMode(2);
		AnimatorSet2 next_dismiss = new AnimatorSet2();
		// The repeated 0 keeps the button transparent for the first half of the fade, then brings
		// it in over the second half.
		PropertyAnimator next_dismiss_fade_in = PropertyAnimator.ofFloat(next, "alpha", 0, 0, 1).setDuration(500);
		PropertyAnimator next_dismiss_scale = PropertyAnimator.ofFloat(next, "scaleY", 0, 1).setDuration(500);
		next_dismiss.playTogether(next_dismiss_fade_in,next_dismiss_scale);
		next_dismiss.setInterpolator(new OvershootInterpolator());
		set.play(PropertyAnimator.ofFloat(valueText, "alpha", 0, 1).setDuration(500)).with(valueTextScalex).with(valueTextScaley)
				.with(next_dismiss).after(flash_scaleY);
		set.start();
	}

	/**
	 * Shows the remaining time while any is left. At zero, and only when progress is 4, it also
	 * shows 0 claims left and fills the bar to its full 10000 level.
	 */
	private void updateHourlyBonus(long millisUntilFinished) {
		if (millisUntilFinished > 0) {
			timeTextView.setText(TimeFormatter.formatDuration(millisUntilFinished));
		} else {
			if (progress == 4) {
				numTextView.setText("0");
				progressBar.getDrawable().setLevel(10000);
			}
			timeTextView.setText(TimeFormatter.formatDuration(0));
		}

	}

	/**
	 * In the main mode, claimed selects the prize and time is the chip value; otherwise claimed is
	 * the claim count and time is the next bonus's server time. Both modes end in show(), which
	 * triggers onCreate on the first call.
	 */
	public void showDialog(int claimed,long time) {
		if (isMainAnimation) {
			value = time;
			int i = 0;
			switch (claimed) {
			case SCRATCH:
				index = 3;
				buttonText = ctx.getString(R.string.scratch);
				text = ctx.getString(R.string.scratch_ticket);
				isCoins = false;
				break;
			case LUCKY_WHEEL:
				index = INDEX;
				buttonText = ctx.getString(R.string.spin);
				isCoins = false;
				text = ctx.getString(R.string.lucky_wheel_spin);
				break;
			default:
				// Rounding random()*4 gives an integer from 0 to 4, and odd values drop by one, so
				// chip prizes land on glass 0, 2 or 4. For example, 3 becomes 2.
				i = (int) Math.round((Math.random() * 4));

				index = i % 2 == 0 ? i : i - 1;
				buttonText = ctx.getString(R.string.ok);
				isCoins = true;
				break;
			}

		} else {
			progress = claimed;
			hourly_bonus_next_global_time = time;
		}
		show();
	}

	/**
	 * Stops all running work when the dialog stops. The player is released and nulled, so the null
	 * checks skip the music on any later showing.
	 */
	@Override
	protected void onStop() {
		if (set != null)
			set.cancel();
		if (indexAnim != null)
			indexAnim.cancel();
		// Cleared so a later focus change cannot reuse an animator whose listener captures stale
		// counters.
		indexAnim = null;
		if (countDownTimerHourlyBonus != null)
			countDownTimerHourlyBonus.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}
}

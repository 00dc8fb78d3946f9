/*
 * Full-screen level-up dialog that shows the new level number, an optional panel with balance, max
 * lines and max bet, and OK and share buttons. Callers use showLevelUp or showLevelUpWithStats,
 * which call show() and then fill the views; on API 11 and up they also build and start a chain of
 * AnimatorSet2 animations, otherwise the content appears without animation. A zero stat hides its
 * row, and when all three are zero the whole panel is hidden. The share button notifies registered
 * LevelUpListeners before dismissing, and onStop cancels the running animations, including the
 * balance-panel pulse that reschedules itself.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.views.LevelUpView;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.tango.slots.R;

import java.util.HashSet;
import java.util.Set;

public class LevelUpDialog extends Dialog
{
	private LevelUpView levelUpView;

	private LinearLayout balancePanel;
	private MyTextView balanceLabel;
	private MyTextView balanceValue;

	private MyTextView maxBetLabel;
	private MyTextView maxBetValue;

	private MyTextView maxLinesLabel;
	private MyTextView maxLinesValue;

	private TextView levelText;

	private MyButton okButton;

	private LinearLayout middleSpacer;

	private MyButton facebookShareButton;
	
	/**
	 * A HashSet, so adding the same listener twice registers it only once, and notification order
	 * is not defined.
	 */
	private Set<LevelUpListener> listeners = new HashSet<LevelUpListener>();
	private FrameLayout levelUpFrame;
	private AnimatorSet2 levelUpAnimatorSet;
	/**
	 * Holds the latest repeat of the balance-panel pulse; each repeat replaces it, and onStop
	 * cancels whichever one is current.
	 */
	protected AnimatorSet2 finalAnimatorSet;

	public LevelUpDialog(final Context context)
	{
		super(context, R.style.FullScreenDialogTheme);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setCancelable(true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
		    // Applied only on API 11 and above, the same threshold that selects the animated path.
		    getWindow().setFlags(0x01000000, 0x01000000);
		}
		
		// Sets the window transition style used when the dialog is shown and dismissed.
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		setContentView(R.layout.level_up_new_layout);
		
		levelUpView = new LevelUpView(getContext());
		levelUpFrame = (FrameLayout)findViewById(R.id.levelUpFrameLayout);
		// Inserted at index 0 so the circle view sits beneath the frame's layout children, which a
		// FrameLayout draws later and therefore on top.
		levelUpFrame.addView(levelUpView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		balancePanel = (LinearLayout)findViewById(R.id.levelUpBalancePanel);
		balanceLabel = (MyTextView)findViewById(R.id.levelUpBalanceLabel);
		balanceValue = (MyTextView)findViewById(R.id.levelUpBalanceValue);

		maxBetLabel = (MyTextView)findViewById(R.id.levelUpMaxBetLabel);
		maxBetValue = (MyTextView)findViewById(R.id.levelUpMaxBetValue);

		maxLinesLabel = (MyTextView)findViewById(R.id.levelUpMaxLinesLabel);
		maxLinesValue = (MyTextView)findViewById(R.id.levelUpMaxLinesValue);

		levelText = (TextView)findViewById(R.id.level);

		okButton = (MyButton)findViewById(R.id.okButton);
		
		middleSpacer = (LinearLayout)findViewById(R.id.middleSpacer);
		
		facebookShareButton = (MyButton)findViewById(R.id.facebookShareButton);
		
		levelText.setTypeface(CommonApplication.getInstance().boldFont);

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		
		facebookShareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Listeners run before dismiss, so they are called while the dialog is still
				// showing.
				notifyListeners();
				dismiss();
			}
		});
	}

	/**
	 * Passing 0 for maxLines and maxBet hides those two rows; a balance of 0 also hides the
	 * balance row, and then the whole panel.
	 */
	public void showLevelUp(final int levelNum, final long balance)
	{
		showLevelUpWithStats(levelNum, balance, 0, 0);
	}

	public void showLevelUpWithStats(final int levelNum, final long balance, final int maxLines, final long maxBet)
	{
		// API 11 and above get the animated version; older devices get the same content with no
		// animation.
		if(android.os.Build.VERSION.SDK_INT >= 11)
		{
			showLevelUpAnimated(levelNum, balance, maxLines, maxBet);	
		}
		else
		{
			setLevelUpContent(levelNum, balance, maxLines, maxBet);
		}
	}

	private void setLevelUpContent(final int levelNum,
			final long balance,
			final int maxLines,
			final long maxBet)
	{
		// show() comes first because on the first call it triggers onCreate, which creates the
		// views used below.
		show();

		// With the TANGO sub id the share button and the spacer beside it are set to GONE, so only
		// OK remains in the row.
		if(Constants.GAME_SUB_ID == GameSubId.TANGO)
		{
			middleSpacer.setVisibility(View.GONE);
			facebookShareButton.setVisibility(View.GONE);
		}
		else
		{
			middleSpacer.setVisibility(View.VISIBLE);
			facebookShareButton.setVisibility(View.VISIBLE);
		}
		
		levelText.setText(String.valueOf(levelNum));

		if(balance == 0)
		{
			balanceLabel.setVisibility(View.GONE);
			balanceValue.setVisibility(View.GONE);
		}
		else
		{
			balanceLabel.setVisibility(View.VISIBLE);
			balanceValue.setVisibility(View.VISIBLE);
			balanceValue.setText(NumberFormatter.format(balance));
		}
		
		if(maxLines == 0)
		{
			maxLinesLabel.setVisibility(View.GONE);
			maxLinesValue.setVisibility(View.GONE);
		}
		else
		{
			maxLinesLabel.setVisibility(View.VISIBLE);
			maxLinesValue.setVisibility(View.VISIBLE);
			maxLinesValue.setText(String.valueOf(maxLines));
		}
		
		if(maxBet == 0)
		{
			maxBetLabel.setVisibility(View.GONE);
			maxBetValue.setVisibility(View.GONE);
		}
		else
		{
			maxBetLabel.setVisibility(View.VISIBLE);
			maxBetValue.setVisibility(View.VISIBLE);
			maxBetValue.setText(NumberFormatter.format(maxBet));
		}
		
		// Example: balance 5000, maxLines 0, maxBet 0 shows the panel with only the balance row;
		// all three 0 hide the panel itself.
		if(balance == 0 && maxLines == 0 && maxBet == 0)
		{
			balancePanel.setVisibility(View.GONE);
		}
		else
		{
			balancePanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the same content as setLevelUpContent, then builds the animation graph: a delayed
	 * circle fade-in runs alongside a sequence made of the level zoom, the balance-panel pulse and
	 * the button slide-in.
	 */
	private void showLevelUpAnimated(final int levelNum,
									 final long balance,
									 final int maxLines,
									 final long maxBet)
	{
		show();

		if(Constants.GAME_SUB_ID == GameSubId.TANGO)
		{
			middleSpacer.setVisibility(View.GONE);
			facebookShareButton.setVisibility(View.GONE);
		}
		else
		{
			middleSpacer.setVisibility(View.VISIBLE);
			facebookShareButton.setVisibility(View.VISIBLE);
		}
		
		levelText.setText(String.valueOf(levelNum));

		if(balance == 0)
		{
			balanceLabel.setVisibility(View.GONE);
			balanceValue.setVisibility(View.GONE);
		}
		else
		{
			balanceLabel.setVisibility(View.VISIBLE);
			balanceValue.setVisibility(View.VISIBLE);
			balanceValue.setText(NumberFormatter.format(balance));
		}
		
		if(maxLines == 0)
		{
			maxLinesLabel.setVisibility(View.GONE);
			maxLinesValue.setVisibility(View.GONE);
		}
		else
		{
			maxLinesLabel.setVisibility(View.VISIBLE);
			maxLinesValue.setVisibility(View.VISIBLE);
			maxLinesValue.setText(String.valueOf(maxLines));
		}
		
		if(maxBet == 0)
		{
			maxBetLabel.setVisibility(View.GONE);
			maxBetValue.setVisibility(View.GONE);
		}
		else
		{
			maxBetLabel.setVisibility(View.VISIBLE);
			maxBetValue.setVisibility(View.VISIBLE);
			maxBetValue.setText(NumberFormatter.format(maxBet));
		}
		
		// Kept in a local because every balance-panel animation below is replaced by a no-op when
		// the panel is hidden.
		final boolean balancePanelHidden = balance == 0 && maxLines == 0 && maxBet == 0;
		if(balancePanelHidden)
		{
			balancePanel.setVisibility(View.GONE);
		}
		else
		{
			balancePanel.setVisibility(View.VISIBLE);
		}

		//circle animation
		PropertyAnimator circleAnim = PropertyAnimator.ofFloat(levelUpView, "percentage", new float[]{
				0.0f, 1.0f
		}).setDuration(5000);
		circleAnim.setInterpolator(new DecelerateInterpolator());
		// Invalidates on each update so LevelUpView redraws at the new percentage.
		circleAnim.addUpdateListener(new ValueAnimation.ValueUpdateListener()
		{
			@Override
			public void onValueUpdate(ValueAnimation valueAnimation)
			{
				levelUpView.invalidate();
			}
		});
		//fade in the view
		PropertyAnimator fadeIn = PropertyAnimator.ofFloat(levelUpView, "alpha", new float[]{
				0.0f, 1.0f
		}).setDuration(200);
		fadeIn.setInterpolator(new LinearInterpolator());
		
		AnimatorSet2 setFadeInView = new AnimatorSet2();
		// The 200 ms fade and the 5000 ms circle sweep start together after a 200 ms delay.
		setFadeInView.playTogether(circleAnim, fadeIn);		
		setFadeInView.setStartDelay(200);
		//play sound
		circleAnim.addListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animator2 animator)
			{
				// Sound 14 plays when the circle sweep starts.
				CommonApplication.getSoundPlayer().play(14);
			}
		});
		
		final int time = 1000;
		
		//make level text small
		PropertyAnimator levelScaleXSmall = PropertyAnimator.ofFloat(levelText, "scaleX", new float[]{0.0f}).setDuration(0);
		// These zero-duration animators act as setters: when beginZoom starts, they snap the level
		// text and the panel to scale 0 and move the buttons 1920 px off to each side before
		// anything grows.
		PropertyAnimator levelScaleYSmall = PropertyAnimator.ofFloat(levelText, "scaleY", new float[]{0.0f}).setDuration(0);
		
		//make balance panel small
		ValueAnimation balancePanelSmallX = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleX", new float[]{0.0f}).setDuration(0);
		// When the panel is hidden, a zero-duration ValueAnimation with no target view replaces
		// the scale animator, so the sets keep the same members without touching the GONE panel.
		ValueAnimation balancePanelSmallY = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleY", new float[]{0.0f}).setDuration(0);
		//move OK and share buttons off screen
		PropertyAnimator leftOffStageOK = PropertyAnimator.ofFloat(okButton, "translationX", new float[]{-1920.0f}).setDuration(0);
		PropertyAnimator rightOffStageShare = PropertyAnimator.ofFloat(facebookShareButton, "translationX", new float[]{1920.0f}).setDuration(0);
		//hide background circle
		PropertyAnimator hideCircle = PropertyAnimator.ofFloat(levelUpView, "alpha", new float[]{0.0f}).setDuration(0);

		// The level text grows from 0.4 to 1.2 over 1000 ms, overshooting its final size; the
		// shrink animators bring it back to 1.0 in 500 ms.
		PropertyAnimator levelScaleXHuge1 = PropertyAnimator.ofFloat(levelText, "scaleX", new float[]{0.4f, 1.2f}).setDuration(time);
		PropertyAnimator levelScaleYHuge1 = PropertyAnimator.ofFloat(levelText, "scaleY", new float[]{0.4f, 1.2f}).setDuration(time);
		
		PropertyAnimator levelScaleXShrink = PropertyAnimator.ofFloat(levelText, "scaleX", new float[]{1.2f, 1.0f}).setDuration(time / 2);
		PropertyAnimator levelScaleYShrink = PropertyAnimator.ofFloat(levelText, "scaleY", new float[]{1.2f, 1.0f}).setDuration(time / 2);
		
		// Its longest member is the 1000 ms grow, so beginZoom ends when the text reaches 1.2 and
		// shrinkZoom then follows.
		AnimatorSet2 beginZoom = new AnimatorSet2();
		beginZoom.playTogether(levelScaleXSmall, levelScaleYSmall, balancePanelSmallX, balancePanelSmallY,
				hideCircle, leftOffStageOK, rightOffStageShare,
				levelScaleXHuge1, levelScaleYHuge1);

		AnimatorSet2 shrinkZoom = new AnimatorSet2();
		shrinkZoom.playTogether(levelScaleXShrink, levelScaleYShrink);
		
		final int time1 = 200;
		final int time2 = 100;

		// The panel pulse is quicker than the text zoom: 200 ms up from 0.4 to 1.2, then 100 ms
		// back down to 1.0.
		ValueAnimation balancePanelHugeX1 = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleX", new float[]{0.4f, 1.2f}).setDuration(time1);
		ValueAnimation balancePanelHugeY1 = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleY", new float[]{0.4f, 1.2f}).setDuration(time1);
		
		ValueAnimation balancePanelShrinkX = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleX", new float[]{1.2f, 1.0f}).setDuration(time2);
		ValueAnimation balancePanelShrinkY = balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) : PropertyAnimator.ofFloat(balancePanel, "scaleY", new float[]{1.2f, 1.0f}).setDuration(time2);

		// The zoomBalancePanel set that holds this animator is reused by every repeat, so sound 15
		// plays at the start of each pulse, not just the first.
		balancePanelHugeX1.addListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animator2 animation)
			{
				CommonApplication.getSoundPlayer().play(15);
			}
		});

		// Both buttons slide in from 1920 px beyond either side to their layout position in 300
		// ms.
		PropertyAnimator goToOKButton = PropertyAnimator.ofFloat(okButton, "translationX", new float[]{-1920.0f, 0.0f}).setDuration(300);
		PropertyAnimator goToShareButton = PropertyAnimator.ofFloat(facebookShareButton, "translationX", new float[]{1920.0f, 0.0f}).setDuration(300);		
		AnimatorSet2 animatorSet3 = new AnimatorSet2();
		animatorSet3.playTogether(goToOKButton, goToShareButton);
		
		final AnimatorSet2 zoomBalancePanel = new AnimatorSet2();
		zoomBalancePanel.playTogether(balancePanelHugeX1, balancePanelHugeY1);

		final AnimatorSet2 shrinkBalancePanel = new AnimatorSet2();
		shrinkBalancePanel.playTogether(balancePanelShrinkX, balancePanelShrinkY);
		AnimatorSet2 animatorSet1 = new AnimatorSet2();

		// The pulse and its repeat loop are built only when the panel is visible; otherwise
		// animatorSet1 stays empty and a no-op takes its place in the main sequence.
		if(!balancePanelHidden)
		{
			animatorSet1.setStartDelay(300);
			animatorSet1.playSequentially(zoomBalancePanel, shrinkBalancePanel);
			
			animatorSet1.addListener(new AnimationListener()
			{
				
				// pulse the balance panel again each time the previous pulse ends
				@Override
				public void onAnimationEnd(final Animator2 animation)
				{
					// Each repeat builds a new set with a 2000 ms delay around the same zoom and
					// shrink sets and attaches this same listener, so the loop continues until
					// onStop removes the listeners and cancels finalAnimatorSet.
					finalAnimatorSet = new AnimatorSet2();
					finalAnimatorSet.setStartDelay(2000);
					finalAnimatorSet.playSequentially(zoomBalancePanel, shrinkBalancePanel);
					finalAnimatorSet.addListener(this);
					finalAnimatorSet.start();
				}
			});

		}

		AnimatorSet2 animatorSet2 = new AnimatorSet2();
		// The level zoom: grow with overshoot, then settle to full size.
		animatorSet2.playSequentially(beginZoom, shrinkZoom);

		// Main order: level zoom, then the panel pulse (or a zero-length no-op if hidden), then
		// the button slide-in, so the buttons arrive last.
		AnimatorSet2 theSetMainThing = new AnimatorSet2();
		theSetMainThing.playSequentially(animatorSet2,
				( balancePanelHidden ? ValueAnimation.ofInt(new int[]{1}).setAnimationDuration(0) :
						animatorSet1),
						animatorSet3);
		levelUpAnimatorSet = new AnimatorSet2();
		// The circle fade-in runs alongside the main sequence; sound 16 plays as the whole set
		// starts.
		levelUpAnimatorSet.playTogether(setFadeInView, theSetMainThing);
		levelUpAnimatorSet.addListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animator2 animation)
			{
				CommonApplication.getSoundPlayer().play(16);
			}
		});
		levelUpAnimatorSet.start();	

	}
	
	private void notifyListeners()
	{
		for(LevelUpListener listener : listeners)
		{
			listener.onShareClicked();
		}
	}

	/**
	 * Only listeners added before the share button is pressed are notified.
	 */
	public void addListener(LevelUpListener levelUpListener)
	{
		listeners.add(levelUpListener);
	}
	
	@Override
	protected void onStop()
	{
		// The null checks cover a dialog stopped before any animated show, or before the first
		// pulse repeat has been created.
		if(levelUpAnimatorSet != null)
		{
			levelUpAnimatorSet.cancel();
		}
		
		if(finalAnimatorSet != null)
		{
			// Listeners are removed before cancel so the repeat listener cannot start another
			// pulse as this one stops.
			finalAnimatorSet.removeAllListeners();
			finalAnimatorSet.cancel();
		}
	}
	
}

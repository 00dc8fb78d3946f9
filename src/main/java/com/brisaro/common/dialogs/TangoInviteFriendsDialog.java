/*
 * Shows a full-screen dialog listing friends to invite, keeps a count of selected friends and a
 * count of selected friends whose item is not checked, and animates a reward total equal to the
 * second count times the per-invite reward chips from the application's main response. Row clicks
 * and the select-all box both update these counters through setTotalCounter and setAmountCounter,
 * which enable the send button and start the text tween and, on API 11 and up, panel zoom and
 * button pulse animations. setList must run after onCreate, since it touches the checkbox, and
 * before any selection, since the handlers read tangoProfiles. Registered listeners receive the
 * list on send and a refresh call on any dismissal, and onStop ends the animations and empties the
 * shared bitmap cache.
 */
package com.brisaro.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.MainMenuActivity;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AnimatorFactory;
import com.brisaro.tango.slots.R;
import unnamed.Animator2;
import unnamed.AnimatorSet2;
import unnamed.Evaluators;
import unnamed.InviteFriendsAdapter;
import unnamed.ListenableItem;
import unnamed.Logger;
import unnamed.MainMenuListener;
import unnamed.ViewAnimator2;

public class TangoInviteFriendsDialog extends Dialog {
	
	private ListView					listView;
	private Button						sendInvitesButton;
	private MyTextView					totalAmount;
	private ImageView					chipsImage;
	private MyTextView					reward;
	private CheckBox					selectAllCheckbox;
	
	/**
	 * Notified on send and on dismiss; it is a HashSet, so adding the same listener twice
	 * registers it once and call order is unspecified.
	 */
	private Set<MainMenuListener>		listeners 				= null;
	private InviteFriendsAdapter 		adapter 				= null;
	/**
	 * Set by setList and cleared by the first setAmountCounter call with a positive value, so the
	 * zoom sequence replays for each new list until a reward count above zero is shown.
	 */
	private boolean						fromButton;
	
	private LinearLayout 				panelLayout;
	/**
	 * Selected friends whose adapter item reports getChecked() false; this times the per-invite
	 * reward is the tween target for totalAmount.
	 */
	private int							amountCounter;
	private WrapperForTheMYTextViewAnimation wrapperForTheAnimation;
	
	/**
	 * Number of selected friends; send is enabled only while it is above zero.
	 */
	private int							totalCounter;
	/**
	 * Current text tween; it and animator2, the current panel or button animation, are each
	 * finished before being replaced, so at most one of each runs.
	 */
	private ListenableItem				animator				= null;
	private Animator2					animator2				= null;
	
	private List<MainMenuActivity.TangoFriend> tangoProfiles;
	private LruCache<Long, Bitmap> lruCache;
	
	/**
	 * The cache is shared with the adapter and is emptied by onStop.
	 */
	public TangoInviteFriendsDialog(Context context, LruCache<Long, Bitmap> lruCache) {
		super(context, R.style.FullScreenDialogTheme);
		this.lruCache = lruCache;
		listeners = new HashSet<MainMenuListener>();
		adapter = new InviteFriendsAdapter(context, lruCache);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.tango_invite_friends_layout);
		
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Any dismissal, whether from the close button, a back press (the dialog is cancelable) or
		// code, notifies listeners through emitClose.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				emitClose();
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		sendInvitesButton = (Button) findViewById(R.id.sendInvitationButton);
		selectAllCheckbox = (CheckBox) findViewById(R.id.selectAllCheckbox);
		totalAmount = (MyTextView) findViewById(R.id.totalAmount);
		chipsImage = (ImageView) findViewById(R.id.chipsImage);
		reward = (MyTextView) findViewById(R.id.reward);
		panelLayout = (LinearLayout) findViewById(R.id.panelLayout);
		wrapperForTheAnimation = new WrapperForTheMYTextViewAnimation(totalAmount);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
				// Deselecting: the select-all listener is detached while the box is cleared, so
				// setCheckedAll(false) does not run and wipe every selection.
				if(adapter.getItemAt(position).selected) {
					
					// Uncheck
					selectAllCheckbox.setOnCheckedChangeListener(null);
					selectAllCheckbox.setChecked(false);
					selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener);
					
					// Change counters
					setTotalCounter(totalCounter-1);
					if(!adapter.getItemAt(position).getChecked()) {
						setAmountCounter(amountCounter-1);
					}
					
				} else {
					// Check
					selectAllCheckbox.setOnCheckedChangeListener(null);
					selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener);
					
					// Change counters 
					setTotalCounter(totalCounter+1);
					if(!adapter.getItemAt(position).getChecked()) {
						setAmountCounter(amountCounter+1);
					}
					// The box is re-ticked without firing setCheckedAll once every friend is
					// selected; for example, 4 of 4 selected checks it, while 3 of 4 leaves it
					// clear.
					selectAllCheckbox.setOnCheckedChangeListener(null);
					selectAllCheckbox.setChecked((totalCounter == tangoProfiles.size()));
					selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener);
				}
				
				// Flipped after the counters, since both branches read the old value to decide
				// which way to count.
				adapter.getItemAt(position).selected = !adapter.getItemAt(position).selected;
				adapter.notifyDataSetChanged();
			}
		});
		
		sendInvitesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emitSendInvites();
			}
		});
		
		selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener);
		
		// Shows zero and disables send until setList supplies friends.
		setAmountCounter(0);
		setTotalCounter(0);
	}
	
	/**
	 * Below API 11 only the total text is tweened, to the new count times the reward over 500 ms,
	 * with no panel or button effects.
	 */
	private void setAmountCounterPreHoneycomb(int amountChanged) {
		Logger.log("", "setAmountCounterPreHoneycomb");
		amountCounter = amountChanged;
		if(animator != null) {
			animator.finish();
		}
		animator = AnimatorFactory.create(wrapperForTheAnimation, wrapperForTheAnimation.getPropertyName1(),Evaluators.interpolatingLongEvaluator, 
			new Object[]{wrapperForTheAnimation.getTv1Value(), (long)amountChanged * CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend})
			.setDuration(500);
		animator.addListener(chipsListener);
		animator.begin();
	}
	
	private void setAmountCounterHoneycombAndUp(int amountChanged) {
		Logger.log("", "setAmountCounterHoneycombAndUp");
		// True only when the count crosses zero, from 0 to positive or from positive to 0; going
		// from 2 to 3 leaves it false.
		boolean amountHasChanged = ((amountCounter == 0) && (amountChanged > 0)
								 || (amountCounter > 0) 
								 && (amountChanged == 0));
		
		amountCounter = amountChanged;
		if(animator != null) {
			animator.finish();
		}
		
		// The button animation is only reset once a previous one exists
		if(amountHasChanged && animator2 != null) {
			animator2.finish();
		
			// Snaps the panel back to scale 1 so that a cut-off zoom does not leave it enlarged.
			AnimatorSet2 panelAnimatorSet = new AnimatorSet2();
			Animator2 xScaleDown = ViewAnimator2.ofFloat(panelLayout, "scaleX", new float[]{1f}).setDuration(0);
			Animator2 yScaleDown = ViewAnimator2.ofFloat(panelLayout, "scaleY", new float[]{1f}).setDuration(0);
			panelAnimatorSet.playTogether(xScaleDown, yScaleDown);
			panelAnimatorSet.begin();
			
			// A positive count gets a 1 s alpha pulse on the send button with repeat count -1;
			// zero sets alpha straight to 1.
			if(amountCounter > 0) {
				ViewAnimator2 invitesAlphaAnimator = ViewAnimator2.ofFloat(sendInvitesButton, "alpha", new float[]{1f, 0.7f, 1f}).setDuration(1000);
				invitesAlphaAnimator.setRepeatCount(-1);
				invitesAlphaAnimator.setRepeatMode(2);
				
				animator2 = invitesAlphaAnimator;
				
				animator2.begin();
			} else {
				animator2 = ViewAnimator2.ofFloat(sendInvitesButton, "alpha", new float[]{1f}).setDuration(0);
				animator2.begin();
			}
		}
		
		// Path after setList: the tween runs now, and after a 500 ms delay the panel zooms to 1.2
		// with three repeats, then the send button pulses with a 350 ms cycle.
		if(fromButton) {
			if(amountChanged > 0) {
				fromButton = false;
			}
			animator = AnimatorFactory.create(wrapperForTheAnimation, wrapperForTheAnimation.getPropertyName1(),Evaluators.interpolatingLongEvaluator, 
					new Object[]{wrapperForTheAnimation.getTv1Value(), (long)amountChanged * CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend})
					.setDuration(500);
			animator.addListener(chipsListener);
			
			AnimatorSet2 zoomAnimatorSet = new AnimatorSet2();
			zoomAnimatorSet.setStartDelay(500);
			
			AnimatorSet2 panelZoomAnimatorSet = new AnimatorSet2();
			ViewAnimator2 xScale = ViewAnimator2.ofFloat(panelLayout, "scaleX", new float[]{1f, 1.2f}).setDuration(500);
			xScale.setRepeatCount(3);
			xScale.setRepeatMode(2);
			ViewAnimator2 yScale = ViewAnimator2.ofFloat(panelLayout, "scaleY", new float[]{1f, 1.2f}).setDuration(500);
			yScale.setRepeatCount(3);
			yScale.setRepeatMode(2);
			ViewAnimator2 invitesAlphaAnimator = ViewAnimator2.ofFloat(sendInvitesButton, "alpha", new float[]{1f, 0.7f, 1f}).setDuration(350);
			invitesAlphaAnimator.setRepeatCount(-1);
			invitesAlphaAnimator.setRepeatMode(2);
			panelZoomAnimatorSet.playTogether(xScale, yScale);
			zoomAnimatorSet.playSequentially(panelZoomAnimatorSet, invitesAlphaAnimator);
			
			// If the repeat callback fires once per repeat, it sees count 0, 1 and 2, so sound 11
			// plays on the first and third repeats.
			xScale.addListener(new Animator2.AnimationListener() {
				private int				count;
				
				@Override
				public void onAnimationStart(Animator2 animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator2 animation) {
					if(count % 2 == 0) {
						CommonApplication.getSoundPlayer().play(11);
					}
					++count;
				}
				
				@Override
				public void onAnimationEnd(Animator2 animation) {
				}
				
				@Override
				public void onAnimationCancel(Animator2 animation) {
				}
			});
			
			// Replaces any running button pulse or zoom so that two never compete.
			if(animator2 != null) {
				animator2.finish();
			}
			animator2 = zoomAnimatorSet;
			
			animator.begin();
			animator2.begin();
		} else {
			// Without fromButton only the 500 ms text tween runs; the button pulse is left to the
			// zero-crossing block above.
			animator = AnimatorFactory.create(wrapperForTheAnimation, wrapperForTheAnimation.getPropertyName1(),Evaluators.interpolatingLongEvaluator, 
					new Object[]{wrapperForTheAnimation.getTv1Value(), (long)amountChanged * CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend})
					.setDuration(500);
			animator.addListener(chipsListener);
			animator.begin();
		}
	}
	
	private void setAmountCounter(int amountChanged) {
		// API 11 is Honeycomb; older devices get the text-only path.
		if(Build.VERSION.SDK_INT < 11) {
			setAmountCounterPreHoneycomb(amountChanged);
		} else {
			setAmountCounterHoneycombAndUp(amountChanged);
		}
	}
	
	private void setTotalCounter(int amountChanged) {
		totalCounter = amountChanged;
		sendInvitesButton.setEnabled(totalCounter > 0);
	}
	
	public void addDialogListener(MainMenuListener listener) {
		listeners.add(listener);
	}
	
	public void removeDialogListener(MainMenuListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends the whole list, not just the selected friends; each friend's selected flag marks the
	 * choice.
	 */
	private void emitSendInvites() {
		for (MainMenuListener listener : listeners) {
			listener.onMenuItemsLoaded(tangoProfiles);
		}
	}
	
	private void emitClose() {
		for (MainMenuListener listener : listeners) {
			listener.onMenuRefresh();
		}
	}

	/**
	 * Must follow onCreate, since it uses the checkbox. Setting the box checked reaches
	 * setCheckedAll(true) through the listener only when the box changes state, so on a box that
	 * is already checked the counters stay at zero.
	 */
	public void setList(final List<MainMenuActivity.TangoFriend> friends) {
		fromButton = true;
		tangoProfiles = friends;
		adapter.setItems(friends);
		setAmountCounter(0);
		setTotalCounter(0);
		selectAllCheckbox.setChecked(true);
	}
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setCheckedAll(isChecked);
		}
	};
	
	/**
	 * Relies on adapter item i matching tangoProfiles index i. Example: 5 friends, 2 of which
	 * report getChecked() true, give totalCounter 5 and step amountCounter from 0 to 3, each step
	 * starting a new tween from the value currently shown.
	 */
	private void setCheckedAll(boolean checked) {
		if(checked) {
			setTotalCounter(tangoProfiles.size());
			setAmountCounter(0);
			for (int i = 0; i < tangoProfiles.size(); i++) {
				tangoProfiles.get(i).selected = true;
				if(!adapter.getItemAt(i).getChecked()) {
					setAmountCounter(amountCounter+1);
				}
			}
			
		} else {
			// Clearing resets both counters directly, so send becomes disabled and the total
			// tweens to zero.
			setTotalCounter(0);
			setAmountCounter(0);
			for (int i = 0; i < tangoProfiles.size(); i++) {
				tangoProfiles.get(i).selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		if(animator != null) {
			animator.finish();
		}
		if(animator2 != null) {
			animator2.finish();
		}
		// Empties the cache passed to the constructor, which the adapter also uses.
		lruCache.evictAll();
	}

	/**
	 * Attached to every text tween.
	 */
	ListenableItem.ItemListener chipsListener = new ListenableItem.ItemListener() {
		
		@Override
		public void onStart(ListenableItem animation) {
		}
		
		@Override
		public void onRepeat(ListenableItem animation) {
		}
		
		@Override
		public void onEnd(ListenableItem animation) {
			// Sound 8 loops while a tween starts from a value other than totalCounter times the
			// per-invite reward.
			if(wrapperForTheAnimation.getTv1Value().longValue() != (long)totalCounter*CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend) {
				CommonApplication.getSoundPlayer().play(8, 1, 10000);
			}
		}
		
		@Override
		public void onCancel(ListenableItem animation) {
			// A cancelled tween stops sound 8.
			CommonApplication.getSoundPlayer().stopSound(8);
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sound 1 plays each time the dialog starts.
		CommonApplication.getSoundPlayer().play(1);
	}
}

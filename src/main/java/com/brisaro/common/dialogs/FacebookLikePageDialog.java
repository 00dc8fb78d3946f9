/*
 * Shows a full-screen dialog that asks the user to like a page and reports a like to one optional
 * FacebookLikeListener. onCreate inflates the layout, binds the views and wires taps: the exit
 * button and the outer layout dismiss, while the container and the like button run likeAction. On
 * API 11 and later, animateMeBaby hides every view and then fades and slides them back in three
 * chained stages. onStop cancels and drops every animation group. Below API 11 there are no
 * animations, and a like tap calls the listener at once.
 */
package com.brisaro.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;

import com.brisaro.tango.slots.R;
import unnamed.AnimationGroup;
import unnamed.AnimatorFactory;
import unnamed.FacebookLikeListener;
import unnamed.ItemListenerAdapter;
import unnamed.ListenableItem;

public class FacebookLikePageDialog extends Dialog {

	/* Listener */
	private FacebookLikeListener listener;
	
	/* Resolution Metrics */
	private DisplayMetrics metrics;
	
	/* Display Components */
	private Button btn_like, btn_exit;
	private ImageView txt_middle, txt_bottom, txt_topT, txt_topB , bg_bottom, bg_middle;
	private RelativeLayout containerLayout, parentLayout;
	
	/* Animation Stuff */
	private AnimationGroup btnAnim;
	/**
	 * Filled only by animateMeBaby, so all of these stay null below API 11.
	 */
	private AnimationGroup mainGroup, backgroundGroup, textGroup, likeGroup;
	
	public FacebookLikePageDialog(Context context) {
		super(context, R.style.FullScreenDialogTheme);
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	 
	    setCancelable(true);
	    // Android needs window features requested before any content is set, so this must come
	    // before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    metrics = CommonApplication.getInstance().displayMetrics;
	    
	    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    
	    // Prepare Dialog
	    this.setContentView(R.layout.facebook_page_like_layout);
	    
	    // Link Buttons and Actions
	    btn_like = (Button) findViewById(R.id.btn_like);
	    btn_exit = (Button) findViewById(R.id.btn_exit);
	    
	    // Link Components
	    containerLayout		= (RelativeLayout) findViewById(R.id.containerLayout);
	    parentLayout		= (RelativeLayout) findViewById(R.id.parentLayout);
	    bg_bottom			= (ImageView) findViewById(R.id.bg_bottom);
	    bg_middle			= (ImageView) findViewById(R.id.bg_middle);
	    txt_middle			= (ImageView) findViewById(R.id.txt_middle);
	    txt_topT			= (ImageView) findViewById(R.id.txt_topT);
	    txt_topB			= (ImageView) findViewById(R.id.txt_topB);
	    txt_bottom			= (ImageView) findViewById(R.id.txt_bottom);
	    
	    // Set Click Actions
	    btn_exit.setOnClickListener(dismissAction);
	    // Taps on the surrounding backdrop close the dialog, while taps on the inner container
	    // count as a like.
	    parentLayout.setOnClickListener(dismissAction);
	    containerLayout.setOnClickListener(likeAction);
	    btn_like.setOnClickListener(likeAction);
	    
	    // Below API 11 the views keep the alpha and position set in the layout, so the dialog
	    // appears fully visible with no intro.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	animateMeBaby();
		}
	} 
	
	private void animateMeBaby() {
		mainGroup 			= new AnimationGroup();
		backgroundGroup 	= new AnimationGroup();
		textGroup			= new AnimationGroup();
		likeGroup			= new AnimationGroup();
		
		// INITIAL STATE
		AnimatorFactory.ofFloat(btn_like, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(btn_exit, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(bg_bottom, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(bg_middle, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(txt_topT, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(txt_topB, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(txt_middle, "alpha", 0).setDuration(0).begin();
		AnimatorFactory.ofFloat(txt_bottom, "alpha", 0).setDuration(0).begin();
		// Resets the vertical offset that titleShiftY leaves at -4 dp.
		AnimatorFactory.ofFloat(txt_topT, "translationY", 0).setDuration(0).begin();
		
		// FIRST ANIMATION
		AnimatorFactory aBottom = AnimatorFactory.ofFloat(bg_bottom, "alpha", 0, 1).setDuration(100);
		aBottom.setInterpolator(new AccelerateInterpolator());
		AnimatorFactory aMiddle	= AnimatorFactory.ofFloat(bg_middle, "alpha", 0, 1).setDuration(100);
		aMiddle.setInterpolator(new AccelerateInterpolator());
		
		backgroundGroup.playTogether(aBottom, aMiddle);
		
		// SECOND ANIMATION
		AnimatorFactory topTSlideIn = AnimatorFactory.ofFloat(txt_topT, "translationX", metrics.widthPixels, 0).setDuration(950);
		AnimatorFactory topBSlideIn = AnimatorFactory.ofFloat(txt_topB, "translationX", -metrics.widthPixels, 0).setDuration(950);
		
		AnimatorFactory topTFadeIn = AnimatorFactory.ofFloat(txt_topT, "alpha", 0, 1).setDuration(150);
		AnimatorFactory topBFadeIn = AnimatorFactory.ofFloat(txt_topB, "alpha", 0, 1).setDuration(150);

		AnimatorFactory middleFadeIn	= AnimatorFactory.ofFloat(txt_middle, "alpha", 0, 1).setDuration(550);
		AnimatorFactory bottomFadeIn	= AnimatorFactory.ofFloat(txt_bottom, "alpha", 0, 1).setDuration(450);
		
		AnimatorFactory exitFadeIn = AnimatorFactory.ofFloat(btn_exit, "alpha", 0, 1).setDuration(450);
		
		textGroup.playTogether(topTSlideIn, topBSlideIn, topTFadeIn, topBFadeIn, middleFadeIn, bottomFadeIn, exitFadeIn);
		
		// THIRD ANIMATION
		AnimatorFactory likeFadeIn = AnimatorFactory.ofFloat(btn_like, "alpha", 0, 1).setDuration(850);
		// The sound plays only when the like button's fade-in ends, which marks the end of the
		// entrance.
		likeFadeIn.addListener(new ItemListenerAdapter(){
			@Override
			public void onEnd(ListenableItem pSource) {
				CommonApplication.getSoundPlayer().play(29);
				super.onEnd(pSource);
			}
		});
		
		AnimatorFactory likeJumpX = AnimatorFactory.ofFloat(btn_like, "scaleX", 0, 1.3f, 1, .8f, 1).setDuration(1250);
		AnimatorFactory likeJumpY = AnimatorFactory.ofFloat(btn_like, "scaleY", 0, 1.3f, 1, .8f, 1).setDuration(1250);
		
		likeFadeIn.setInterpolator(new BounceInterpolator());
		
		// The values are in dp scaled to pixels. At density 2.0, X moves 0 to -26 to 8 px and Y
		// moves 0 to -10 to -8 px, so the title is left slightly offset.
		AnimatorFactory titleShiftX 	= AnimatorFactory.ofFloat(txt_topT, "translationX", 0, -13*metrics.density, 4*metrics.density ).setDuration(700);
		AnimatorFactory titleShiftY 	= AnimatorFactory.ofFloat(txt_topT, "translationY", 0, -5*metrics.density, -4*metrics.density).setDuration(500);
		titleShiftX.setInterpolator(new BounceInterpolator());
		titleShiftY.setInterpolator(new BounceInterpolator());
		
		likeGroup.playTogether(likeFadeIn, likeJumpX, likeJumpY, titleShiftX, titleShiftY);
		
		// The stages run in order: background, then text, then the like button pop, after a 333 ms
		// delay.
		mainGroup.playSequentially(backgroundGroup, textGroup, likeGroup);
		mainGroup.setStartDelay(333);
		mainGroup.start();
	}

	private void emitFacebookLike() {
		if (this.listener != null)
			this.listener.onLike();
	}

	/**
	 * DISPOSAL HERE!!
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Each group is cancelled, its listeners are cleared and it is reset, so no queued stage
		// or sound fires after the dialog stops. The null checks cover the case below API 11 and
		// the case of a dialog that was never tapped.
		if (mainGroup != null){
			mainGroup.cancel();
			mainGroup.clearListeners();
			mainGroup.reset();
			mainGroup = null;
		}
		if (backgroundGroup != null){
			backgroundGroup.cancel();
			backgroundGroup.clearListeners();
			backgroundGroup.reset();
			backgroundGroup = null;
		}
		if (textGroup != null){
			textGroup.cancel();
			textGroup.clearListeners();
			textGroup.reset();
			textGroup = null;
		}
		if (likeGroup != null){
			likeGroup.cancel();
			likeGroup.clearListeners();
			likeGroup.reset();
			likeGroup = null;
		}
		if (btnAnim != null){
			btnAnim.cancel();
			btnAnim.clearListeners();
			btnAnim.reset();
			btnAnim = null;
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		// The sound plays each time the dialog becomes visible.
		CommonApplication.getSoundPlayer().play(1);
	}

	public void addDialogListener(FacebookLikeListener listener){
		// Only one listener is kept. A later call replaces the earlier one, and passing null turns
		// notifications off.
		this.listener = listener;
	}

	View.OnClickListener likeAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Below API 11 there is no bounce, so the like is reported straight away.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				 emitFacebookLike();
			}else {
				btnAnim = new AnimationGroup();
				
				// The button scale starts slightly shrunk at 0.91, overshoots to 1.2 and settles
				// at 1 over 700 ms, giving a press feedback.
				AnimatorFactory likeBounceX 	= AnimatorFactory.ofFloat(btn_like, "scaleX", 0.91f, 1.2f, 1 ).setDuration(700);
				AnimatorFactory likeBounceY 	= AnimatorFactory.ofFloat(btn_like, "scaleY", 0.91f, 1.2f, 1 ).setDuration(700);
				
				likeBounceX.setInterpolator(new BounceInterpolator());
				likeBounceY.setInterpolator(new BounceInterpolator());
				
				btnAnim.playTogether(likeBounceX, likeBounceY);
				// The listener is attached only to the X animator, so one bounce yields a single
				// callback instead of two.
				likeBounceX.addListener(new ItemListenerAdapter(){

					@Override
					public void onCancel(ListenableItem pSource) {
						super.onCancel(pSource);
						emitFacebookLike();
					}
					
				});
				btnAnim.start();
			}
		}
	};
	
	View.OnClickListener dismissAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing leads to onStop, which tears down any running animation groups.
			dismiss();
		}
	};
}

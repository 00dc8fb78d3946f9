/*
 * Shows a full-screen dialog with three tabs held in a ViewAnimator: collecting received gifts,
 * sending gifts to friends, and earning chips by inviting friends. The host passes data in through
 * setCollectGiftsResponse, setSendGiftProfiles and setSendInviteProfiles. These hand it to the
 * adapters, reset the per-tab counters, animate the chip totals and start a particle glow around
 * the active tab's button. Clicks change selection flags stored on the profile entries themselves,
 * keep the select-all boxes and counters in step, and are forwarded to one SocialGiftsListener.
 * Views exist only after onCreate, and the listener is called without a null check, so onCreate
 * and addDialogListener must both run before data or clicks arrive.
 */
package com.brisaro.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.adapters.MultiItemRowListAdapter;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.SocialGiftResponse;
import com.brisaro.common.platform.responses.SocialGiftsResponse;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;

import java.util.ArrayList;
import java.util.List;

import com.brisaro.tango.slots.R;
import unnamed.AnimationGroup;
import unnamed.AnimatorFactory;
import unnamed.Evaluators;
import unnamed.FacebookFriendsAdapter;
import unnamed.ItemListenerAdapter;
import unnamed.ListenableItem;
import unnamed.NumberFormatter;
import unnamed.SocialGiftsAdapter;
import unnamed.SocialGiftsAdapter2;
import unnamed.SocialGiftsListener;

/**
 * Dialog subclass whose three adapters are built in the constructor, so their click callbacks
 * exist before any view does; view references are filled only in onCreate.
 */
public class SocialGiftsDialog extends Dialog {
	
	/**
	 * setTab maps each value to a ViewAnimator child: COLLECT_GIFTS to 0, SEND_GIFTS to 1,
	 * EARN_CHIPS to 2, so the layout's child order must match.
	 */
	public static enum Tab {
		COLLECT_GIFTS,SEND_GIFTS,EARN_CHIPS;
	}
	
	/**
	 * Context of the view
	 */
	private Context context;
	
	/**
	 * Screen density used to scale sizes
	 */
	private float density; 

	/**
	 * True if current android device have a buggy implementation of pathMeasure
	 */
	private boolean recalc;
	
	/**
	 * Handler associated with the dialog thread,used
	 * for posting runnables 
	 */
	private Handler handler;
	
	/**
	 * Runnable that starts every second and enables or disables the collect
	 * all Button
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Disables collect-all, then walks the gifts in order. At the first gift that is
			// neither flagged ready nor past its collect date, it refreshes the list, schedules
			// itself again in one second, sets the button from canCollect and stops. If every gift
			// is ready the loop ends without rescheduling, so the ticking stops on its own.
			// Example: a gift dated 5000 ms ahead gives now minus date of -5000, which is not
			// above zero, so it counts as waiting.
			if (collectGiftsResponse != null && collectGiftsResponse.socialGiftsResponse != null) {
				long now = System.currentTimeMillis();
				// With an empty gift list the loop never runs and the button stays disabled here.
				collectGiftsButton.setEnabled(false);
				for (SocialGiftResponse gift : collectGiftsResponse.socialGiftsResponse) {
					if (gift.is_ready_to_collect != 1 && (now - gift.date_to_collect.getTime()) <= 0) {
						// not ready yet, check again in a second
						collectGiftsAdapter.notifyDataSetChanged();
						// Removing first leaves at most one pending copy, even when onStart or
						// setCollectGiftsResponse has posted another.
						handler.removeCallbacks(timerRunnable);
						handler.postDelayed(timerRunnable, 1000);
						collectGiftsButton.setEnabled(canCollect());
						return;
					}
					// Reached only for gifts that are ready; each one refreshes the list and
					// enables the button.
					collectGiftsAdapter.notifyDataSetChanged();
					collectGiftsButton.setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * Animation sets for the effects
	 */
	private AnimationGroup collectAnimSet,giftsAnimSet,invitesAnimSet,infoPanelAnimSet,secretBonusAnimSet;

	/**
	 * Indicates that user has no Facebook friends to send gifts 
	 * or invites to 
	 */
	private RelativeLayout sendGiftsLayoutBlur,sendInvitesLayoutBlur;
	
	/**
	 * Used for the 'secret bonus' animation
	 */
	private RelativeLayout secretParentLayout;
	/**
	 * Shows the "+amount" text of the secret bonus; secretBonusAnim writes it.
	 */
	private MyTextView amountToShow;
	
	/**
	 * Response
	 */
	private SocialGiftsResponse collectGiftsResponse;
	/**
	 * Chips per gift, chosen in onCreate by the game sub id; the gifts total shown is the selected
	 * count times this value.
	 */
	private int giftReward;
	/**
	 * Chips per invite, read in onCreate; the invites total shown is the selected count times this
	 * value.
	 */
	private int inviteReward;
	
	/**
	 * Lists
	 */
	private ListView collectListView;
	private ListView giftsListView;
	private ListView invitesListView;
	
	/**
	 * Holds the collect tab's chip total; setTab hides it together with the list when there are no
	 * gifts.
	 */
	private FrameLayout collectAmountContainer;
	/**
	 * Receives the particle ImageViews of the collect effect; collectAnimHandler empties it when
	 * the effect is turned off.
	 */
	private FrameLayout collectEffects;
	/**
	 * Receives the gifts effect particles; giftsAnimHandler empties it when the effect is turned
	 * off.
	 */
	private FrameLayout giftsEffects;
	private FrameLayout giftsAmountContainer;
	private FrameLayout invitesAmountContainer;
	/**
	 * Receives the invites effect particles; invitesAnimHandler empties it when the effect is
	 * turned off.
	 */
	private FrameLayout invitesEffects;
	/**
	 * Info panel. infoBtnListener toggles it by its visibility, and while it is shown invite
	 * clicks are ignored.
	 */
	private FrameLayout info_FL;
	
	/**
	 * Animators for the animations
	 */
	private ListenableItem animatorCollect,animatorGifts,animatorInvites;
	
	/**
	 * TextViews for the gifts amounts
	 */
	private MyTextView collectAmountTxt;
	private MyTextView giftsAmountTxt;
	private MyTextView invitesAmountTxt;
	/**
	 * Wrappers for the animation listeners.
	 */
	private WrapperForTheMYTextViewAnimation collectWrapperForTheAnimation,giftsWrapperForTheAnimation,invitesWrapperForTheAnimation;
	
	/**
	 * Button that collects all gifts
	 */
	private MyButton collectGiftsButton;

	/**
	 * Button that sends all selected gifts
	 */
	private MyButton giftsSendBtn;
	
	/**
	 * Button that sends all selected invites
	 */
	private MyButton inviteBtn;
	
	/**
	 * Button to open help/information window
	 */
	private Button info_btnShow;
	
	/**
	 * Button to close help/information window
	 */
	private Button info_btnClose;
	
	/**
	 * Search bar for the gifts list
	 */
	private EditText giftsSendSearchEditTxt;
	
	/**
	 * The Connect to Facebook buttons
	 */
	private Button conToFBbtn,conToFBbtn2;

	private EditText invitesSearchEditTxt;
	/**
	 * View Animator for the tab
	 */
	private ViewAnimator viewAnimator;
	
	/**
	 * The tab buttons
	 */
	private RadioButton collectGiftsTabButton, earnChipsTabButton, sendGiftsTabButton;

	/**
	 * Counters for the collect, gifts and invites amounts
	 */
	private long collectAmountCounter;
	/**
	 * Unlike collectAmountCounter, which holds a chip amount, this and invitesAmountCounter hold
	 * how many friends are selected; the shown totals multiply them by the rewards.
	 */
	private long giftsAmountCounter;
	private long invitesAmountCounter;

	
	/**
	 * Where only the box itself should change, its listener is detached around setChecked, because
	 * an attached listener turns any change of checked state into a bulk select or clear.
	 */
	private CheckBox giftsSelectAllChk, invitesSelectAllChk;

	/**
	 * Limit for sending gifts and invites
	 */
	private final int MAX_GIFTS_COUNT = 50;
	/**
	 * Used only when the sub id is not TANGO; with TANGO the cap is the list size, as
	 * getGiftsMaxCount shows.
	 */
	private final int MAX_INVITES_COUNT = 10;
	
	/**
	 * The same list the adapter shows. Selection lives in each entry's checked flag, and
	 * emitSendGifts hands the whole list to the listener. It must be non-null before
	 * getGiftsMaxCount runs under TANGO.
	 */
	private List<SocialGiftsAdapter2.FriendEntry> giftsProfiles;
	/**
	 * Invite candidates, selected through each entry's selected flag; select-all picks entries
	 * from the start of this list.
	 */
	private List<FacebookFriendsAdapter.SelectableFriend> invitesProfiles;
	private SocialGiftsListener listener;
	private SocialGiftsAdapter collectGiftsAdapter;
	private SocialGiftsAdapter2 giftsAdapter;
	/**
	 * The gifts bitmap cache shared with both gift adapters; onStop evicts all of it.
	 */
	private LruCache<Long,Bitmap> lruCacheGifts;
	
	private FacebookFriendsAdapter invitesAdapter;
	private MultiItemRowListAdapter invitesMultiRowAdapter,giftsMultiRowAdapter;
	
	/**
	 * Takes two bitmap caches. cacheGifts feeds both gift adapters and is kept for eviction in
	 * onStop; cacheInvites feeds only the invites adapter. The PathMeasure check runs once here,
	 * so every later path lookup uses the same result.
	 */
	public SocialGiftsDialog(Context context,LruCache<Long,Bitmap> cacheGifts,LruCache<Long,Bitmap> cacheInvites){		 
		super(context, R.style.FullScreenDialogTheme);
		this.lruCacheGifts = cacheGifts; 
		this.context = context;
		this.handler = new Handler();
		this.density = CommonApplication.getInstance().displayMetrics.density;
		this.recalc = doPathMeasureTest();
		
		collectGiftsAdapter = new SocialGiftsAdapter(context,lruCacheGifts,new SocialGiftsAdapter.SocialGiftCollectListener() {
			@Override
			public void onGiftCollect(SocialGiftResponse gift) {
				// lastOne is true when the adapter holds exactly one gift, the one being
				// collected; the count is read before the listener is called.
				emitCollectGift(gift, collectGiftsAdapter.getCount()==1);
			}
		});
		giftsAdapter = new SocialGiftsAdapter2(context,cacheGifts, new SocialGiftsAdapter2.SendClickListener() {
			
			@Override
			public void onSendClicked(int index) {
				// Indexes at or past the adapter's current count are dropped; the count can change
				// when the search filter runs.
				if (index<giftsAdapter.getCount()) {
					giftsListViewItemClick(index);
				}
			}
		});
		invitesAdapter = new FacebookFriendsAdapter(context, cacheInvites,new FacebookFriendsAdapter.InviteClickListener() {
			@Override
			public void onInviteClicked(int index) {
				if (index<invitesAdapter.getCount()) {
					invitesListViewItemClick(index);
				}
			} 
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Android requires requestWindowFeature to come before setContentView; called after
		// content is added, it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.social_gifts_dialog);
		
		// Must run after setContentView, since it looks up the two background layouts.
		myGradientsBackground();

		// The gift reward depends on the sub id: TANGO reads the operator invite reward, every
		// other sub id reads the plain invite reward.
		if(Constants.GAME_SUB_ID == GameSubId.TANGO) {
			giftReward = CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend;
		}
		else {
			giftReward = CommonApplication.getInstance().mainResponse.reward_chips_invite_friend;
		}
		
		
		inviteReward = CommonApplication.getInstance().mainResponse.facebook_install_reward;
						
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The close button calls dismiss, and a back-key cancel also ends in dismiss, so both
		// reach emitClose through this listener.
		setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface arg0) {
				emitClose();
			}
		});
		
		viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		
		// CollectGiftsTab
		collectGiftsTabButton = (RadioButton)findViewById(R.id.collectGiftsTabButton);
		collectGiftsTabButton.setTypeface(CommonApplication.getInstance().boldFont);
		
		// SendGiftsTab
		sendGiftsTabButton = (RadioButton)findViewById(R.id.sendGiftsTabButton);
		sendGiftsTabButton.setTypeface(CommonApplication.getInstance().boldFont);
		
		// EarnTab
		earnChipsTabButton = (RadioButton)findViewById(R.id.earnChipsTabButton);
		earnChipsTabButton.setTypeface(CommonApplication.getInstance().boldFont);
		
		// Operator SendGiftsTab (Tango)
		RadioButton sendGiftsTabButtonTango = (RadioButton)findViewById(R.id.sendGiftsTabButtonTango);
		sendGiftsTabButtonTango.setTypeface(CommonApplication.getInstance().boldFont);
		
		// Under every sub id the separate send tab button found above is the one shown, and the
		// earn tab button is hidden.
		sendGiftsTabButtonTango.setVisibility(View.GONE);
		earnChipsTabButton.setVisibility(View.GONE);
		sendGiftsTabButton.setVisibility(View.GONE);
		// Reassigning the field makes every later use, including the click listener and setTab's
		// checked state, act on the replacement button rather than the one found first.
		sendGiftsTabButton = sendGiftsTabButtonTango;
		sendGiftsTabButton.setVisibility(View.VISIBLE);
		
		//========================================
		//find all views
		//========================================
		amountToShow = (MyTextView) findViewById(R.id.secretTxt);
		
		collectListView = (ListView) findViewById(R.id.collectListView);
		collectAmountContainer = (FrameLayout) findViewById(R.id.collectAmountContainer);
		collectEffects = (FrameLayout) findViewById(R.id.collectEffects);
		collectAmountTxt = (MyTextView) findViewById(R.id.collectAmountTxt);
		collectGiftsButton = (MyButton) findViewById(R.id.collectAllButton);
		// collect_btnSend is declared further down with the other late fields.
		collect_btnSend = (MyButton) findViewById(R.id.collect_btnSend);
		collectGiftsButton.setTypeface(CommonApplication.getInstance().boldFont);
		// Each wrapper exposes a property that the amount animators drive; the number currently
		// shown is read back through getTv1Value.
		collectWrapperForTheAnimation = new WrapperForTheMYTextViewAnimation(collectAmountTxt);
		
		giftsAmountContainer = (FrameLayout) findViewById(R.id.sendAmountContainer);
		giftsEffects = (FrameLayout) findViewById(R.id.giftsEffects);
		giftsAmountTxt = (MyTextView) findViewById(R.id.sendAmountTxt);
		giftsSendBtn = (MyButton) findViewById(R.id.sendGiftsButton);
		giftsListView = (ListView) findViewById(R.id.sendListView);
		giftsSendSearchEditTxt = (EditText) findViewById(R.id.sendSearch);
		giftsSelectAllChk = (CheckBox) findViewById(R.id.sendSelectAll);
		giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
		giftsWrapperForTheAnimation = new WrapperForTheMYTextViewAnimation(giftsAmountTxt);
		
		conToFBbtn = (Button) findViewById(R.id.conToFBbtn);
		conToFBbtn2 = (Button) findViewById(R.id.conToFBbtn2);
		
		invitesAmountContainer = (FrameLayout) findViewById(R.id.inviteAmountContainer);
		invitesEffects = (FrameLayout) findViewById(R.id.invitesEffects);
		invitesAmountTxt = (MyTextView) findViewById(R.id.inviteAmountTxt);
		invitesInfoTxt = (MyTextView) findViewById(R.id.invitesInfoTxt);
		MyTextView invitesRewardTxt = (MyTextView) findViewById(R.id.info_txtReward);
		invitesRewardTxt.setText(NumberFormatter.formatReward(inviteReward));
		inviteBtn = (MyButton) findViewById(R.id.inviteButton);
		invitesListView = (ListView) findViewById(R.id.inviteListView);
		invitesSearchEditTxt = (EditText) findViewById(R.id.inviteSearch);
		invitesSelectAllChk = (CheckBox) findViewById(R.id.inviteSelectAll);
		invitesSelectAllChk.setOnCheckedChangeListener(sendInvitesSelectAllCheckedChangeListener);
		
		invitesWrapperForTheAnimation = new WrapperForTheMYTextViewAnimation(invitesAmountTxt);
		
		info_btnShow = (Button) findViewById(R.id.info_btnShow);
		info_btnClose = (Button) findViewById(R.id.info_btnClose);
		info_FL = (FrameLayout) findViewById(R.id.info_FL);
		
		// One listener serves both buttons: it decides show or hide from info_FL's visibility, not
		// from which button was pressed.
		info_btnShow.setOnClickListener(infoBtnListener);
		info_btnClose.setOnClickListener(infoBtnListener);
				
		//========================================
		//set adapters for lists
		//========================================
		collectListView.setAdapter(collectGiftsAdapter);
		// setSendGiftProfiles and setSendInviteProfiles later put MultiItemRowListAdapter wrappers
		// around these same inner adapters on the gifts and invites lists, so the search watchers
		// and click callbacks still target the inner adapters.
		giftsListView.setAdapter(giftsAdapter);
		invitesListView.setAdapter(invitesAdapter);
				
		//========================================
		// connect to Facebook pressed
		//========================================
		conToFBbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emitConnectToFacebookPressed();
			}
		});

		conToFBbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emitConnectToFacebookPressed();
			}
		});
		
		//========================================
		// send gifts from the collect tab
		//========================================
		collect_btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only notifies the listener; it does not call setTab, so any tab switch is left
				// to the listener.
				emitSendGiftsTabPressed();
									
			}
		});
		
		//========================================
		// Tab listeners
		//========================================
		collectGiftsTabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setTab runs before the emit, so the listener sees the tab already switched.
				setTab(Tab.COLLECT_GIFTS);
				emitCollectGiftsTabPressed();
			}
		});

		sendGiftsTabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTab(Tab.SEND_GIFTS);
				emitSendGiftsTabPressed();
			}
		});
		
		earnChipsTabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTab(Tab.EARN_CHIPS);
				emitEarnTabPressed();
			}
		});
		
		//========================================
		// add listeners for button clicks
		//========================================
		collectGiftsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the whole response, not only the ready gifts; the button's enabled state
				// is what limits when this can fire.
				emitCollectAllGifts(collectGiftsResponse);
			}
		});
		
		giftsSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emitSendGifts();
			}
		});
		
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emitSendInvites();
			}
		});

		//========================================
		// add text listeners / filters
		//========================================
		giftsTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// The watchers are built in onCreate but attached in onStart and removed in
				// onStop, so the search filters only while the dialog is started. Each text change
				// reruns the adapter filter with the full current text. This includes the
				// setText("") calls made once the watcher is attached.
				giftsAdapter.getFilter().filter(s);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// intentionally empty
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// intentionally empty
			}
		};
		
		invitesTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				invitesAdapter.getFilter().filter(s);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// intentionally empty
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// intentionally empty
			}
		};
				
		// Stays hidden until secretBonusAnim shows it.
		secretParentLayout = (RelativeLayout) findViewById(R.id.secretParent);
		secretParentLayout.setVisibility(View.GONE);
		
		// Runs last, because setTab touches the views found above.
		setTab(Tab.COLLECT_GIFTS);
	}
	
	private TextWatcher giftsTextWatcher,invitesTextWatcher;
	
	/**
	 * Shows one ViewAnimator child, hides the other two with GONE and sets the three radio buttons
	 * by hand. The collect tab shows an empty layout instead of the list when the adapter has no
	 * gifts. The send and earn tabs enable select-all and search only for a non-empty profile
	 * list, clear the search text and turn off the no-friends overlay.
	 */
	public void setTab(Tab tab){
		switch (tab) {
		case COLLECT_GIFTS:
			viewAnimator.setDisplayedChild(0);
			viewAnimator.getChildAt(1).setVisibility(View.GONE);
			viewAnimator.getChildAt(2).setVisibility(View.GONE);
			collectGiftsTabButton.setChecked(true);
			sendGiftsTabButton.setChecked(false);
			earnChipsTabButton.setChecked(false);
			
			if (collectGiftsResponse != null && collectGiftsResponse.socialGiftsResponse != null) {		
				boolean isCollectable = false;
				for (SocialGiftResponse triada : collectGiftsResponse.socialGiftsResponse) {
					if (triada.is_ready_to_collect == 1 ||
						(System.currentTimeMillis() - triada.date_to_collect.getTime()) > 0) {
						isCollectable = true;
						break;
					}
				}

			}
			
			RelativeLayout noCollectLayout = (RelativeLayout) findViewById(R.id.noCollect);
			
			// With no gifts, the list, the amount and the collect-all button are hidden and the
			// noCollect layout is shown; otherwise the reverse.
			if(collectGiftsAdapter.getCount() == 0) {
				collectListView.setVisibility(View.GONE);
				collectAmountContainer.setVisibility(View.GONE);
				noCollectLayout.setVisibility(View.VISIBLE);
				collectGiftsButton.setVisibility(View.GONE);				
			}else{
				collectListView.setVisibility(View.VISIBLE);
				collectAmountContainer.setVisibility(View.VISIBLE);
				noCollectLayout.setVisibility(View.GONE);
				collectGiftsButton.setVisibility(View.VISIBLE);
			}
			
			break;
		case SEND_GIFTS:
			viewAnimator.setDisplayedChild(1);
			viewAnimator.getChildAt(0).setVisibility(View.GONE);
			viewAnimator.getChildAt(2).setVisibility(View.GONE);
			collectGiftsTabButton.setChecked(false);
			sendGiftsTabButton.setChecked(true);
			earnChipsTabButton.setChecked(false);
			
			// Select-all also needs at least one friend the adapter counts as sendable, while
			// search only needs a non-empty list.
			if (giftsProfiles!=null && !giftsProfiles.isEmpty() && giftsAdapter.countSendable()!=0) {
				giftsSelectAllChk.setEnabled(true);
			} else {
				giftsSelectAllChk.setEnabled(false);
			}
			
			if (giftsProfiles!=null && !giftsProfiles.isEmpty()) {
				giftsSendSearchEditTxt.setEnabled(true);
			} else {
				giftsSendSearchEditTxt.setEnabled(false);
			}
			
			// Once the watcher is attached, this also reruns the filter with empty text.
			giftsSendSearchEditTxt.setText("");
			giftsAdapter.notifyDataSetChanged();
			
			// Hides the overlay. Its off branch attaches the select-all listener and checks the
			// box, so an unchecked box selects friends up to the cap on each visit to this tab.
			showHaveNoFriendsToGiftPanel(false);
			
			break;
		case EARN_CHIPS:
			viewAnimator.setDisplayedChild(2);
			
			viewAnimator.getChildAt(0).setVisibility(View.GONE);
			viewAnimator.getChildAt(1).setVisibility(View.GONE);
			
			collectGiftsTabButton.setChecked(false);
			sendGiftsTabButton.setChecked(false);
			earnChipsTabButton.setChecked(true);
			
			if (invitesProfiles!=null && !invitesProfiles.isEmpty()) {
				invitesSelectAllChk.setEnabled(true);
			} else {
				invitesSelectAllChk.setEnabled(false);
			}
			
			if (invitesProfiles!=null && !invitesProfiles.isEmpty()) {
				invitesSearchEditTxt.setEnabled(true);
			} else {
				invitesSearchEditTxt.setEnabled(false);
			}
			
			invitesSearchEditTxt.setText("");
			// As on the send tab, an unchecked select-all box becomes checked with its listener
			// attached, which runs setInvitesCheckedAll(true).
			showHaveNoFriendsToInvitePanel(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * List with all available social gifts to collect
	 * @param giftsResponse
	 */
	public void setCollectGiftsResponse(SocialGiftsResponse giftsResponse) {
		// Keeps the response for the timer and canCollect, feeds the adapter, restarts the timer,
		// disables collect-all through setCollectCounter(0), then animates the shown total to the
		// adapter's totalValue. The posted timer runs only after this method returns, so its
		// enable decision comes after the reset here.
		collectGiftsResponse = giftsResponse;	
		collectGiftsAdapter.setGifts(collectGiftsResponse);
		
		handler.removeCallbacks(timerRunnable);
		handler.post(timerRunnable);
		
		//reset the counter
		setCollectCounter(0);
		
		// Overwrites collectAmountCounter with the chip total right after setCollectCounter zeroed
		// it. Example: shown 0 and totalValue 1500 animates from 0 to 1500 over 500 ms.
		setCollectAmountCounter(collectGiftsAdapter.totalValue());
		
		giftsAnimHandler(false);
		invitesAnimHandler(false);
		// Only the collect effect may run, and only when there is at least one gift.
		collectAnimHandler(collectGiftsAdapter.getCount()>0);
	}
	
	/**
	 * The main list with all facebook available friends to send gifts
	 * @param gifts
	 */
	public void setSendGiftProfiles(List<SocialGiftsAdapter2.FriendEntry> gifts,boolean firstTime){		
		// gifts must be non-null, since isEmpty is called on it below. Each call wraps the adapter
		// in a fresh MultiItemRowListAdapter and sets that on the list.
		this.giftsProfiles = gifts;	
		giftsAdapter.setFriends(gifts);
		
		giftsMultiRowAdapter = new MultiItemRowListAdapter(context, giftsAdapter, 2, 1);
		
		giftsListView.setAdapter(giftsMultiRowAdapter);
		
		//reset the counter
		setGiftsCounter(0);
		
		// This uncheck runs with the listener attached, so a box that was checked clears every
		// entry and zeroes the counter.
		giftsSelectAllChk.setChecked(false);
		
		
		// With nothing to select, the box is unchecked with no listener, so no bulk change runs,
		// and the listener stays detached. Otherwise the listener is attached and checking the box
		// selects friends through setGiftsCheckedAll(true). Example without TANGO: 60 friends
		// whose setChecked each returns true give 50 selections and a counter of 50.
		if (gifts.isEmpty() || giftsAdapter.countSendable()==0) {
			giftsSelectAllChk.setEnabled(false);
			
			giftsSelectAllChk.setOnCheckedChangeListener(null);
			giftsSelectAllChk.setChecked(false);
									
		} else {
			giftsSelectAllChk.setEnabled(true);
									
			giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
			giftsSelectAllChk.setChecked(true);
		}
		
		//Turn off all the effects now since we changed the list again
		collectAnimHandler(false);
		invitesAnimHandler(false);
		giftsAnimHandler(true);
	}
	
	/**
	 * Contains all the friends that we can send an invite to
	 * @param invites
	 */
	public void setSendInviteProfiles(List<FacebookFriendsAdapter.SelectableFriend> invites,boolean firstTime){

		// invites must be non-null. The flow matches setSendGiftProfiles but has no sendable
		// check. The uncheck and the check both run with the listener attached, so a non-empty
		// list ends with the first min(size, cap) friends selected. Example without TANGO: 4
		// friends give 4 selections, 25 give 10.
		this.invitesProfiles = invites;	
		invitesAdapter.setFriends(invites);
		invitesMultiRowAdapter = new MultiItemRowListAdapter(context, invitesAdapter, 2, 1);
		invitesListView.setAdapter(invitesMultiRowAdapter);
		//reset the counter
		setInvitesCounter(0);
		
		
		invitesSelectAllChk.setChecked(false);
		if (!invites.isEmpty()) {
			invitesSelectAllChk.setChecked(true);
		}
		
		//Turn off all the effects now since we changed the list again
		giftsAnimHandler(false);
		collectAnimHandler(false);
		invitesAnimHandler(true);
	}
	
	private MyButton collect_btnSend;

	/**
	 * True when any gift is flagged ready or its collect date has passed. A null response gives
	 * false; a non-null response must carry a non-null gift list, because the loop iterates it
	 * directly. Example: a date 1 ms in the past gives a difference of 1, which counts.
	 */
	public boolean canCollect() {
		boolean collect = false;
		
		if (collectGiftsResponse != null) {
			for (SocialGiftResponse triada : collectGiftsResponse.socialGiftsResponse) {
				if (triada.is_ready_to_collect == 1 ||
					(System.currentTimeMillis() - triada.date_to_collect.getTime()) > 0) {
					collect = true;
					break;
				}
			}
		}
		
		return collect;
	}
	
	/**
	 * Recounts selected entries and disabled ones (a nonzero resend time) over the whole list, and
	 * leaves without change at the first null entry. A new selection is allowed only below
	 * min(list size, cap). At the limit, the click emits the limit warning and keeps the
	 * selection; a checked entry is unchecked. The select-all box is then set silently to match,
	 * and the counter is updated.
	 */
	private void giftsListViewItemClick(int position) {
		int selected = 0,disabled = 0;
		for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {			
			if (i==null) {
				return;
			}
			
			if (i.isChecked()) {
				selected++;
			}
			
			if (i.getResendMillis()!=0) {
				disabled++;
			}
		}
		
		// Example: 80 friends without TANGO compare against 50; 5 friends under TANGO compare
		// against 5.
		boolean canSelectMore = selected < Math.min(giftsProfiles.size(),getGiftsMaxCount());
		
		if (!giftsAdapter.getFriend(position).isChecked() && canSelectMore) {
			giftsAdapter.getFriend(position).setChecked(true);
			
			selected++;
		} else if (!giftsAdapter.getFriend(position).isChecked() && !canSelectMore) {
			emitGiftsLimitReached(getGiftsMaxCount());
		} else {
			giftsAdapter.getFriend(position).setChecked(false);
			
			selected--;
		}
		
		
		// The box counts as full when the cap is reached, or when selected plus disabled entries
		// fill min(size, cap). Example: 5 friends under TANGO with 2 waiting to resend; selecting
		// the third free one gives 3 + 2 = 5, so the box gets checked.
		if (selected==getGiftsMaxCount() || (selected+disabled)==Math.min(giftsProfiles.size(),getGiftsMaxCount())) {			
			
			// The listener is detached, so checking the box only mirrors the state instead of
			// reselecting everyone.
			giftsSelectAllChk.setOnCheckedChangeListener(null);
			giftsSelectAllChk.setChecked(true);					
			giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
		} else {
			// When neither condition holds, the box is unchecked only if selected is below
			// min(size, cap).
			if (selected<Math.min(giftsProfiles.size(),getGiftsMaxCount())) {			
								
				giftsSelectAllChk.setOnCheckedChangeListener(null);
				giftsSelectAllChk.setChecked(false);									
				giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
			}
		}
		
		setGiftsCounter(selected);			
		giftsAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * Deselecting decrements the counter and silently unchecks select-all. Selecting stops at the
	 * cap with a warning. Otherwise it increments the counter and checks select-all exactly when
	 * the count reaches min(list size, cap). Example without TANGO: with 3 friends, the third
	 * selection gives 3 == min(3, 10), so the box is checked.
	 */
	private void invitesListViewItemClick(int position) {
		if (info_btnShow.isSelected()){
			return;
		}
		
		
		if (invitesAdapter.getFriend(position).isSelected()) {
			// false, deselect
			setInvitesCounter(invitesAmountCounter - 1);
			
			invitesSelectAllChk.setOnCheckedChangeListener(null);
			invitesSelectAllChk.setChecked(false);
			invitesSelectAllChk.setOnCheckedChangeListener(sendInvitesSelectAllCheckedChangeListener);			
			
			// The entry is known to be selected in this branch, so the toggle clears it; the
			// matching line in the select branch sets it.
			invitesAdapter.getFriend(position).setSelected(invitesAdapter.getFriend(position).isSelected()?false:true);
		} else {
			// true, select
			if (invitesAmountCounter >= getInvitesMaxCount()) {
				// Keeps the entry unselected and the counter unchanged before warning the
				// listener.
				invitesAdapter.getFriend(position).setSelected(false);				
				emitInvitesLimitReached(getInvitesMaxCount());
				
				return;
			}
			
			setInvitesCounter(invitesAmountCounter + 1);
			
			invitesSelectAllChk.setOnCheckedChangeListener(null);
			invitesSelectAllChk.setChecked(invitesAmountCounter==Math.min(invitesProfiles.size(),getInvitesMaxCount()));
			invitesSelectAllChk.setOnCheckedChangeListener(sendInvitesSelectAllCheckedChangeListener);
			
			invitesAdapter.getFriend(position).setSelected(invitesAdapter.getFriend(position).isSelected()?false:true);
		}
		
		invitesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Chooses one of two bulk paths by sub id; both treat a null entry as a stop signal when
	 * selecting. With TANGO, selecting clears every entry, then checks the first min(size, cap) by
	 * index, which is the whole list because the cap is the list size. Without TANGO, selecting
	 * clears every entry and counts disabled ones; if all are disabled, it unchecks and disables
	 * the box silently. Otherwise it checks entries in order, counting only those whose setChecked
	 * returns true, until the count reaches min(size, cap). Unselecting clears every flag and
	 * zeroes the counter.
	 */
	private void setGiftsCheckedAll(boolean bool){
		if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
			if (giftsProfiles!=null) {
				if (!bool) {
					for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {
						i.setChecked(bool);
					}
					
					setGiftsCounter(0);
				} else {
					for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {
						if (i!=null) {							
							i.setChecked(false);
						} else {
							return;
						}
					}
					
					setGiftsCounter(0);
					
					for (int i=0;i<Math.min(giftsProfiles.size(),getGiftsMaxCount());i++) {
						giftsProfiles.get(i).setChecked(bool);
					}
					
					setGiftsCounter(Math.min(giftsProfiles.size(),getGiftsMaxCount()));	
				}
			}
		} else {
			if (giftsProfiles!=null) {
				if (bool) {
					for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {
						if (i!=null) {							
							i.setChecked(false);
						} else {
							return;
						}
					}
					
					// The counter is zeroed before the all-disabled check, so that early return
					// leaves the shown total at 0.
					setGiftsCounter(0);
					
					int disabled = 0;
					
					for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {
						if (i!=null) {							
							if (i.getResendMillis()!=0) {
								disabled++;
							}
						} else {
							return;
						}
					}
					
					if (disabled==giftsProfiles.size()) {
						giftsSelectAllChk.setOnCheckedChangeListener(null);
						giftsSelectAllChk.setChecked(false);
						giftsSelectAllChk.setEnabled(false);
						giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
						
						return;
					}
					
					int selected = 0;
					
					// Example: 60 friends, 3 early ones returning false from setChecked; the count
					// reaches 50 at the 53rd entry and the loop stops there.
					for (int i=0;i<giftsProfiles.size();i++) {
						if (giftsProfiles.get(i).setChecked(bool)) {
							selected++;
						}
						
						if (selected==Math.min(giftsProfiles.size(),getGiftsMaxCount())) {
							break;
						}
					}

					setGiftsCounter(selected);	
				} else {
					for (SocialGiftsAdapter2.FriendEntry i : giftsProfiles) {
						i.setChecked(bool);
					}
					
					setGiftsCounter(0);
				}
			}
		}
	}
	
	/**
	 * Unselecting clears every entry and zeroes the counter. Selecting clears every entry,
	 * stopping at the first null one, then selects the first min(size, cap) entries by index and
	 * sets the counter to that number. Example without TANGO: 25 friends select the first 10 and
	 * show 10 times inviteReward.
	 */
	private void setInvitesCheckedAll(boolean bool){
		if (invitesProfiles!=null) {
			if (!bool) {
				for (FacebookFriendsAdapter.SelectableFriend i : invitesProfiles) {
					i.setSelected(bool);
				}
				setInvitesCounter(0);
				setInvitesAmountCounter(0);
			} else {
				for (FacebookFriendsAdapter.SelectableFriend i : invitesProfiles) {
					if (i!=null) {						
						i.setSelected(false);
					} else {
						return;
					}
				}
				setInvitesAmountCounter(0);
				for (int i=0;i<Math.min(invitesProfiles.size(),getInvitesMaxCount());i++) {
					invitesProfiles.get(i).setSelected(bool);
				}
				setInvitesCounter(Math.min(invitesProfiles.size(),getInvitesMaxCount()));	
				setInvitesAmountCounter(Math.min(invitesProfiles.size(),getInvitesMaxCount()));	
			}
		}
	}
	
	/**
	 * Runs only when the box's checked state really changes, as CompoundButton reports; it then
	 * refreshes the list so the new flags show.
	 */
	private CompoundButton.OnCheckedChangeListener sendGiftsSelectAllCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			setGiftsCheckedAll(checked);
			giftsAdapter.notifyDataSetChanged();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener sendInvitesSelectAllCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			setInvitesCheckedAll(checked);			
			invitesAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * On show, it marks info_btnShow selected, which blocks invite clicks, and fades the panel in.
	 * On hide, it clears that mark, hides the panel at once and discards its animation set.
	 */
	private View.OnClickListener infoBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (info_FL.getVisibility()==View.GONE) {
				info_btnShow.setSelected(true);
				
				infoPanelAnimHandler(true);
			} else {
				info_btnShow.setSelected(false);
				
				info_FL.setVisibility(View.GONE);
				infoPanelAnimHandler(false);
			}
		}
	};
	
	/**
	 * Pairs with onStop. It attaches the search watchers, clears both search fields so each filter
	 * reruns with empty text, restarts the readiness timer and plays sound 1 of the app's sound
	 * player.
	 */
	@Override
	protected void onStart() {
		loadOrUnloadBitmaps(true);
		
		giftsSendSearchEditTxt.addTextChangedListener(giftsTextWatcher);
		giftsSendSearchEditTxt.setText("");
		invitesSearchEditTxt.addTextChangedListener(invitesTextWatcher);
		invitesSearchEditTxt.setText("");
		
		handler.removeCallbacks(timerRunnable);
		handler.post(timerRunnable);


		CommonApplication.getSoundPlayer().play(1);
	}
	
	/**
	 * Undoes onStart: detaches the watchers so filtering stops, cancels the timer, empties the
	 * shared gifts bitmap cache and tears down every animation and effect view.
	 */
	@Override
	protected void onStop() {

		loadOrUnloadBitmaps(false);

		giftsSendSearchEditTxt.removeTextChangedListener(giftsTextWatcher);
		invitesSearchEditTxt.removeTextChangedListener(invitesTextWatcher);
		
		handler.removeCallbacks(timerRunnable);	
	
		lruCacheGifts.evictAll();
		
		destroyAnimations();
	}
	
	/**
	 * Public with an empty body; onStart passes true and onStop passes false.
	 */
	public void loadOrUnloadBitmaps(boolean load){		
	}
	
	/**
	 * Removes all views associated with the animations, and
	 * turns off the animations themselves
	 */
	public void destroyAnimations() {
		// Each amount animator is finished, its listeners dropped and reset, then nulled so the
		// next setter builds a fresh one. Any exception here is printed and skipped, so the effect
		// cleanup after the try still runs. The secret bonus and the three particle effects are
		// then turned off, which also removes the particle views.
		try{
			//COLLECT
			if(animatorCollect!=null){
				animatorCollect.finish();
				animatorCollect.clearListeners();
				animatorCollect.reset();
				
			}
			animatorCollect = null;

			//GIFTS
			if(animatorGifts!=null){
				animatorGifts.finish();
				animatorGifts.clearListeners();
				animatorGifts.reset();
				
			}
			animatorGifts = null;

			//INVITES
			if(animatorInvites!=null){
				animatorInvites.finish();
				animatorInvites.clearListeners();
				animatorInvites.reset();
				
			}
			animatorInvites = null;

		} catch (Exception e){
			e.printStackTrace();
		}		
		
		// 'secret bonus' animation
		secretBonusAnim(false, 0);	
		
		// remove collectEffects Framelayout
		collectAnimHandler(false);
		
		// remove giftsEffects Framelayout
		giftsAnimHandler(false);
		
		// remove invitesEffects Framelayout
		invitesAnimHandler(false);
	}
	
	/**
	 * Animates the collect amount text towards the given amount
	 * @param amount
	 */
	private void setCollectAmountCounter(long amount) {
		// Starts from the value the text currently shows, not from zero, so a new total counts on
		// from the old one. The previous animator is finished first, so only one drives the text.
		// Example: shown 200 and new amount 1500 counts from 200 to 1500 in 500 ms.
		collectAmountCounter = amount;
		
		if (animatorCollect != null) {
			animatorCollect.finish();
		}
		
		animatorCollect = AnimatorFactory.ofObject(collectWrapperForTheAnimation, collectWrapperForTheAnimation.getPropertyName1(), Evaluators.interpolatingLongEvaluator,collectWrapperForTheAnimation.getTv1Value(), amount).setDuration(500);
		animatorCollect.addListener(collectChipsAnimationListener);
		animatorCollect.begin();		
	}
	
	ListenableItem.ItemListener collectChipsAnimationListener = new ListenableItem.ItemListener() {
		
		@Override
		public void onStart(ListenableItem animation) {
		}
		
		@Override
		public void onRepeat(ListenableItem animation) {
		}
		
		@Override
		public void onEnd(ListenableItem animation) {			
			// Plays the looping sound while the shown value counts towards the target; onCancel,
			// as the count completes, stops it.
			if (collectWrapperForTheAnimation.getTv1Value()!=collectAmountCounter) {
				CommonApplication.getSoundPlayer().play(8,1,10000);
			}
		}
		
		@Override
		public void onCancel(ListenableItem animation) {
			CommonApplication.getSoundPlayer().stopSound(8);
		}
	};
	
	private void setGiftsAmountCounter(long amount) {
		giftsAmountCounter = amount;
		
		if (animatorGifts != null) {
			animatorGifts.finish();
		}
		
		// The target is the selected count times giftReward, computed as a long. Example: 3
		// friends at 100 chips animate to 300.
		animatorGifts = AnimatorFactory.ofObject(giftsWrapperForTheAnimation, giftsWrapperForTheAnimation.getPropertyName1(), Evaluators.interpolatingLongEvaluator,giftsWrapperForTheAnimation.getTv1Value(), (this.giftsAmountCounter*giftReward)).setDuration(500);
		animatorGifts.addListener(giftsChipsAnimationListener);
		animatorGifts.begin();
	}
	
	ListenableItem.ItemListener giftsChipsAnimationListener = new ListenableItem.ItemListener() {
		
		@Override
		public void onStart(ListenableItem animation) {
		}
		
		@Override
		public void onRepeat(ListenableItem animation) {
		}
		
		@Override
		public void onEnd(ListenableItem animation) {			
			// Uses the same target as the animator, so the repeating sound starts only while the
			// text still differs from count times reward.
			if (giftsWrapperForTheAnimation.getTv1Value()!=giftsAmountCounter*giftReward) {
				CommonApplication.getSoundPlayer().play(8,1,10000);
			}
		}
		
		@Override
		public void onCancel(ListenableItem animation) {
			CommonApplication.getSoundPlayer().stopSound(8);
		}
	};
	
	private void setInvitesAmountCounter(long amount){
		invitesAmountCounter = amount;
		
		if (animatorInvites != null) {
			animatorInvites.finish();
		}
		
		// The target is the selected invites times inviteReward. Example: 10 invites at 500 chips
		// animate to 5000.
		animatorInvites = AnimatorFactory.ofObject(invitesWrapperForTheAnimation, invitesWrapperForTheAnimation.getPropertyName1(), Evaluators.interpolatingLongEvaluator,invitesWrapperForTheAnimation.getTv1Value(), (this.invitesAmountCounter*inviteReward)).setDuration(500);
		animatorInvites.addListener(invitesChipsAnimationListener);
		animatorInvites.begin();

	}
	
	ListenableItem.ItemListener invitesChipsAnimationListener = new ListenableItem.ItemListener() {
		
		@Override
		public void onStart(ListenableItem animation) {
		}
		
		@Override
		public void onRepeat(ListenableItem animation) {
		}
		
		@Override
		public void onEnd(ListenableItem animation) {	
			if (invitesWrapperForTheAnimation.getTv1Value()!=invitesAmountCounter*inviteReward) {
				CommonApplication.getSoundPlayer().play(8,1,10000);
			}
		}
		
		@Override
		public void onCancel(ListenableItem animation) {
			CommonApplication.getSoundPlayer().stopSound(8);
		}
	};
	
	/**
	 * Only records the amount and enables collect-all when it is above zero; unlike the other two
	 * counter setters it starts no animation.
	 */
	private void setCollectCounter(long counter){
		this.collectAmountCounter = counter;
		
		collectGiftsButton.setEnabled(collectAmountCounter>0);
	}
	
	/**
	 * Stores the selected count, animates the total to count times giftReward, and enables send
	 * only for a positive count. The click path and the bulk-selection paths all update the total
	 * through here.
	 */
	private void setGiftsCounter(long counter){
		this.giftsAmountCounter = counter;
		
		setGiftsAmountCounter(counter);
		
		giftsSendBtn.setEnabled(giftsAmountCounter>0);
	}
	
	/**
	 * Same as setGiftsCounter for invites; inviteBtn is enabled only for a positive count.
	 */
	private void setInvitesCounter(long counter){
		this.invitesAmountCounter = counter;
		
		setInvitesAmountCounter(counter);
		
		inviteBtn.setEnabled(invitesAmountCounter>0);
	}
	
	/**
	 * Builds the rounded radial gradient backgrounds in code.
	 */
	private void myGradientsBackground(){
		// Replaces the two background layouts' drawables with rounded PaintDrawables whose shaders
		// are radial gradients. Each ShaderFactory ignores the width and height it is given and
		// reads the layout's current size instead. Example: a fill layout 400 px wide and 300 px
		// tall gets a centre at (40, 42) and a radius of 280.
		RelativeLayout bakGradientFill = (RelativeLayout)findViewById(R.id.bak1);
		RelativeLayout bakGradientStroke = (RelativeLayout)findViewById(R.id.bak2);
		
		final RelativeLayout stretchGrad = bakGradientFill;
		final ShapeDrawable.ShaderFactory stretchGradFactory = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				Shader stretchGradShader = new RadialGradient(stretchGrad.getWidth()*0.1f, stretchGrad.getHeight()*0.14f, stretchGrad.getWidth()*0.7f, 0xFF260BC0, 0x120060, Shader.TileMode.CLAMP);
				return stretchGradShader;
			}
		};
		
		final RelativeLayout stretchGradStroke = bakGradientStroke;

		final ShapeDrawable.ShaderFactory stretchGradFactoryStroke = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				Shader stretchGradShaderStroke = new RadialGradient(stretchGradStroke.getWidth()*0.8f, stretchGradStroke.getHeight()*0.66f, stretchGradStroke.getWidth()*0.6f, 0xFF120060, 0x120060, Shader.TileMode.CLAMP);
				
				return stretchGradShaderStroke;
			}
		};
		
		// Seven density-independent pixels; at density 2 every corner radius is 14 px.
		float cornerRadius = 7 * CommonApplication.getInstance().getDisplayMetrics().density;
		
		//GRADIENT FILL
		float rndCorners[] = {
				cornerRadius,
				cornerRadius,
				cornerRadius,		
				cornerRadius,
				cornerRadius,
				cornerRadius,
				cornerRadius,
				cornerRadius,				
		};		
		final PaintDrawable stretchGradDrawable = new PaintDrawable();
		// RoundRectShape takes eight radii, an x and y pair for each of the four corners, so all
		// corners round equally here. No inner rectangle is passed, so the shape is filled.
		stretchGradDrawable.setShape(new RoundRectShape( rndCorners, null, null));
		stretchGradDrawable.setDither(true);
		stretchGradDrawable.setLevel(40);
		stretchGradDrawable.setShaderFactory(stretchGradFactory);
		stretchGrad.setBackgroundDrawable(stretchGradDrawable);
	
		//GRADIENT STROKE
		float rndCornersStroke[] = {
				cornerRadius,
				cornerRadius,
				cornerRadius,		
				cornerRadius,
				cornerRadius,
				cornerRadius,
				cornerRadius,
				cornerRadius,				
		};		
		final PaintDrawable stretchGradDrawableStroke = new PaintDrawable();
		stretchGradDrawableStroke.setShape(new RoundRectShape( rndCornersStroke, null, null));
		stretchGradDrawableStroke.setDither(true);
		stretchGradDrawableStroke.setLevel(40);
		stretchGradDrawableStroke.setShaderFactory(stretchGradFactoryStroke);
		stretchGradStroke.setBackgroundDrawable(stretchGradDrawableStroke);
	}
	
	private MyTextView invitesInfoTxt;

	/**
	 * Shows the given text followed by " invited"; invitesInfoTxt exists only after onCreate.
	 */
	public void setInvitesInfoTxt(String invited) {
   		this.invitesInfoTxt.setText(invited + " invited");
	}
	
	/**
	 * With TANGO there is no fixed cap and the list size is returned, so giftsProfiles must be
	 * set. Otherwise the cap is 50 whatever the list size.
	 */
	private int getGiftsMaxCount() {
		return (Constants.GAME_SUB_ID == GameSubId.TANGO)?(giftsProfiles.size()):(MAX_GIFTS_COUNT);
	}
	
	/**
	 * With TANGO the cap is the invite list size, which must be set; otherwise it is 10.
	 */
	private int getInvitesMaxCount() {
		return (Constants.GAME_SUB_ID == GameSubId.TANGO)?(invitesProfiles.size()):(MAX_INVITES_COUNT);
	}
	
	//=================================================================
	//events
	//=================================================================
	/**
	 * Collects all available gifts
	 */
	private void emitCollectAllGifts(SocialGiftsResponse response) {
		// Each emit method calls the listener directly, so addDialogListener must have run first.
		listener.onGiftsLoaded(response);
	}
	
	/**
	 * Collects one gift
	 */
	private void emitCollectGift(SocialGiftResponse response,boolean lastOne) {
		listener.onGiftLoaded(response,lastOne);
	}
	
	/**
	 * Button pressed that sends all gifts
	 */
	private void emitSendGifts() {	
		// Sends the whole profile list, checked and unchecked entries alike, with selection
		// carried in each entry's flag. Only a null or empty list shows the toast instead.
		if (giftsProfiles != null && giftsProfiles.size()>0) {					
			listener.onGiftIdsLoaded(giftsProfiles);
		} else {
			CommonApplication.getInstance().showToast("Please select at least one friend",false);
		}
	}
	
	/**
	 * Button pressed that sends all invites
	 */
	private void emitSendInvites() {
		// Hands over the whole invite list with its selected flags. There is no emptiness check
		// here; the invite button is enabled only for a positive count.
		listener.onGiftsRemoved(invitesProfiles);
	}
	
	/**
	 * Connect to Facebook was pressed
	 */
	private void emitOpenFacebookConnect() {
		listener.onLoading();
	}
	
	private void emitLoginAsTango() {
		listener.onLoaded();
	}
	
	/**
	 * Collect Gifts tab was pressed
	 */
	private void emitCollectGiftsTabPressed() {
		listener.onRetry();
	}
	
	/**
	 * Send gifts tab was pressed
	 */
	private void emitSendGiftsTabPressed() {
		listener.onEmptyList();
	}
	
	/**
	 * Earn more tab was pressed
	 */
	private void emitEarnTabPressed() {
		listener.onSelectAll();
	}
	
	/**
	 * Dialog closed
	 */
	private void emitClose() {
		listener.onCancel();
	}
	
	/**
	 * Warning requesting user he is sending too much requests
	 * @param maxCount
	 */
	private void emitGiftsLimitReached(int maxCount) {
		listener.onPageChanged(maxCount);
	}
	
	/**
	 * Warning requesting user he is sending too much requests
	 * @param maxCount
	 */
	private void emitInvitesLimitReached(int maxCount) {
		listener.onItemRemoved(maxCount);
	}
	
	/**
	 * Connect to Facebook button pressed
	 */
	private void emitConnectToFacebookPressed() {
		listener.onDone();
	}
	
	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void addDialogListener(SocialGiftsListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Shows the information how to panel as if the user had pressed it
	 */
	public void showInvitesInfoPanel() {
		// performClick runs infoBtnListener, which toggles, so calling this while the panel is
		// shown hides it.
		info_btnShow.performClick();
	}
	
	/**
	 * Looks up the overlay on each call. On: fades the send button and the amount to 0.6 alpha
	 * over 333 ms, disables the list and the send button, and silently checks and disables
	 * select-all. Off: restores full alpha at once and enables select-all, then checks it with the
	 * listener attached, so an unchecked box selects friends first. The send button is then
	 * enabled from the updated count.
	 */
	public void showHaveNoFriendsToGiftPanel(boolean ison) {
		sendGiftsLayoutBlur = (RelativeLayout) findViewById(R.id.sendGiftsLayoutBlur);
		
		sendGiftsLayoutBlur.setVisibility(View.VISIBLE);
		
		if (ison) {
			// View alpha exists only from API 11, so older devices skip the fades and keep only
			// the enable changes.
			if (Build.VERSION.SDK_INT >= 11) {
				AnimatorFactory buttonFade = AnimatorFactory.ofFloat(giftsSendBtn, "alpha", 1, 0.6f).setDuration(333);
				buttonFade.begin();
				AnimatorFactory amountFade = AnimatorFactory.ofFloat(giftsAmountContainer, "alpha", 1, 0.6f).setDuration(333);
				amountFade.begin();
			}
			
			giftsListView.setEnabled(false);

			giftsSendBtn.setEnabled(false);
			
			giftsSelectAllChk.setOnCheckedChangeListener(null);
			giftsSelectAllChk.setChecked(true);
			giftsSelectAllChk.setEnabled(false);
			giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
			
			sendGiftsLayoutBlur.setVisibility(View.VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				AnimatorFactory buttonFade = AnimatorFactory.ofFloat(giftsSendBtn, "alpha",1).setDuration(0);
				buttonFade.begin();
				AnimatorFactory amountFade = AnimatorFactory.ofFloat(giftsAmountContainer, "alpha", 1).setDuration(0);
				amountFade.begin();
			}
			
			giftsSelectAllChk.setEnabled(true);
			
			giftsSelectAllChk.setOnCheckedChangeListener(sendGiftsSelectAllCheckedChangeListener);
			giftsSelectAllChk.setChecked(true);
			
			// Runs after the setChecked call above, so giftsAmountCounter already reflects any
			// selection that check made.
			giftsSendBtn.setEnabled(giftsAmountCounter>0);
			
			giftsListView.setEnabled(true);
			
			sendGiftsLayoutBlur.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Works as showHaveNoFriendsToGiftPanel does, for the invites tab: the same fades, enables and
	 * silent select-all handling, applied to inviteBtn, invitesAmountContainer and
	 * invitesListView.
	 */
	public void showHaveNoFriendsToInvitePanel(boolean ison) {
			
		
		sendInvitesLayoutBlur = (RelativeLayout) findViewById(R.id.sendInvitesLayoutBlur);
		
		sendInvitesLayoutBlur.setVisibility(View.VISIBLE);
			if (ison) {
				if (Build.VERSION.SDK_INT >= 11) {
					AnimatorFactory buttonFade = AnimatorFactory.ofFloat(inviteBtn, "alpha", 1, 0.6f).setDuration(333);
					buttonFade.begin();
					AnimatorFactory amountFade = AnimatorFactory.ofFloat(invitesAmountContainer, "alpha", 1, 0.6f).setDuration(333);
					amountFade.begin();
				}

				
				invitesListView.setEnabled(false);
				
				inviteBtn.setEnabled(false);
				
				invitesSelectAllChk.setOnCheckedChangeListener(null);
				invitesSelectAllChk.setChecked(true);
				invitesSelectAllChk.setEnabled(false);
				invitesSelectAllChk.setOnCheckedChangeListener(sendInvitesSelectAllCheckedChangeListener);
				
				sendInvitesLayoutBlur.setVisibility(View.VISIBLE);
			} else {
				if (Build.VERSION.SDK_INT >= 11) {
					AnimatorFactory buttonFade = AnimatorFactory.ofFloat(inviteBtn, "alpha",1).setDuration(0);
					buttonFade.begin();
					AnimatorFactory amountFade = AnimatorFactory.ofFloat(invitesAmountContainer, "alpha", 1).setDuration(0);
					amountFade.begin();
				}
				
			
				invitesSelectAllChk.setEnabled(true);
				
				invitesSelectAllChk.setOnCheckedChangeListener(sendInvitesSelectAllCheckedChangeListener);
				invitesSelectAllChk.setChecked(true);
				invitesSelectAllChk.setEnabled(true);
				inviteBtn.setEnabled(invitesAmountCounter>0);
				
				invitesListView.setEnabled(true);
				
				
				sendInvitesLayoutBlur.setVisibility(View.GONE);
			}
	}
	
	
	/**
	 * This adds/removes the 'secret bonus' animation if the user collected something
	 * to the dialog
	 * @param show
	 */
	public void secretBonusAnim(boolean show, long secret){				
		// The "+amount" text is set from the given value even when hiding.
		if (amountToShow != null) {
			amountToShow.setText("+" + NumberFormatter.format(secret));
		}
		
		// Below API 11 there is no alpha or translation. The layout is simply shown, lifted by a
		// bottom margin and held by a 0-to-0 animator whose callbacks do the work: cancel hides it
		// and the end plays sound 29. The hide branch hides the layout and discards the set.
		if (Build.VERSION.SDK_INT < 11) {
			if (show) {
				secretParentLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secretParentLayout.getLayoutParams();
				// The margin is the dialog height dimension times density times 0.1. Example: a
				// dimension of 300 at density 2 gives 60 px.
				params.bottomMargin = (int) (context.getResources().getDimension(R.dimen.socialgifts_dialog_height)*density*0.1f);					
				secretParentLayout.setLayoutParams(params);				
				AnimatorFactory secretBonusDelay = AnimatorFactory.ofFloat(secretParentLayout, "id", 0,0).setDuration(2400);	
				secretBonusDelay.addListener(new ItemListenerAdapter(){
					@Override
					public void onCancel(ListenableItem animation) {
						super.onCancel(animation);
						
						secretParentLayout.setVisibility(View.GONE);
					}
					
					@Override
					public void onEnd(ListenableItem animation) {
						super.onEnd(animation);
						CommonApplication.getSoundPlayer().play(29);
					}
				});
				secretBonusAnimSet = new AnimationGroup();
				secretBonusAnimSet.playSequentially(secretBonusDelay);
				
				secretBonusAnimSet.setDuration(444);
				secretBonusAnimSet.begin();
			} else {
				if (secretParentLayout!=null) {
					secretParentLayout.setVisibility(View.GONE);
				}
				
				if (secretBonusAnimSet!=null) {
					secretBonusAnimSet.clearListeners();
					secretBonusAnimSet.reset();
					secretBonusAnimSet = null;
				}
			}
		} else {
			// From API 11 the bonus is built only when no set exists. It is hidden first, then
			// rises by 7 percent of the dialog height dimension times density while fading in over
			// 2000 ms, then pulses in scale over 1700 ms, then fades out over 600 ms, in that
			// order. A show with an existing set restarts it only if it is not done. A hide drops
			// the set's listeners, resets it and clears the field.
			if (show && secretBonusAnimSet == null) {
				secretBonusAnimSet = new AnimationGroup();
				
				secretParentLayout.setVisibility(View.VISIBLE);
				// Alpha drops to 0 before the sequence starts, so the now-visible layout does not
				// show at full opacity before the fade-in.
				AnimatorFactory hideSecret = AnimatorFactory.ofFloat(secretParentLayout, "alpha", 0).setDuration(0);	
				hideSecret.begin();
				AnimatorFactory rise = AnimatorFactory.ofFloat(secretParentLayout, "translationY", 0.0f,-(context.getResources().getDimension(R.dimen.socialgifts_dialog_height)*density*0.07f)).setDuration(2000);
				rise.setInterpolator(new LinearInterpolator());		
				rise.addListener(new ItemListenerAdapter(){
					@Override
					public void onEnd(ListenableItem animation) {
						super.onEnd(animation);
						CommonApplication.getSoundPlayer().play(29);
					}
				});
				AnimatorFactory fadeIn = AnimatorFactory.ofFloat(secretParentLayout, "alpha", 0, 0.6f, 0.9f, 1).setDuration(2000);	
				fadeIn.setInterpolator(new LinearInterpolator());
				
				AnimationGroup animSetmove = new AnimationGroup();
				animSetmove.playTogether(rise, fadeIn);	
				
				// Scale dips to 0.9, swells to 1.14 and returns to 1, in step on both axes.
				AnimatorFactory pulseX = AnimatorFactory.ofFloat(secretParentLayout, "scaleX", 1, 0.9f, 1.14f, 1).setDuration(1700);
				pulseX.setInterpolator(new AccelerateDecelerateInterpolator());
				AnimatorFactory pulseY = AnimatorFactory.ofFloat(secretParentLayout, "scaleY", 1, 0.9f, 1.14f, 1).setDuration(1700);
				pulseY.setInterpolator(new AccelerateDecelerateInterpolator());
				
				AnimationGroup animSetscale = new AnimationGroup();
				animSetscale.playTogether(pulseX, pulseY);
				
				AnimatorFactory fadeOut = AnimatorFactory.ofFloat(secretParentLayout, "alpha", 1, 0).setDuration(600);	
				fadeOut.setInterpolator(new LinearInterpolator());
				
				secretBonusAnimSet.playSequentially(animSetmove, animSetscale, fadeOut);
				
				secretBonusAnimSet.setDuration(444);
				secretBonusAnimSet.begin();
			} else {
				if(show && secretBonusAnimSet != null) {
					if (!secretBonusAnimSet.isDone()) {
						secretBonusAnimSet.begin();
					}
				}
				else {
					if(secretBonusAnimSet != null) {
						secretBonusAnimSet.clearListeners();
						secretBonusAnimSet.reset();
						secretBonusAnimSet = null;
					}
				}
			}				
		}
	}
	
	/**
	 * Effect behind all the 'collect' buttons that are clickable
	 * @param on
	 */
	private void collectAnimHandler(boolean on) {
		// Below API 11 the effect is always treated as off. On with no set: builds 8 particles
		// that start at 0.08 of the path and cover 0.38 of it in 1700 ms, then starts the set. On
		// with a set: restarts it unless it is done. Off: drops listeners, resets, nulls the field
		// and removes the particle views.
		if (Build.VERSION.SDK_INT < 11) {
			on = false;
		}
		
		if (on && collectAnimSet == null) {
			collectAnimSet = new AnimationGroup();
			collectAnimSet = buildSet(collectEffects,0.08f,0.38f,1700,8,false,false);
			collectAnimSet.setDuration(900);
			collectAnimSet.begin();
			// Restarts the set with a shorter duration whenever it completes; only clearing the
			// listeners ends this loop.
			collectAnimSet.addListener(new ItemListenerAdapter() {
				@Override
				public void onCancel(ListenableItem animation) {
					if(collectAnimSet != null) {
						collectAnimSet.setDuration(888);
						collectAnimSet.begin();
					}
				}
			});
			
		} else if (on && collectAnimSet != null) {
			if (!collectAnimSet.isDone()) {
				collectAnimSet.begin();
			}
		} else {
			// Clearing the listeners and nulling the field, which the restart listener checks,
			// keep the set from restarting itself after this.
			if(collectAnimSet != null) {
				collectAnimSet.clearListeners();
				collectAnimSet.reset();
				collectAnimSet = null;
			
				// Removing the particle views keeps the next buildSet from stacking new ones on
				// top of old ones.
				collectEffects.removeAllViewsInLayout();
			}			
		}
		
	}
	
	/**
	 * Effect behind all the 'send' buttons that are clickable
	 * @param on
	 */
	private void giftsAnimHandler(boolean on) {
		// Builds four trains of 8 particles. The in pair starts at 0.11 and 0.58 of the path; the
		// out pair, which runs mirrored, starts at 0.00 and 0.47. Each pair plays together, and
		// the out pair follows the in pair. That adds 32 particle views to giftsEffects, and each
		// cancel restarts the set at 888 ms.
		if (Build.VERSION.SDK_INT < 11) {
			on = false;
		}
		
		if (on && giftsAnimSet == null) {
			AnimationGroup firstInSet = buildSet(giftsEffects,0.11f,0.23f,1100,8,false,false);
			AnimationGroup secondInSet = buildSet(giftsEffects,0.58f,0.23f,1100,8,false,false);
			
			AnimationGroup firstOutSet = buildSet(giftsEffects,0.00f,0.23f,1100,8,false,true);
			AnimationGroup secondOutSet = buildSet(giftsEffects,0.47f,0.23f,1100,8,false,true);
						
			AnimationGroup inGroup = new AnimationGroup();		
			inGroup.playTogether(firstInSet,secondInSet);
			AnimationGroup outGroup = new AnimationGroup();		
			outGroup.playTogether(firstOutSet,secondOutSet);
			outGroup.setDuration(1888);
			
			giftsAnimSet = new AnimationGroup();		
			giftsAnimSet.playSequentially(inGroup, outGroup);
			
			giftsAnimSet.setDuration(900);
			giftsAnimSet.begin();
			
			giftsAnimSet.addListener(new ItemListenerAdapter() {
				@Override
				public void onCancel(ListenableItem animation) {
					if(giftsAnimSet != null) {
						giftsAnimSet.setDuration(888);
						giftsAnimSet.begin();
					}
				}
			});
			
		} else if (on && giftsAnimSet != null) {	
			if (!giftsAnimSet.isDone()) {
				giftsAnimSet.begin();
			}
		} else {	
			if(giftsAnimSet != null) {
				giftsAnimSet.clearListeners();
				giftsAnimSet.reset();
				giftsAnimSet = null;
				
				giftsEffects.removeAllViewsInLayout();
			}
		}
		
	}
	
	/**
	 * Effect behind all the 'invite' buttons that are clickable
	 * @param on
	 */
	private void invitesAnimHandler(boolean on) {
		if (Build.VERSION.SDK_INT < 11) {
			on = false;
		}
		
		if (on && invitesAnimSet == null) {
			
			AnimationGroup forwardSet = buildSet(invitesEffects,0.15f,0.25f,900,8,false,false);
			// The reverse set's start depends on the PathMeasure test. Example for the first
			// particle at time 0: without recalc, 0.09 maps to 1 - 0.09 = 0.91; with recalc, 1.0 +
			// 0.55 wraps to 0.55 and maps to 0.45. The forward set's 0.15 becomes 0.70 with
			// recalc.
			AnimationGroup reverseSet = buildSet(invitesEffects,recalc?1.0f:0.09f,0.25f,900,8,false,true);

			
			invitesAnimSet = new AnimationGroup();		
			invitesAnimSet.playTogether(forwardSet,reverseSet);
			invitesAnimSet.setDuration(900);
			
			invitesAnimSet.begin();
			
			invitesAnimSet.addListener(new ItemListenerAdapter() {
				@Override
				public void onCancel(ListenableItem animation) {
					if(invitesAnimSet != null) {
						// Each restart after a cancel runs at 2600 ms instead of the 900 ms of the
						// first run.
						invitesAnimSet.setDuration(2600);
						invitesAnimSet.begin();
					}
				}
			});
			
		} else if (on && invitesAnimSet != null) {
			if (!invitesAnimSet.isDone()) {
				invitesAnimSet.begin();
			}
		} else {
			if(invitesAnimSet != null) {
				invitesAnimSet.clearListeners();
				invitesAnimSet.reset();
				invitesAnimSet = null;
				
				invitesEffects.removeAllViewsInLayout();
			}
		}
		
	}
	
	/**
	 * Below API 11 only visibility changes. From API 11, showing fades the panel in over 555 ms on
	 * an accelerating curve. Hiding only discards the set, because infoBtnListener sets the panel
	 * GONE before calling this.
	 */
	private void infoPanelAnimHandler(boolean on) {
		if (Build.VERSION.SDK_INT < 11) {
			if (on) {
				info_FL.setVisibility(View.VISIBLE);
			} else {
				info_FL.setVisibility(View.GONE);
			}
		} else {	
			if (on) {
				// Alpha goes to 0 before the panel is made visible, so it does not flash at full
				// opacity before the fade.
				AnimatorFactory hideInfo = AnimatorFactory.ofFloat(info_FL, "alpha", 0).setDuration(0);
				hideInfo.begin();
				
				info_FL.setVisibility(View.VISIBLE);
				
				AnimatorFactory infoFadeIn = AnimatorFactory.ofFloat(info_FL, "alpha", 0, 1).setDuration(555);
				infoFadeIn.setInterpolator(new AccelerateInterpolator());
				
				infoPanelAnimSet = new AnimationGroup();		
				infoPanelAnimSet.playSequentially(infoFadeIn);	
				
				infoPanelAnimSet.begin();
			} else if (on && invitesAnimSet != null) {
				if (!infoPanelAnimSet.isDone()) {
					invitesAnimSet.begin();
				}
			} else {
				if(infoPanelAnimSet != null) {
					infoPanelAnimSet.clearListeners();
					infoPanelAnimSet.reset();
					infoPanelAnimSet = null;
				}
			}
		}
		
	}
	
	/**
	 * Samples a 33 by 33 rounded rectangle at 1% and 30% of its length. When the first point lies
	 * to the right of the second it returns false, otherwise true. The result becomes recalc,
	 * which makes remapPathMeasureGetPosTanValues shift every path fraction by 0.55.
	 */
	private boolean doPathMeasureTest(){
		Path p = new Path();
        p.addRoundRect(new RectF(0,0,33,33), 7*density, 7*density, Path.Direction.CW);
        final PathMeasure pm = new PathMeasure(p, true);
        float m1[] = new float[2];
        float m2[] = new float[2];
        pm.getPosTan(pm.getLength()*0.01f,m1,null);
        pm.getPosTan(pm.getLength()*0.30f,m2,null);
        if(m1[0]>m2[0]){
        	return false; // do normal effect
        }else{
        	return true;
        }
	}
	
	/**
	 * Adds count ImageViews of 12 dp to the layout, each hidden at once, and returns a group that
	 * plays their glow animations together. Fractions are of the path length, and spacing is 0.002
	 * times density. A negative length is extended by count times spacing and keeps its sign.
	 * repeat and animateOut are passed on unchanged.
	 */
	private AnimationGroup buildSet(FrameLayout layout,float startFraction, float pathLength, long durationMili, int count, boolean repeat,boolean animateOut){
		final float spacing = density * 0.002f;
		float particleSize = 12.0f * density;
		
		if (pathLength<0) {
			pathLength = -(Math.abs(pathLength) + count*spacing);
		}
		
		ImageView[] particles = new ImageView[count];
		final List<ListenableItem> list = new ArrayList<ListenableItem>();
		
		AccelerateInterpolator ai = new AccelerateInterpolator();
		
		// Each particle is offset along the path by spacing times its index, or by count
		// minus index when the length is negative, which forms a trail. Example: at density 2
		// spacing is 0.004, so 8 particles spread over about 0.03 of the path.
		for(int i=0; i < count; i++){
			final float particleStart = startFraction + ( (pathLength>0)?(i):(count-i) )*spacing;					
			final float particleLength = pathLength + ( (pathLength>0)?(i):(count-i) )*spacing;
			
			particles[i] = new ImageView(context);
			particles[i].setImageResource(R.drawable.gifts_dialog_particle);
											
			layout.addView(particles[i], new FrameLayout.LayoutParams((int)particleSize,(int)particleSize));
							
			// Peak alpha grows along the train through AccelerateInterpolator, which with its
			// default factor squares its input. Example with 8 particles: the first peaks at
			// (1/8)² ≈ 0.016, the fourth at 0.25, the last at 1.
			list.add(roundGlowEffect(particles[i],particleStart,particleLength,durationMili,ai.getInterpolation(1f*(i+1)*(1f/count)),repeat,animateOut));			
			
			// Hidden until its glow animation raises the alpha.
			AnimatorFactory hide = AnimatorFactory.ofFloat(particles[i], "alpha", 0).setDuration(0);
			hide.begin();
		}

		AnimationGroup animSet = new AnimationGroup();		
		animSet.playAllTogether(list);
		
		return animSet;
	}
		
	/**
	 * Traces a rounded rectangle from (26, 22) to (124, 52) in dp times socialgifts_scale, with 7
	 * dp corners. Two animators over the range 0 to 1 carry custom interpolators that return the
	 * path point's x or y minus half the particle size; with that range, the returned number is
	 * used directly as the translation. The glow rises to intensity and falls back to 0. Example
	 * at density 2 and scale 1: the path spans (52, 44) to (248, 104) with 14 px corners.
	 */
	private AnimationGroup roundGlowEffect(final ImageView particle,final float startFraction, final float pathLength, long durationMili, final float intensity, boolean repeat, final boolean reverse){
		Path p = new Path();
		
		float scale = context.getResources().getDimension(R.dimen.socialgifts_scale);
		
		RectF rect = new RectF(26*density*scale, 22*density*scale, 124*density*scale, 52*density*scale);
		p.addRoundRect(rect, 7*density*scale, scale*(7*density), Path.Direction.CW);
		
		final PathMeasure measure = new PathMeasure(p,true);
		final float[] position = new float[2];
				
		AnimatorFactory moveX = AnimatorFactory.ofFloat(particle, "translationX", 0,1).setDuration(durationMili);
		if (repeat) {
			moveX.setRepeatCount(Animation.INFINITE);
			moveX.setRepeatMode(Animation.RESTART);
		}
		moveX.setInterpolator(new Interpolator() {						
			@Override
			public float getInterpolation(float interpolatedTime) {
				// Time maps to startFraction plus pathLength times that time, is remapped into 0
				// to 1, then scaled by the path length for getPosTan.
				measure.getPosTan( measure.getLength()*remapPathMeasureGetPosTanValues(startFraction+pathLength*interpolatedTime,reverse),position,null);		

				return position[0]-particle.getWidth()/2.0f;
			}
		});
		
		AnimatorFactory moveY = AnimatorFactory.ofFloat(particle, "translationY", 0,1).setDuration(durationMili);
		if (repeat) {
			moveY.setRepeatCount(Animation.INFINITE);
			moveY.setRepeatMode(Animation.RESTART);
		}
		moveY.setInterpolator(new Interpolator() {						
			@Override
			public float getInterpolation(float interpolatedTime) {
				// Recomputes the same point as the x interpolator; both share the position array,
				// and each reads its own coordinate right after filling it.
				measure.getPosTan( measure.getLength()*remapPathMeasureGetPosTanValues(startFraction+pathLength*interpolatedTime,reverse),position,null);				
				
				return position[1]-particle.getHeight()/2.0f;
			}
		});
		
		AnimatorFactory glow = AnimatorFactory.ofFloat(particle, "alpha", 0, 1*intensity, 0).setDuration(durationMili);				
		glow.setInterpolator(new LinearInterpolator());
		
		if (repeat) {
			glow.setRepeatCount(Animation.INFINITE);
			glow.setRepeatMode(Animation.RESTART);
		}
		
		AnimationGroup animSet = new AnimationGroup();
		animSet.playTogether(moveX,moveY,glow);		
		
		return animSet;
	}
	
		
	/**
	 * Shifts by 0.55 when the PathMeasure test returned true, wraps into 0 to 1, and mirrors for
	 * reverse travel. Example: 1.2 with recalc false and reverse gives 0.2, then 0.8. Java's %
	 * keeps the sign, so a negative input would stay negative.
	 */
	protected float remapPathMeasureGetPosTanValues(float fraction,boolean reverse){		
		if (recalc) {
			fraction+=0.55f;
		}
		fraction %= 1;
		
		if (reverse) {
			fraction = 1-fraction;
		}
		
		return fraction;
	}
}

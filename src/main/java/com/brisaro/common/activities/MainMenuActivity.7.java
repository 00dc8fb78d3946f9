package com.brisaro.common.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.DailyBonusDialog;
import com.brisaro.common.dialogs.FacebookLikePageDialog;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.OfferDialog;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.RankingResponse;
import com.brisaro.common.platform.responses.ReleasedAppResponse;
import com.brisaro.common.platform.responses.enumerations.Popup;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.platform.responses.enumerations.VipLevel;
import com.brisaro.common.views.TutorialView;
import com.google.gson.Gson;
import java.util.List;
import java.util.Set;

import unnamed.AnimationGroup;
import com.brisaro.tango.slots.R;
import unnamed.DrawUtils;
import unnamed.FacebookSession;
import unnamed.FacebookTokenListener;
import unnamed.FriendSelectionListener;
import unnamed.DialogButtonListener;
import unnamed.GeneralMessageDialog;
import unnamed.InvitationsHistoryDialog;
import unnamed.FacebookLikeListener;
import unnamed.Logger;
import unnamed.MainMenuOfferController;
import unnamed.RateGameDialog;
import unnamed.RateGameListener;
import unnamed.RedeemCouponDialog;
import unnamed.RewardsDialog;
import unnamed.SeasonalView;
import unnamed.SymbolBlinkAnimator;
import unnamed.UpdateDialog;
import unnamed.VipEmailListener;
import unnamed.VipPopupDialog;
import unnamed.YesNoDialog;

/**
 * main menu screen
 * 
 */
public class MainMenuActivity extends BaseActivity {

	public static enum TangoMessageType { INVITATION, GIFT, CHALLENGE }
	private boolean closeActivity;
	
	// Facebook wrapper
	private FacebookSession facebookSDKWrapper;
	
	// Hourly animations
	private final AnimationGroup hourlyAnimator = new AnimationGroup();
	private RelativeLayout mainMenuHourlyBonusPanel;
	
	private GeneralMessageDialog leaveApplicationDialog;
	private GeneralMessageDialog specialLeaveApplicationDialog;
	private UpdateDialog updateApplicationDialog;
	protected GeneralMessageDialog notEnoughChipsDialog;
	private RewardsDialog earnedChipsFromFriendsDialog;
	private InvitationsHistoryDialog acceptedInvitationsHistoryDialog;
	private YesNoDialog tangoLoginPromptDialog;
	private SocialGiftsDialog socialGiftsDialog;
	private LeaderboardsDialog leaderboardsDialog;
	private SocialDialog socialDialog;
	private DailyBonusDialog dailyBonusDialog;
	private RedeemCouponDialog redeemCouponDialog;

	private SymbolBlinkAnimator starPanel;
	private SeasonalView seasonalView;
	
	private Runnable goToLoginActivityRunnable;
	private Runnable inviteFriendsRunnable;
	private CountDownTimer countDownTimerHourlyBonus;
	
	protected Runnable pendingRunnable;
	
	protected long totalDiamonds;
	protected long totalChips;
	
	protected boolean killApp;

	// Offer Btn
	private MainMenuOfferController offerBtnViewWrap;

	// Facebook Connect
	private Button mainMenuFBConnectButton;
	
	/**
	 * Balance views may only be touched on the UI thread. Both counters animate over 2000 ms to
	 * the values in the latest main response.
	 */
	@Override
	protected void onFinishGetProfileInGameDetailsRunnable() {
		super.onFinishGetProfileInGameDetailsRunnable();
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MainMenuActivity.this.updateChipsBalance(CommonApplication.getInstance().mainResponse.chips).setDuration(2000L).start();
				MainMenuActivity.this.updateDiamondsBalance(CommonApplication.getInstance().mainResponse.diamonds).setDuration(2000L).start();
			}
		});
	}
	
	private void showPopup(int popup_id) {
		// I need to make sure that all dialogs closed.
		if (leaveApplicationDialog != null)
			leaveApplicationDialog.dismiss();


		// we are trying to see if we have an intent that we need to process.
		int pending_action_from_intent = CommonApplication.getInstance().getAppPreferences().getInt(
				getString(R.string.pending_action_from_intent), 0);
		
		// The extra is read before it is reset, so ONLINE_FRIENDS, REDEEM_COUPONS and OFFER still
		// see it. With no stored action it is the empty default.
		String pending_action_from_intent_extra = CommonApplication.getInstance().getAppPreferences().getString(
				getString(R.string.pending_action_from_intent_extra), "");
		// A pending action saved from an incoming intent overrides the requested popup. Both
		// preferences are reset before the switch, so each stored action is handled only once.
		if (pending_action_from_intent > 0){
			Logger.debug("showPopup", "pending_action: " + pending_action_from_intent + " pending_action_extra: " + pending_action_from_intent_extra);
			// when we are in this segment we can redefine popup_id so our main menu goes to this section.
			CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), 0);
			CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), "");

			popup_id = pending_action_from_intent;
		}

		switch (Popup.fromId(popup_id)) {
			case DAILY_BONUS:
				if (!isFinishing()) {
					// The dialog and its listener are created only once and then reused. The
					// listener clears the field after a claim, so the next DAILY_BONUS popup
					// builds a new dialog.
					if (dailyBonusDialog == null) {
						dailyBonusDialog = new DailyBonusDialog(MainMenuActivity.this);
						dailyBonusDialog.setListener(new FriendSelectionListener() {
							@Override
							public void onSelectionChanged(
									final Set<Integer> iKnowSelectedUsersID, final Set<Integer> iKnowNotSelectedUsersID) {
								Runnable followRunnable = new Runnable(){
									@Override
									public void run() {
										pre_daily_bonus_claim();
										if (!isFinishing()) {
											// Works on a local copy, so the dismiss and the null
											// assignment act on the same instance even if the
											// field changes meanwhile.
											DailyBonusDialog tempDailyBonusDialog = dailyBonusDialog;
											if (tempDailyBonusDialog != null) {
												tempDailyBonusDialog.dismiss();
												dailyBonusDialog = null;
											}
											// Both totals are reset and summed again over the
											// selected games only. For example, selected games
											// paying 500 and 1000 chips give totalChips = 1500.
											// Only the chip total goes to ClaimDailyBonusRunnable.
											// Both fields stay set and are later used by
											// PublishOnFacebookRunnable in onActivityResult.
											totalChips = 0;
											totalDiamonds = 0;
											// sum of chips and diamonds for all selected games.
											for(int i = 0; i < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); i++ ){
												ReleasedAppResponse relesedAp = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i);
												if(iKnowSelectedUsersID.contains(relesedAp.released_game_id)){
													totalChips = totalChips + relesedAp.daily_bonus_chips_to_install;
													totalDiamonds = totalDiamonds + relesedAp.daily_bonus_diamonds_to_install;
												}
											}
											executor.submit(new ClaimDailyBonusRunnable(totalChips, CommonApplication.getInstance().mainResponse.access_code,
													iKnowSelectedUsersID, iKnowNotSelectedUsersID));
										}
									}
								};
								
								for(int i = 0; i < CommonApplication.getInstance().mainResponse.releasedAppsResponse.size(); i++ ){
									ReleasedAppResponse relesedAp = CommonApplication.getInstance().mainResponse.releasedAppsResponse.get(i);
									if(!iKnowSelectedUsersID.contains(relesedAp.released_game_id)){
									}
								}
								
								CommonApplication.getInstance().getAppPreferences().getInt(
										getString(R.string.number_of_times_user_was_asked_to_install_our_games_key), 0);
								followRunnable.run();
							}
							
							
						});
					}
					pre_daily_bonus();
					// The dialog is shown only when the released apps list exists, because the
					// claim loops above iterate that list without a null check.
					if(dailyBonusDialog != null) {
						if(CommonApplication.getInstance().mainResponse.releasedAppsResponse != null) {
					      	dailyBonusDialog.showDailyBonusDialog();
						}
					}
				}
				break;
			case EMAIL_UNSUBSCRIBE:
				CommonApplication.getInstance().saveBoolean("focusOnUnubscribe", true);
				handleSettingsButton();
				break;
			case USER_PROFILE:
				pre_create_user_dialog();
				handleMainMenuUserInfoPanel();
				break;
			case WEEKLY_DRAW:
				// The rate dialog appears only for the listed sub ids, and only until the user
				// picks "do not show again". That choice is stored in the preference checked here.
				if(!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.rate_game_should_not_be_shown_preference_key), false)
						&& (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO || 
						Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || 
						Constants.GAME_SUB_ID == GameSubId.TANGO)){
					final RateGameDialog rateDialog = new RateGameDialog(this);
					rateDialog.addListener(new RateGameListener() {
						@Override
						public void onNoThanks() {
							rateDialog.dismiss();
							CommonApplication.getInstance().saveBoolean(getString(R.string.rate_game_should_not_be_shown_preference_key), true);
						}
						
						@Override
						public void onRemindLater() {
							rateDialog.dismiss();
						}
					});
					rateDialog.show();
				}
				break;
			case HOURLY_BONUS_TUTORIAL:
				if (!isFinishing()) {
					// Points the tutorial at the hourly bonus panel, so that panel must already be
					// set up when this popup arrives.
					this.showTutorial(mainMenuHourlyBonusPanel,
							"Your bonus is ready!\nClick here to collect it",
							TutorialView.SHOWSTATE.CLAIMBONUS);
				}
				break;
			case BUY_DIALOG:
				handleGetChipsButton();
				break;
			case SOCIAL_GIFTS:
				handleGiftsButton();
				break;
			case LEADERBOARD:
				handleLeaderboardsButton();
				break;
			case SOCIAL_DIALOG:
				handleSocialButton();
				break;
			case FACEBOOK_PAGE_LIKE:
				final FacebookLikePageDialog dialog = new FacebookLikePageDialog(MainMenuActivity.this);
				dialog.addDialogListener(new FacebookLikeListener() {
					@Override
					public void onLike() {
						dialog.dismiss();
						DrawUtils.openFacebookPage(
								MainMenuActivity.this,
								CommonApplication.getInstance().mainResponse.facebook_page_id);
					}
				});

				dialog.show();
				break;
			case FACEBOOK_CONNECT:
				if (!isFinishing()) {
					// Users who are already Facebook users are not sent to the connect screen
					// again.
					if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) != UserType.IS_FACEBOOK) {
						startConnectWithFacebookActivity(false);
					}
				}
				break;
			case INVITE_FRIENDS:
				if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
					executor.submit(new TangoInviteTask(0));
				}
				break;
			case PLAY_LIVE_TUTORIAL:
				if (!isFinishing()) {
					specificGameShowTutorial();
				}
				break;
			case VIP_INVITE:
				if (!isFinishing()) {
					// The VIP dialog needs a level other than NONE. Otherwise only a warning is
					// logged.
					if (VipLevel.fromId(CommonApplication.getInstance().mainResponse.vip_level) != VipLevel.NONE) {
						final VipPopupDialog vipDialog = new VipPopupDialog(this,
								VipLevel.fromId(CommonApplication.getInstance().mainResponse.vip_level),
								CommonApplication.getInstance().mainResponse.vip_reward,
								generalImagesFromServer);
						vipDialog.addListener(new VipEmailListener() {
							@Override
							public void onEmailSubmitted(String email, long reward) {
								executor.submit(new SendVipEmailRunnable(email, reward));

								vipDialog.dismiss();
							}
						});
						vipDialog.show();

					} else {
						Logger.warn("MainMenuActivity", "showPopup(VIP), your level is not VIP, do nothing!");
					}
				}
				break;
			case SCRATCH:
				executor.submit(getScratches);
				break;
			case LUCKY_WHEEL:
				executor.submit(luckySlotLoad);
				break;
			case INTERSTITIAL:
				interstitialRequestAndShowNow();
				break;
			case ONLINE_FRIENDS:
				try {
					// The extra is parsed as a table id. An empty or non-numeric extra ends in the
					// catch below, and nothing is joined.
					handleJoinFriendOnSpecificTable(Integer.parseInt(pending_action_from_intent_extra));
				} catch (Exception ex) {
					Logger.error("MainMenuActivity", "showpopup.ONLINE_FRIENDS fail to parse int");
				}
				break;
			case PLAY_LIVE:
				handlePopup(popup_id);
				break;
			case ROULETTE_EXPLORE_STRATEGIES:
				handlePopup(popup_id);
				break;
			case POKER_PLAY_LIVE_OMAHA:
				handlePopup(popup_id);
				break;
			case BJ_HEADSUP:
				handlePopup(popup_id);
				break;
			case OM_CHIPS_DIAMONDS:
				// Server text of two characters or fewer, or null text, shows nothing. The dialog
				// is built with empty strings, and the server text is filled in after show().
				if (CommonApplication.getInstance().mainResponse.popup_text != null && CommonApplication.getInstance().mainResponse.popup_text.length() > 2) {
					
					final GeneralMessageDialog popupDialog = new GeneralMessageDialog(this, R.string.empty_string, R.string.empty_string,
							new int[] { R.layout.general_dialog_green_button }, R.string.ok);

					popupDialog.addListener(new DialogButtonListener() {
						@Override
						public void onButtonClicked(int id) {
							popupDialog.dismiss();
							// After OK, the profile is fetched again.
							// onFinishGetProfileInGameDetailsRunnable then animates the balances
							// to the new values.
							executor.submit(getProfileInGameDetailsRunnable);
						}
					});
					
					popupDialog.show();
					popupDialog.setContentLater(CommonApplication.getInstance().mainResponse.popup_text);
				}
				
				
				break;
			case REDEEM_COUPONS:
				// With no pending action the coupon passed here is the empty string.
				redeemCouponDialog.showWithCoupon(pending_action_from_intent_extra);
				break;
			case OFFER:
				if (!isFinishing()) {
					// An extra longer than one character is treated as a SKU and looked up on the
					// server. Otherwise the locally stored offer is used.
					if(pending_action_from_intent_extra.length() > 1){
						executor.submit(new GetCheckoutPricePointBySkuRunnable(pending_action_from_intent_extra));
					} else {
						offerDialog = new OfferDialog(this, this, offerDialogListener);
						String str = CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.offer_stored), null);
						if (str != null) {
							CheckoutPricePointResponse offerResponseInternal = new Gson().fromJson(str, CheckoutPricePointResponse.class);
							// the stored offer is either expired or still valid
							long offer_stored_expire_time = CommonApplication.getInstance().getAppPreferences().getLong(getString(R.string.offer_stored_expire_time), 0); 
							if (System.currentTimeMillis() > offer_stored_expire_time) {
								offerDialog.setMeUpForInstantOffer();
							} else {
								offerDialog.setMeUpFinal(offerResponseInternal);
							}
						} else {
							offerDialog.setMeUpForInstantOffer();
						}
						// Only one offer button is created while the controller exists.
						if(offerBtnViewWrap == null){ // only start one.
							showOfferBtn(offerDialog.getItemToBuy());
						}
						offerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Clearing the field on dismiss makes the next OFFER popup build a
								// fresh dialog.
								if(offerDialog != null){ 
									offerDialog.cancel();
								}
								offerDialog = null;
							}
						});
					}
				}
				break;
		}
	}
	
	FacebookTokenListener facebookSDKWrapperListener;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("MainMenuActivity", "OnDestroy");
		cleanUpCountDownTimer();
		videoReward_Checker_Stop();
		
		// Each dialog is hidden, cancelled and then released, so none outlives the activity. The
		// social gifts dialog also stops its animations first.
		if (leaveApplicationDialog != null) {
			leaveApplicationDialog.hide();
			leaveApplicationDialog.cancel();
			leaveApplicationDialog = null;
		}
		if (specialLeaveApplicationDialog != null) {
			specialLeaveApplicationDialog.hide();
			specialLeaveApplicationDialog.cancel();
			specialLeaveApplicationDialog = null;
		}
		if (updateApplicationDialog != null) {
			updateApplicationDialog.hide();
			updateApplicationDialog.cancel();
			updateApplicationDialog = null;
		}
		if (earnedChipsFromFriendsDialog != null) {
			earnedChipsFromFriendsDialog.hide();
			earnedChipsFromFriendsDialog.cancel();
			earnedChipsFromFriendsDialog = null;
		}
		if (acceptedInvitationsHistoryDialog != null) {
			acceptedInvitationsHistoryDialog.hide();
			acceptedInvitationsHistoryDialog.cancel();
			acceptedInvitationsHistoryDialog = null;
		}
		if (notEnoughChipsDialog != null) {
			notEnoughChipsDialog.hide();
			notEnoughChipsDialog.cancel();
			notEnoughChipsDialog = null;
		}
		
		if(tangoLoginPromptDialog != null){
			tangoLoginPromptDialog.hide();
			tangoLoginPromptDialog.cancel();
			tangoLoginPromptDialog = null;
		}
		
		if(socialGiftsDialog != null){
			socialGiftsDialog.hide();
			socialGiftsDialog.cancel();
			socialGiftsDialog.destroyAnimations();
			socialGiftsDialog = null;
		}
		
		if(leaderboardsDialog != null){
			leaderboardsDialog.hide();
			leaderboardsDialog.cancel();
			leaderboardsDialog = null;
		}
		
		if(socialDialog != null){
			socialDialog.hide();
			socialDialog.cancel();
			socialDialog = null;
		}
		
		if(redeemCouponDialog != null){
			redeemCouponDialog.hide();
			redeemCouponDialog.cancel();
			redeemCouponDialog = null;
		}
		
		// The wrapper is used here without a null check, so it must have been set by the time the
		// activity is destroyed.
		facebookSDKWrapper.removeListener(facebookSDKWrapperListener);
		facebookSDKWrapper =  null;
		
		// The process kill comes last so that all cleanup above has already run.
		if(killApp)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private Runnable getScratches;
	private Runnable luckySlotLoad;
	
	
	public boolean isLevelUpSupportedInMainMenu(){ return true;}

	
	@Override
	public void onBackPressed() {
		// The hook runs before either dialog is shown. Here the special dialog is never chosen,
		// because the eligibility check returns false unless a subclass overrides it. The chosen
		// dialog must already exist.
		pre_leave_application();
		if ( isEligibleToShowSpecialLeaveDialog() )
			specialLeaveApplicationDialog.show();
		else
			leaveApplicationDialog.show();
	}

	public boolean isEligibleToShowSpecialLeaveDialog() {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Logger.info("MainMenuActivity", "OnStop");
		// The timer and animations are stopped whenever the screen is no longer visible. The
		// seasonal view is dropped and is built again later.
		cleanUpCountDownTimer();
		if (hourlyAnimator != null) {
			hourlyAnimator.stop();
		}
		if (starPanel != null) {
			starPanel.stop();
		}
		removeCustomSeasonal();
	}
	
	private void removeCustomSeasonal(){
		if (seasonalView != null) {
			// The view is started and then stopped before the reference is dropped.
			seasonalView.start2();
			seasonalView.stop();
			seasonalView = null;
		}
	}
	
	/**
	 * HANDLE ANY ACTIVITY RESULT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("MainMenuActivity", "onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);
		// Every path except the early return below ends by passing the result to the Facebook
		// wrapper, after the switch.
		switch (requestCode) {
		case 65536:
			if (2 == resultCode) {
				if (facebookSDKWrapper.isLoggedIn()) {
					facebookSDKWrapper.logOut();
				}
				// The flag is set before the login runnable is queued. The break skips the
				// diamonds check for this result.
				closeActivity = true;
				executor.submit(goToLoginActivityRunnable);
				break;
			}
			// in case the user managed to acquire diamonds
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65537:
			switch (resultCode) {
			case 5:
				getDiamondsHandler();
				break;
			}
			break;
		case 65538:
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65539:
		case 65540:
		case 65541:
			break;
		case 65542:
			if (CommonApplication.hasMainResponse()) {
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK
						&&
					mainMenuFBConnectButton.getVisibility() == View.VISIBLE) {
					mainMenuFBConnectButton.setVisibility(View.GONE);
				}
				switch(resultCode) {
					case 7:
						if (null != executor) {
						}
						break;
					case 8:
						runOnUiThread(inviteFriendsRunnable);
						break;
					case 9:
						if(null != executor){
							if(facebookSDKWrapper.isLoggedIn()){
								if (facebookSDKWrapper.hasPermission("publish_actions")) {
									facebookSDKWrapper.requestPublishPermission("publish_actions");
									// In this branch, the publish is postponed in pendingRunnable
									// instead of being submitted now.
									pendingRunnable = new PublishOnFacebookRunnable(totalChips, totalDiamonds);
								} else {
									executor.submit(new PublishOnFacebookRunnable(totalChips, totalDiamonds));
								}
							}
						}
						break;
				}
			} else {
				// Without a main response the method returns early, so the Facebook wrapper does
				// not get this result.
				return;
			}
			break;
		case 65544:
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65545:
			if (2 == resultCode) {
				if (facebookSDKWrapper.isLoggedIn()) {
					facebookSDKWrapper.logOut();
				}
				closeActivity = true;
				executor.submit(goToLoginActivityRunnable);
				break;
			}
			if (5 == resultCode) {
				getDiamondsHandler();
			}
			break;
		case 65546:
			switch (resultCode) {
				case 13:
					handleGiftsButton();// simulate a click!
					break;
				case 14:
					generalUserIsNotFound();
					break;
			}
			// falls through: the super class also handles this request
		default:
			// Request codes not handled above, and the one that falls through, go to the base
			// class.
			Logger.debug("MainMenuActivity",
					"MainMenuActivity.onActivityResult.(switch)default.I.call.super.onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		// let the wrapper handle the return from facebook
		facebookSDKWrapper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The field is not cleared, so this can run from both onStop and onDestroy on the same timer.
	 */
	private void cleanUpCountDownTimer() {
		if (countDownTimerHourlyBonus != null)
			countDownTimerHourlyBonus.cancel();
	}
	
	/**
	 * These no-op and constant-returning methods are defaults for subclasses to override.
	 */
	public void handleSpecificMenuOption(int menuOption, int title) {
		
	}
	
	public void handleSpecificMenuOption2(int menuOption, ViewGroup specificActionContainer, int applicationMechanicsRunnable) {
		
	}
	
	public void setMainResponseForSpecific(String mainResponseFromServer) {
		// The JSON is parsed with the shared Gson into CommonApplication.mainResponseType. The
		// result replaces the cached main response.
		CommonApplication.mainResponseCache = (MainResponse) CommonApplication.gson.fromJson(mainResponseFromServer, CommonApplication.mainResponseType);
	}

	public boolean shouldIShowBalloon() {
		return true;
	}

	public void specificGameShowTutorial() {

	}

	public void handleJoinFriendOnSpecificTable(int onClickFriendToJoinUserTableID) {
		
	}
	
	public boolean shouldIShowWeeklyDrawDialog() {
		return true;
	}
	
	public boolean shouldIConvertGuestTangoUserToTangoUser() { 
		return false;
	}

	public boolean isOnlineGameMode() {
		return true;
	}

	// Template System
	public void pre_pop_up_balloon() { 
		
	}
	
	public void Play() { 
		
	}
	
	public void pre_buy_chips() { 
		
	}
	
	public void pre_buy_diamonds() {

	}

	public void pre_earn_free_chips() {

	}

	public void pre_create_user_dialog() { 
		
	}
	
	public void pre_leave_application() { 
		
	}
	
	public void pre_settings() { 
		
	}
	
	public void SendFeedback() { 
		
	}

	public void pre_main_menu_pop_up() {

	}

	public void pre_hourly_bonus_claim() {

	}
	
	public void pre_build_your_avatar() {

	}
	
	public void pre_scratch() {

	}
	
	public void pre_lucky_wheel() {

	}

	public void pre_invite_friends() {

	}

	public void pre_daily_bonus_claim() {

	}

	public void pre_daily_bonus() {

	}
	
	/**
	 * The Tango methods return null or false here, so callers must handle null lists and pairs.
	 */
	public Pair<RankingResponse, Integer> getTangoFriendsSyncrhonous() throws TangoServiceUnavailableException {
		return null;
	}
	
	public List<TangoFriend> getTangoFriendsThatDoNotHaveTheAppInstalled() throws TangoServiceUnavailableException {
		return null;
	}
	
	public List<TangoFriend> getAllTangoFriendsSychronous() throws TangoServiceUnavailableException {
		return null;
	}
	
	public boolean sendTangoMessage(List<String> friendTangoIDs, TangoMessageType messageType) throws TangoServiceUnavailableException {
		return false;
	}

	public boolean shouldIShowHelpButton() {
		return false;
	}
	
	public void helpButtonAction() {
		
	}
}

package com.brisaro.common.activities;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog.Tab;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.CollectAndSendBackRequest;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.requests.GetSocialGiftFriendsRequest;
import com.brisaro.common.platform.requests.GetSocialGiftInvitableFriendsRequest;
import com.brisaro.common.platform.requests.GetSocialGiftsListRequest;
import com.brisaro.common.platform.requests.GetTangoFriendsForSendGiftsRequest;
import com.brisaro.common.platform.requests.GetUrlImageRequest;
import com.brisaro.common.platform.requests.SocialGiftsCollectRequest;
import com.brisaro.common.platform.responses.FacebookFriendResponse;
import com.brisaro.common.platform.responses.FacebookFriendsResponse;
import com.brisaro.common.platform.responses.FriendResponse;
import com.brisaro.common.platform.responses.FriendsResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GeneralResponse.GeneralResponseCode;
import com.brisaro.common.platform.responses.SocialGiftsResponse;
import com.brisaro.common.platform.responses.SocialGiftsResponse.SocialGiftsResponseCode;
import com.brisaro.common.platform.responses.TangoFriendResponse;
import com.brisaro.common.platform.responses.TangoFriendsResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.brisaro.tango.slots.R;
import unnamed.FacebookFriendsAdapter.SelectableFriend;
import unnamed.SocialGiftsAdapter2;
import unnamed.SocialGiftsAdapter2.FriendEntry;
import unnamed.FacebookSession;

/**
 * Hosts the social-gifts tasks. Each task's run() blocks on a network call, is handed to executor,
 * and posts every dialog or progress-bar change through runOnUiThread.
 */
public class MainMenuActivity extends BaseActivity {

	/**
	 * Passed to PublishOnFacebookRunnable when a friend-list permission round starts.
	 */
	protected long totalChips;
	
	protected long totalDiamonds;
	
	
	private FacebookSession facebookSDKWrapper;
	
	/**
	 * Holds a task instance that returned early while a Facebook permission was pending, so that
	 * same instance, with its permissionRequested flag, can be run again.
	 */
	protected Runnable pendingRunnable;
	
	private SocialGiftsDialog socialGiftsDialog;
	
	public Runnable showNetworkErrorDialogRunnable;
	
	/**
	 * Loads Facebook friends who can be invited and opens the dialog on the earn-chips tab.
	 * autoOpen is passed through to setSendInviteProfiles.
	 */
	public class FacebookInvitableFriendsTask implements Runnable {

		/**
		 * Lives on this instance, so at most one permission round happens per task object. The
		 * first run without user_friends sets it, and a second run shows a toast and dismisses the
		 * dialog.
		 */
		private boolean permissionRequested;
		
		private final boolean autoOpen;

		private String invitesInfo;

		public FacebookInvitableFriendsTask(final boolean autoOpen) {
			this.autoOpen = autoOpen;
			invitesInfo = "";
		}
		
		@Override
		public void run() {
			// Retrying reruns this same instance, so permissionRequested and invitesInfo carry
			// over.
			MainMenuActivity.this.retryRunnable = FacebookInvitableFriendsTask.this;
			runOnUiThread(showProgressBarRunnable);
			final List<SelectableFriend> list = new ArrayList<SelectableFriend>();
			
			final Pair<FacebookFriendsResponse, Boolean> result;
			// The request goes ahead when the user is not logged in to Facebook or already granted
			// user_friends. Only a logged-in user without that permission takes the early-return
			// path.
			if (!MainMenuActivity.this.facebookSDKWrapper.isLoggedIn() || 
					MainMenuActivity.this.facebookSDKWrapper.hasPermission("user_friends")) {
				result = new GetSocialGiftInvitableFriendsRequest(
						CommonApplication.getInstance().mainResponse.access_code, MainMenuActivity.this.facebookSDKWrapper.getToken()).call();
			} else {
				if (permissionRequested) {
					CommonApplication.getInstance().showToast(
	    					getString(R.string.we_need_the_friend_list_permission), false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (socialGiftsDialog != null) {
								socialGiftsDialog.dismiss();
							}
						}
					});
				} else {
					permissionRequested = true;
					MainMenuActivity.this.pendingRunnable = FacebookInvitableFriendsTask.this;
				}
				// Both permission branches stop here, so the closing dialog update below does not
				// run.
				return;
			}
		
			// A null first means no response arrived, which is shown as a network error. A
			// non-null response with any code other than SUCCESS is a server-side refusal.
			if (result.first == null || 
					FriendsResponse.FriendsResponseCode.valueOf(result.first.code) != FriendsResponse.FriendsResponseCode.SUCCESS) {
				
				runOnUiThread(hideProgressBarRunnable);
				if (result.first == null) {
					runOnUiThread(showNetworkErrorDialogRunnable);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch(FriendsResponse.FriendsResponseCode.valueOf(result.first.code)) {
							
							// Expired or unavailable Facebook access is handled like a missing
							// user, not as a generic error.
							case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
							case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
								generalUserIsNotFound();
								break;
							default:
								if (messageDialog != null) {
		    	        			messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);	
								}
							}
						}
		        	});
				}
			} else {
				runOnUiThread(hideProgressBarRunnable);
		
				if (result.first.facebookFriendsResponse != null) {
					for (FacebookFriendResponse friend: result.first.facebookFriendsResponse) {
						list.add(new SelectableFriend(friend, new GetUrlImageRequest(String.valueOf(friend.fb_pic_url))));
					}
				}
				// Invited over total, for example 3 invited of 50 gives "3/50". It is only set on
				// success, so after a failure it keeps its previous value, which starts as "".
				invitesInfo = String.format("%s/%s", result.first.invited_facebook_friends, result.first.total_facebook_friends);
			}
			
			// This runs after failures too. The list is then empty, so the dialog still opens on
			// the earn-chips tab with no profiles.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The request ran off the UI thread, and the activity may have started
					// finishing meanwhile.
					if (!isFinishing()) {
				        // The field is read once into a local so the null check and the uses that
				        // follow see the same dialog.
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	if (list.isEmpty()) {
				        		socialGiftsDialog2.show();
					        	socialGiftsDialog2.setSendInviteProfiles(new ArrayList<SelectableFriend>(), autoOpen);	
					        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        	} else {
				        		socialGiftsDialog2.show();
				        		socialGiftsDialog2.setInvitesInfoTxt(invitesInfo);
					        	socialGiftsDialog2.setSendInviteProfiles(list, autoOpen);	
					        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        	}
				        	
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Loads friends a gift can be sent to and opens the dialog on the send-gifts tab, or on a
	 * fallback tab when there are none.
	 */
	public class SocialGiftFriendsTask implements Runnable {

		private boolean permissionRequested;
		
		private final boolean autoOpen;

		public SocialGiftFriendsTask(final boolean autoOpen) {
			this.autoOpen = autoOpen;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftFriendsTask.this;
			runOnUiThread(showProgressBarRunnable);
			final List<SocialGiftsAdapter2.FriendEntry> list = new ArrayList<SocialGiftsAdapter2.FriendEntry>();
			// Tango builds pair the local Tango friend list with the server. All other builds ask
			// the server for the friend list directly.
			if (Constants.GAME_SUB_ID == GameSubId.TANGO) {
				try {
					List<TangoFriend> allTangoFriendsSychronous = getAllTangoFriendsSychronous();
					
					// The HashSet drops repeated account ids before they are sent.
					Set<String> sourceUserIds = new HashSet<String>();
					
					for (TangoFriend tangoFriend : allTangoFriendsSychronous) {
						sourceUserIds.add(tangoFriend.accountId);	
					}
					
					final Pair<TangoFriendsResponse, Boolean> result = new GetTangoFriendsForSendGiftsRequest(
							CommonApplication.getInstance().mainResponse.access_code, sourceUserIds).call();
					
					if (result.first == null || 
							TangoFriendsResponse.TangoFriendsResponseCode.valueOf(result.first.code) 
								!= TangoFriendsResponse.TangoFriendsResponseCode.SUCCESS) {

						runOnUiThread(hideProgressBarRunnable);
						runOnUiThread(showNetworkErrorDialogRunnable);
					} else {
						
						// Only local friends whose accountId the server returned as t_uid are
						// kept. Local A, B, C against a server reply of B leaves only B, in local
						// order.
						Set<String> loadingTangoFriends = new HashSet<String>();
						
						if (result.first.tangoFriendsResponse != null) {
							for (TangoFriendResponse ar : result.first.tangoFriendsResponse) {
								loadingTangoFriends.add(ar.t_uid);
							}
						}
						
						// Removal goes through the iterator because removing from the list inside
						// a for-each loop would throw ConcurrentModificationException.
						for (Iterator<TangoFriend> iterator = allTangoFriendsSychronous.iterator(); iterator.hasNext();) {
							TangoFriend tangoFriend = iterator.next();
							
							if (!loadingTangoFriends.contains(tangoFriend.accountId)) {
								iterator.remove();
							}
						}
						
						runOnUiThread(hideProgressBarRunnable);
						for (TangoFriend tangoFriend : allTangoFriendsSychronous) {
							list.add(new SocialGiftsAdapter2.FriendEntry(tangoFriend.getAccountId(), 
									tangoFriend.getFirstName() + " " + tangoFriend.getLastName(),
									new GetUrlImageRequest(tangoFriend.getProfilePhotoUrl())));
						}
					}
					
				} catch (TangoServiceUnavailableException e) {
					runOnUiThread(hideProgressBarRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonApplication.getInstance().showToast(
									getString(R.string.tango_service_unavailable), false);
						}
					});
				}
			} else {
				final Pair<FriendsResponse, Boolean> result;
				// The user_friends check applies only to Facebook users. Other user types always
				// make the request.
				if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) != UserType.IS_FACEBOOK ||
						!MainMenuActivity.this.facebookSDKWrapper.isLoggedIn() || 
						MainMenuActivity.this.facebookSDKWrapper.hasPermission("user_friends")) {
					result = new GetSocialGiftFriendsRequest(
							CommonApplication.getInstance().mainResponse.access_code, MainMenuActivity.this.facebookSDKWrapper.getToken()).call();
				} else {
					if (permissionRequested) {
						CommonApplication.getInstance().showToast(
		    					getString(R.string.we_need_the_friend_list_permission), false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (socialGiftsDialog != null) {
									socialGiftsDialog.dismiss();
								}
							}
						});
						return;
					} else {
						// Both branches end with this task stored as pendingRunnable and
						// permissionRequested set.
						if (MainMenuActivity.this.facebookSDKWrapper.hasPermission("email")) {
							MainMenuActivity.this.facebookSDKWrapper.requestPublishPermission("email");
							pendingRunnable = SocialGiftFriendsTask.this;
						} else {
							final Runnable r = new PublishOnFacebookRunnable(totalChips, totalDiamonds);
							executor.submit(r);
						}
						
						permissionRequested = true;
						MainMenuActivity.this.pendingRunnable = SocialGiftFriendsTask.this;
						return;
					}
				}
				if (result.first == null || 
						FriendsResponse.FriendsResponseCode.valueOf(result.first.code) != FriendsResponse.FriendsResponseCode.SUCCESS) {
					
					runOnUiThread(hideProgressBarRunnable);
					if (result.first == null) {
						runOnUiThread(showNetworkErrorDialogRunnable);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch(FriendsResponse.FriendsResponseCode.valueOf(result.first.code)) {

								case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
								case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
									generalUserIsNotFound();
									break;
								default:
									if (messageDialog != null) {
										messageDialog.showContentResource(R.string.an_error_has_occured_please_try_again_later);	
									}
								}
							}
						});
					}
				} else {
					runOnUiThread(hideProgressBarRunnable);

					if (result.first.friendsResponse != null) {
						// Both values come from the same dimension, truncated to int. A 96.5px
						// dimension gives "?width=96&height=96", which is appended to fbImgUrl.
						String params = "?width=" +  ((int) getResources().getDimension(R.dimen.avatar_in_lists_dimension))+ "&height=" + ((int) getResources().getDimension(R.dimen.avatar_in_lists_dimension));
						
						for (FriendResponse friend: result.first.friendsResponse) {
							// Facebook friends load their picture by URL, and other friends by id
							// at the screen's densityDpi. user_type and id must be numeric
							// strings, or parseInt and valueOf throw NumberFormatException.
							list.add(new SocialGiftsAdapter2.FriendEntry(friend, 
									UserType.fromId(Integer.parseInt(friend.user_type)) == UserType.IS_FACEBOOK ? new GetUrlImageRequest(friend.fbImgUrl + params) :
										new GetGeneralUserProfileImageRequest(Long.valueOf(friend.id), 
																			  CommonApplication.getInstance().displayMetrics.densityDpi)));  
						}
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	socialGiftsDialog2.show();

			        		// Empty results are handled per user type. Facebook users go to the
			        		// invite tab, Tango users get an empty send-gifts list, and anyone
			        		// else gets placeholders behind the no-friends panel.
			        		if (list.size() == 0) {
				        		
				        		if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK) {
				        			socialGiftsDialog2.setSendInviteProfiles(new ArrayList<SelectableFriend>(), autoOpen);	
						        	socialGiftsDialog2.setTab(Tab.EARN_CHIPS);
				        		} else if (UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_TANGO) {
									socialGiftsDialog2.setSendGiftProfiles(list, autoOpen);
						        	socialGiftsDialog2.setTab(Tab.SEND_GIFTS);	
				        		} else {
									// empty placeholder entries behind the "no friends" panel
				        			final List<FriendEntry> emptyList = new ArrayList<SocialGiftsAdapter2.FriendEntry>();
				        			// Always exactly ten placeholders.
				        			for (int i=0; i<10; i++) {
				        				emptyList.add(new FriendEntry());
				        			}
				        			
				        			socialGiftsDialog2.setSendGiftProfiles(emptyList, autoOpen);
									socialGiftsDialog2.setTab(Tab.SEND_GIFTS);	
									socialGiftsDialog2.showHaveNoFriendsToGiftPanel(true);
				        		}
				        		
				        	} else {
				        		socialGiftsDialog2.setSendGiftProfiles(list, autoOpen);
					        	socialGiftsDialog2.setTab(Tab.SEND_GIFTS);
				        	}
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Loads pending gifts and shows them on the collect tab.
	 */
	class SocialGiftsListTask implements Runnable {
		
		/**
		 * When true and nothing is waiting to be collected, the flow moves on to
		 * SocialGiftFriendsTask, so the user lands on sending instead of an empty collect tab.
		 */
		private final boolean sendGiftsWhenEmpty;

		public SocialGiftsListTask(final boolean sendGiftsWhenEmpty) {
			this.sendGiftsWhenEmpty = sendGiftsWhenEmpty;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftsListTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<SocialGiftsResponse, Boolean> result = new GetSocialGiftsListRequest(
					CommonApplication.getInstance().mainResponse.access_code,
					UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK ? 
							MainMenuActivity.this.facebookSDKWrapper.getToken() : null).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        final SocialGiftsDialog socialGiftsDialog2 = socialGiftsDialog;
				        if (socialGiftsDialog2 != null) {
				        	if (result.first == null || 
				        			SocialGiftsResponse.SocialGiftsResponseCode.valueOf(result.first.code) != SocialGiftsResponseCode.SUCCESS) {
				        		
				    			// This block already runs on the UI thread, so the runnables are
				    			// called directly instead of being posted.
				    			hideProgressBarRunnable.run();
				    			if (result.first == null) {
				    				showNetworkErrorDialogRunnable.run();
				    			} else {
				    				switch (SocialGiftsResponseCode.valueOf(result.first.code)) {

									case GENERAL_USER_NOT_FOUND:
									case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
										generalUserIsNotFound();
										break;
				    					
									default:
										break;
									}
				    			}
		    	        	} else {
		    	        		hideProgressBarRunnable.run();
		    	        		if (sendGiftsWhenEmpty) {
		    	        			// A null gift list and an empty gift list both count as empty.
		    	        			if (result.first.socialGiftsResponse != null && result.first.socialGiftsResponse.size() != 0) {
					    	        	socialGiftsDialog.show();
					    	        	socialGiftsDialog.setCollectGiftsResponse(result.first);
					    	        	socialGiftsDialog.setTab(Tab.COLLECT_GIFTS);
		    	        			} else {
		    	        				// The friends request is blocking, so it goes back to the
		    	        				// executor and not onto the UI thread. autoOpen is true
		    	        				// here.
		    	        				executor.submit(new SocialGiftFriendsTask(sendGiftsWhenEmpty));
		    	        			}
		    	        		} else {
		    	        			socialGiftsDialog.show();
	    	        				socialGiftsDialog.setCollectGiftsResponse(result.first);
		    	        			socialGiftsDialog.setTab(Tab.COLLECT_GIFTS);
		    	        		}
		    	        	}
				        }
					}
				}
			});
		}
	}
	
	/**
	 * Collects the given gift ids. On success it either closes the dialog or reloads the gift
	 * list.
	 */
	class SocialGiftsCollectTask implements Runnable {

		private Set<String> giftIds;
		private boolean dismissOnSuccess;

		public SocialGiftsCollectTask(final Set<String> giftIds, final boolean dismissOnSuccess) {
			this.giftIds = giftIds;
			this.dismissOnSuccess = dismissOnSuccess;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = SocialGiftsCollectTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<GeneralResponse, Boolean> result = new SocialGiftsCollectRequest(giftIds, CommonApplication.getInstance().mainResponse.access_code).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        if (result.first == null || 
				        			GeneralResponseCode.valueOf(result.first.code) != GeneralResponseCode.SUCCESS) {
				        		
				    		hideProgressBarRunnable.run();
				    		if (result.first == null) {
			    				showNetworkErrorDialogRunnable.run();
			    			} else {
			    				switch (GeneralResponseCode.valueOf(result.first.code)) {

			    				case GENERAL_USER_NOT_FOUND:
			    					generalUserIsNotFound();
			    					break;
									
								default:
									break;
			    				}
			    			}
		    	        } else {
		    	        	runOnUiThread(hideProgressBarRunnable);
		    	        	if (dismissOnSuccess) {
		    	        		if (socialGiftsDialog != null) {
			    					socialGiftsDialog.dismiss();
			    				}	
		    	        	} else {
		    	        		// The reload passes true, so once no gifts are left the dialog
		    	        		// switches to sending gifts.
		    	        		executor.submit(new SocialGiftsListTask(true));
		    	        	}
		    	        	// The toast is shown on every success, whether or not the dialog was
		    	        	// dismissed.
		    	        	CommonApplication.getInstance().showToast(getString(R.string.gifts_received), false);
		    	        }
				    }
				}
			});
		}
	}
	
	/**
	 * Sends the userIds set to the server in one collect-and-send-back request. The dialog is
	 * dismissed only on success and stays open after a failure.
	 */
	class CollectAndSendBackTask implements Runnable {

		private Set<String> userIds;


		public CollectAndSendBackTask(final Set<String> userIds) {
			this.userIds = userIds;
		}
		
		@Override
		public void run() {
			MainMenuActivity.this.retryRunnable = CollectAndSendBackTask.this;
			runOnUiThread(showProgressBarRunnable);
			final Pair<GeneralResponse, Boolean> result = new CollectAndSendBackRequest(userIds,
					CommonApplication.getInstance().mainResponse.access_code).call();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
				        if (result.first == null || 
				        			GeneralResponseCode.valueOf(result.first.code) != GeneralResponseCode.SUCCESS) {
				        		
				    		hideProgressBarRunnable.run();
				    		if (result.first == null) {
			    				showNetworkErrorDialogRunnable.run();
			    			} else {
			    				switch (GeneralResponseCode.valueOf(result.first.code)) {

			    				case GENERAL_USER_NOT_FOUND:
			    					generalUserIsNotFound();
			    					break;
									
								default:
									break;
			    				}
			    			}
		    	        } else {
		    	        	runOnUiThread(hideProgressBarRunnable);
		    	        	if (socialGiftsDialog != null) {
		    					socialGiftsDialog.dismiss();
		    				}
		    	        }
				    }
				}
			});
		}
	}

}

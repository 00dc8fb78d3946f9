package com.brisaro.common.activities;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.LeaderboardsDialog;
import com.brisaro.common.dialogs.SocialDialog;
import com.brisaro.common.dialogs.SocialGiftsDialog;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.AcceptFriendRequest;
import com.brisaro.common.platform.requests.DeleteMessagesThreadRequest;
import com.brisaro.common.platform.requests.DeletePrivateMessageRequest;
import com.brisaro.common.platform.requests.GetAThreadRequest;
import com.brisaro.common.platform.requests.GetInboxRequest;
import com.brisaro.common.platform.requests.GetLeaderboardsRequest;
import com.brisaro.common.platform.requests.RejectFriendRequest;
import com.brisaro.common.platform.requests.SendGiftsToFriendsGeneric;
import com.brisaro.common.platform.responses.FriendshipStatusResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.InboxResponse;
import com.brisaro.common.platform.responses.LeaderboardResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.platform.responses.ResponseError;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.brisaro.tango.slots.R;
import unnamed.SocialGiftsAdapter2;
import unnamed.FacebookSession;

public class MainMenuActivity extends BaseActivity {

	public Runnable showNetworkErrorDialogRunnable;
	private Runnable getFriendsAndRequests;	
	
	private FacebookSession facebookSDKWrapper;

	private LeaderboardsDialog leaderboardsDialog;

	private SocialDialog socialDialog;

	private SocialGiftsDialog socialGiftsDialog;

	public enum TangoMessageType {
		INVITATION, GIFT, CHALLENGE
	}
	
	/**
	 * Loads one page of up to 50 inbox threads. The network call runs on the calling thread, so
	 * submit this to the executor and not on the UI thread. Results are applied in a posted UI
	 * runnable.
	 */
	class GetInboxTask implements Runnable {
		boolean initialPage = true;
		int offset;
	
		/**
		 * Starts at offset 0 and replaces what the dialog shows.
		 */
		public GetInboxTask() {
			initialPage = true;
		}

		/**
		 * With first false, the page at this offset is appended to the threads already listed.
		 * With first true, the offset is ignored.
		 */
		public GetInboxTask(boolean first, int offset) {
			this.initialPage = first;
			this.offset = offset;
		}

		@Override
		public void run() {
			// Each task overwrites this field, so it always holds the last task started.
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<InboxResponse, ResponseError> response;

			if (initialPage) {
				response = new GetInboxRequest(
						CommonApplication.getInstance().mainResponse.access_code, 0,
						50).call();
			} else {
				response = new GetInboxRequest(
						CommonApplication.getInstance().mainResponse.access_code, offset,
						50).call();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The response can arrive after the activity has begun finishing. Touching its
					// dialogs then is skipped.
					if (!isFinishing()) {
						if (response.first != null
								&& InboxResponse.InboxResponseCode.valueOf(response.first.code) == InboxResponse.InboxResponseCode.SUCCESS) {

							socialDialog.show();
							socialDialog.setTab(SocialDialog.TABS.INBOX);

							if (initialPage) {
								socialDialog.showInbox(response.first);
							} else { // otherwise append requested page
								// An initial page is shown even without threads. An appended page
								// is added only when it carries a thread list.
								if (response.first.privateMessageThreadsResponse != null) {
									socialDialog.appendInbox(response.first);
								}
							}
							
							// The badge comes from the counts cached in mainResponse, not from
							// this inbox response, so it only changes when mainResponse is
							// refreshed.
							socialDialog.updateFriendsBadge(CommonApplication.getInstance().mainResponse.new_friend_requests, CommonApplication.getInstance().mainResponse.my_timestamp);

							hideProgressBarRunnable.run();

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								// A null body is treated as a network failure. A non-success code
								// shows nothing beyond hiding the progress bar.
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (InboxResponse.InboxResponseCode.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Loads up to 50 messages of one thread. The one-argument constructor replaces the shown
	 * thread, and the offset constructor appends to it.
	 */
	class GetThreadTask implements Runnable {
		private boolean firstPage = true;
		private final long threadId;
		private int offset;
		
		public GetThreadTask(long threadId) {
			this.threadId = threadId;
			firstPage = true;
		}
		
		public GetThreadTask(long threadId, int offset) {
			this.threadId = threadId;
			firstPage = false;
			this.offset = offset;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<PrivateMessageThreadResponse, ResponseError> response;

			if(firstPage)
			{
				response = new GetAThreadRequest(threadId, CommonApplication
						.getInstance().mainResponse.access_code, 0, 50).call();
			}
			else
			{
				response = new GetAThreadRequest(threadId, CommonApplication
						.getInstance().mainResponse.access_code, offset, 50).call();
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
														
							// A successful page with no message list changes nothing in the
							// dialog.
							if(firstPage)
							{
								if(response.first.privateMessagesResponse != null)
									socialDialog.showThread(response.first);
							}
							else
							{
								if(response.first.privateMessagesResponse != null)
									socialDialog.appendThread(response.first);
							}

							hideProgressBarRunnable.run();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	class DeletePrivateMessageTask implements Runnable {
		private final long messageId;

		public DeletePrivateMessageTask(long messageId) {
			this.messageId = messageId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<GeneralResponse, ResponseError> response = new DeletePrivateMessageRequest(
					CommonApplication.getInstance().mainResponse.access_code, messageId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
							socialDialog.refreshMessages();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	class DeleteMessagesThreadTask implements Runnable {
		private final long threadId;

		public DeleteMessagesThreadTask(long threadId) {
			this.threadId = threadId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<PrivateMessageThreadResponse, ResponseError> response = new DeleteMessagesThreadRequest(
					threadId,
					CommonApplication.getInstance().mainResponse.access_code).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.valueOf(response.first.code) == PrivateMessageThreadResponse.PrivateMessageThreadResponseCode.SUCCESS) {
							// After a thread is deleted, the inbox is reloaded from the first
							// page. That task becomes the new retry target.
							executor.submit(new GetInboxTask());
							hideProgressBarRunnable.run();
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (PrivateMessageThreadResponse.PrivateMessageThreadResponseCode
										.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	class AcceptFriendTask implements Runnable {
		private final long friendId;

		public AcceptFriendTask(long friendId) {
			this.friendId = friendId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<FriendshipStatusResponse, ResponseError> response = new AcceptFriendRequest(
					CommonApplication.getInstance().mainResponse.access_code, friendId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& FriendshipStatusResponse.FriendshipStatusResponseCode.valueOf(response.first.code) == FriendshipStatusResponse.FriendshipStatusResponseCode.SUCCESS) {

							// On success the progress bar is left showing while the friends and
							// requests reload runs.
							executor.submit(getFriendsAndRequests);
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (FriendshipStatusResponse.FriendshipStatusResponseCode
										.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	class RejectFriendTask implements Runnable {
		private final long friendId;

		public RejectFriendTask(long friendId) {
			this.friendId = friendId;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<FriendshipStatusResponse, ResponseError> response = new RejectFriendRequest(
					CommonApplication.getInstance().mainResponse.access_code, friendId).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if (response.first != null
								&& FriendshipStatusResponse.FriendshipStatusResponseCode.valueOf(response.first.code) == FriendshipStatusResponse.FriendshipStatusResponseCode.SUCCESS) {
							executor.submit(getFriendsAndRequests);
						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (FriendshipStatusResponse.FriendshipStatusResponseCode
										.valueOf(response.first.code)) {
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	class ThisWeekLeaderboardLoadTask implements Runnable {
		public ThisWeekLeaderboardLoadTask() {
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			Pair<LeaderboardResponse, ResponseError> response = new GetLeaderboardsRequest(
					CommonApplication.getInstance().mainResponse.access_code).call();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && leaderboardsDialog != null) {
						if (response.first != null
								&& LeaderboardResponse.LeaderboardResponseCode.valueOf(response.first.code) == LeaderboardResponse.LeaderboardResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							leaderboardsDialog.show();
							leaderboardsDialog
									.setThisWeekLeaderboardResponse(response.first);
							leaderboardsDialog.setTab(LeaderboardsDialog.TABS.THIS_WEEK);

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (LeaderboardResponse.LeaderboardResponseCode
										.valueOf(response.first.code)) {
								case AUTHENTICATION_FAILED:
									generalUserIsNotFound();
									break;
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The flag picks between reset and append, not between weeks. Both branches request the same
	 * extra argument 1 and end on the PREVIOUS_WEEK tab.
	 */
	class LeaderboardsLoadTask implements Runnable {
		boolean previousWeek = true;

		public LeaderboardsLoadTask(boolean isLastWeek) {
			this.previousWeek = isLastWeek;
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			final Pair<LeaderboardResponse, ResponseError> response;

			// A fresh load starts at offset 0, and setPreviousWeekLeaderboardResponse replaces the
			// list. With 50 entries shown, the next request asks from offset 50.
			if (previousWeek) {
				response = new GetLeaderboardsRequest(CommonApplication
						.getInstance().mainResponse.access_code, 0,
						50, 1).call();
			} else {
				// next page starts after the entries already shown
				synchronized (leaderboardsDialog.lock) {
					response = new GetLeaderboardsRequest(CommonApplication
							.getInstance().mainResponse.access_code,
							leaderboardsDialog.askPreviousWeekAdapterCount(),
							50, 1).call();
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && leaderboardsDialog != null) {
						if (response.first != null
								&& LeaderboardResponse.LeaderboardResponseCode.valueOf(response.first.code) == LeaderboardResponse.LeaderboardResponseCode.SUCCESS) {
							hideProgressBarRunnable.run();
							leaderboardsDialog.show();
							if (previousWeek) {
								leaderboardsDialog
										.setPreviousWeekLeaderboardResponse(response.first);
							} else {
								leaderboardsDialog
										.addPreviousWeekLeaderboardResponse(response.first);
							}

							leaderboardsDialog.setTab(LeaderboardsDialog.TABS.PREVIOUS_WEEK);

						} else {
							hideProgressBarRunnable.run();

							if (response.first == null) {
								showNetworkErrorDialogRunnable.run();
							} else {
								switch (LeaderboardResponse.LeaderboardResponseCode
										.valueOf(response.first.code)) {
								// An authentication failure goes to the user-not-found handling.
								// Other codes only hide the progress bar.
								case AUTHENTICATION_FAILED:
									generalUserIsNotFound();
									break;
								default:
									break;
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sends a gift in two steps: first a Tango message, then the server gift request. The server
	 * is never called when the first step fails.
	 */
	class SendTangoGiftsTask implements Runnable {

		private final ArrayList<String> tangoRecipients = new ArrayList<String>();

		/**
		 * Only checked entries are kept. If none is checked, the recipient list is empty.
		 */
		public SendTangoGiftsTask(List<SocialGiftsAdapter2.FriendEntry> entries) {
			for (SocialGiftsAdapter2.FriendEntry friendEntry : entries) {
				if (friendEntry.isChecked()) {
					tangoRecipients.add(friendEntry.getId());
				}
			}
		}

		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);
			
			try {
				if (sendTangoMessage(tangoRecipients, TangoMessageType.GIFT)) 
				{
					// The HashSet drops duplicate ids. For the TANGO sub id no Facebook token is
					// sent, and for any other sub id facebookSDKWrapper must be set.
					final Pair<GeneralResponse, ResponseError> response = new SendGiftsToFriendsGeneric(new HashSet<String>(
							tangoRecipients), true, CommonApplication.getInstance().mainResponse.access_code, false, ((Constants.GAME_SUB_ID == GameSubId.TANGO) ? null : facebookSDKWrapper.getToken()))
							.call();
					
					if(response.first != null && GeneralResponse.GeneralResponseCode.valueOf(response.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS)
					{	
						// Both runnables are posted to the UI queue in order, so the progress bar
						// hides before the toast and dismiss.
						runOnUiThread(hideProgressBarRunnable);					

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!isFinishing()) {
									CommonApplication.getInstance().showToast(getString(R.string.success), false);
									if(socialGiftsDialog != null)
									{
										socialGiftsDialog.dismiss();
									}
								}
							}
						});
					}
					else
					{
						runOnUiThread(hideProgressBarRunnable);
						runOnUiThread(showNetworkErrorDialogRunnable);	
					}
				} else {
					runOnUiThread(hideProgressBarRunnable);
					runOnUiThread(showNetworkErrorDialogRunnable);					
				}
			} catch (TangoServiceUnavailableException e) {
				runOnUiThread(hideProgressBarRunnable);					
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonApplication.getInstance().showToast(getString(R.string.tango_service_unavailable), false);
					}
				});
			}
		}
	}

	/**
	 * Sends the Tango gift message and then hands the gift ids to CollectAndSendBackTask.
	 */
	class SendGiftsToFriendsTask implements Runnable {

		private final ArrayList<String> tangoRecipients;
		private final ArrayList<String> giftFriendIds;
		
		public SendGiftsToFriendsTask(Set<String> giftFriendIds,
				ArrayList<String> tangoRecipients) {
			// The recipient list is kept as given, so later changes by the caller are seen here.
			// The gift id set is copied.
			this.tangoRecipients = tangoRecipients;
			this.giftFriendIds = new ArrayList<String>();
			for (String giftFriendId : giftFriendIds) {
				this.giftFriendIds.add(giftFriendId);
			}
		}


		@Override
		public void run() {
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);			

			try {
				if (sendTangoMessage(tangoRecipients, TangoMessageType.GIFT)) 
				{
					// The ids pass through a HashSet again, so duplicates never reach the chained
					// task. The progress bar is not hidden here on success.
					executor.submit(new CollectAndSendBackTask(new HashSet<String>(giftFriendIds)));
				} 
				else 
				{
					runOnUiThread(hideProgressBarRunnable);					
					runOnUiThread(showNetworkErrorDialogRunnable);
				}
			} catch (TangoServiceUnavailableException e) {
				runOnUiThread(hideProgressBarRunnable);					
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonApplication.getInstance().showToast(getString(R.string.tango_service_unavailable), false);
					}
				});
			}
		}
	}
}

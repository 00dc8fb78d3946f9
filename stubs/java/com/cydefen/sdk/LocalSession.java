// Stand-in for the Tango SDK: the session of a local user, who is always signed in, with a token, a profile and a few friends.
package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Only the calls the game makes are served; every other call throws UnsupportedOperationException.
 */
class LocalSession implements Session
{
	private static final String LOCAL_USER_ID = "local-user";

	/** The Tango app's package: the local user is there only where the device has it. */
	private static final String TANGO_PACKAGE = "com.prisatro.production";

	private final String accessToken = UUID.randomUUID().toString();
	private Context context;

	@Override
	public boolean init(Activity context, String applicationId, String applicationSecret)
	{
		this.context = context.getApplicationContext();
		return true;
	}

	@Override
	public boolean init(Activity context, String applicationId, String applicationSecret, EventHandler gameLifecycleHandler)
	{
		throw unsupported();
	}

	@Override
	public boolean init(Context context)
	{
		throw unsupported();
	}

	@Override
	public boolean init(Context context, Class<?> applicationClass, String applicationId, String applicationSecret, EventHandler gameLifecycleHandler)
	{
		throw unsupported();
	}

	@Override
	public boolean initForNative(Activity context, String applicationId, String applicationSecret)
	{
		throw unsupported();
	}

	@Override
	public boolean initForNative(Context context, Class<?> applicationClass, String applicationId, String applicationSecret)
	{
		throw unsupported();
	}

	@Override
	public void uninit()
	{
		throw unsupported();
	}

	@Override
	public boolean isInitialized()
	{
		throw unsupported();
	}

	@Override
	public boolean isAuthenticated()
	{
		throw unsupported();
	}

	@Override
	public boolean tangoIsInstalled()
	{
		try {
			context.getPackageManager().getPackageInfo(TANGO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean tangoHasSdkSupport()
	{
		throw unsupported();
	}

	@Override
	public boolean installTango()
	{
		return true;
	}

	@Override
	public boolean start(EventHandler gameLifecycleHandler)
	{
		throw unsupported();
	}

	@Override
	public void stop()
	{
		throw unsupported();
	}

	@Override
	public int validatePurchase(Activity activity, PurchasedItem item, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int validatePurchase(Activity activity, JSONObject item, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response validatePurchaseSync(Activity activity, int requestId, PurchasedItem item)
	{
		throw unsupported();
	}

	@Override
	public Response validatePurchaseSync(Activity activity, int requestId, JSONObject item)
	{
		throw unsupported();
	}

	@Override
	public int migrateAppState(Activity activity, JSONObject appState, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public String getUserId()
	{
		throw unsupported();
	}

	@Override
	public String getGuestUserId()
	{
		throw unsupported();
	}

	@Override
	public int setPossessions(Activity activity, List<Possession> possessions, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response setPossessionsSync(Activity activity, int requestId, List<Possession> possessions)
	{
		throw unsupported();
	}

	@Override
	public int consumeGifts(Activity activity, List<String> gifts, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getAllPossessions(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getAllPossessionsSync(Activity activity, int requestId)
	{
		throw unsupported();
	}

	@Override
	public int getFriendsProfiles(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getFriendsProfilesSync(Activity activity, int requestId)
	{
		try
		{
			// The friend list is fixed to three profiles built here, whereas the SDK's call
			// fetches the user's friends from its service.
			JSONArray friends = new JSONArray()
					.put(profile("local-friend-1", "Friend", "One", true, "ANDROID"))
					.put(profile("local-friend-2", "Friend", "Two", false, "ANDROID"))
					.put(profile("local-friend-3", "Friend", "Three", false, "IOS"));
			return success(new JSONObject().put("Friends", friends));
		}
		catch(JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void postSessionUpdate(Response response)
	{
		throw unsupported();
	}

	@Override
	public int getInvitingProfiles(Activity activity, String invitingId, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int sendInvite(Activity activity, List<String> recipientsIds, String plainMessage, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int sendInviteMessageToRecipients(Activity activity, List<String> recipientIds, String plainMessage, String link, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response sendInviteMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String plainMessage, String link)
	{
		throw unsupported();
	}

	@Override
	public void processEventNotification(Event event)
	{
		throw unsupported();
	}

	@Override
	public int sendGroupChallenges(Activity activity, ChallengeGroupRequestData requestData, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int sendChallenges(Activity activity, ChallengeRequestData requestData, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getCachedFriends(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getCachedFriendsSync(Activity activity, int requestId)
	{
		throw unsupported();
	}

	@Override
	public int getMessages(Activity activity, JSONObject query, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getMyProfile(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getGiftingProfiles(Activity activity, String input, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getMyProfileSync(Activity activity, int requestId)
	{
		try
		{
			// The user's own profile is also fixed here rather than fetched from the SDK's
			// service.
			JSONArray profile = new JSONArray().put(profile(LOCAL_USER_ID, "Local", "Player", true, "ANDROID"));
			return success(new JSONObject().put("Profile", profile));
		}
		catch(JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int share(Activity activity, SharingData sharingData, List<String> recipientIds, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int share(Activity activity, String plainMessage, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getRecentGroupChats(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int sendGift(Activity activity, List<String> recipientIds, String giftId, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int authenticate(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response authenticateSync(Activity activity, int requestId)
	{
		if (!tangoIsInstalled()) {
			return new Response(ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED, null, null);
		}
		// Succeeds with an empty result whenever the app package is on the device, and no sign-in
		// takes place, whereas the SDK authenticates the user.
		return success(new JSONObject());
	}

	@Override
	public int sendGiftMessageToRecipients(Activity activity, List<String> recipientIds, String giftId, String plainMessage, String link, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response sendGiftMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String giftId, String plainMessage, String link)
	{
		throw unsupported();
	}

	@Override
	public int sendMessageToRecipients(Activity activity, List<String> recipientIds, String message, String title, String link, Map<Platform, MessagingAction> messageActions, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response sendMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String message, String title, String link, Map<Platform, MessagingAction> messageActions)
	{
		// Reports success and delivers nothing, whatever the recipients and message, whereas the
		// SDK's call sends the message.
		return success(new JSONObject());
	}

	@Override
	public int sendMessageToRecipients(Activity activity, List<String> recipientIds, String message, String title, String link, byte[] content, String contentType, byte[] thumbnail, int flags, String context, ContentConverter converter, String feedMessage, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int sendMessageToRecipients(Activity activity, List<String> recipientIds, String message, String title, String link, byte[] content, Map<String, String> providerParams, String contentType, byte[] thumbnail, int flags, String context, ContentConverter converter, String feedMessage, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response sendMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String message, String title, String link, byte[] content, Map<String, String> providerParams, String contentType, byte[] thumbnail, int flags, String context, ContentConverter converter, String feedMessage)
	{
		throw unsupported();
	}

	@Override
	public Response sendMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String message, String title, String link, byte[] content, String contentType, byte[] thumbnail, int flags, String context, ContentConverter converter, String feedMessage)
	{
		throw unsupported();
	}

	@Override
	public int sendBragMessageToRecipients(Activity activity, List<String> recipientIds, String message, String link, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response sendBragMessageToRecipientsSync(Activity activity, int requestId, List<String> recipientIds, String message, String link)
	{
		throw unsupported();
	}

	@Override
	public int resetAuthentication(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response resetAuthenticationSync(Activity activity, int requestId)
	{
		throw unsupported();
	}

	@Override
	public void cancelRequest(int requestId)
	{
		throw unsupported();
	}

	@Override
	public int getAccessToken(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getAccessTokenSync(Activity activity, int requestId)
	{
		try
		{
			// The token is a random UUID made once per session object, so it stays the same while
			// this object lives, whereas the SDK returns a token from its service.
			return success(new JSONObject().put("Token", accessToken));
		}
		catch(JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int sendGiftRequest(Activity activity, List<String> recipientIds, String messageType, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getGiftRequests(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getGiftRequestProfiles(Activity activity, String input, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getGifts(Activity activity, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getLeaderboard(Activity activity, List<LeaderboardMetric> leaderboardMetrics, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getLeaderboardSync(Activity activity, int requestId, List<LeaderboardMetric> leaderboardMetrics)
	{
		throw unsupported();
	}

	@Override
	public int getCompetitors(Activity activity, JSONObject sn, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int setRawMetrics(Activity activity, List<Metrics> metrics, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response setRawMetricsSync(Activity activity, int requestId, List<Metrics> metrics)
	{
		throw unsupported();
	}

	@Override
	public int whenCanSendAgain(Activity activity, CoolDownPeriodRequestData data, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int removeGiftRequests(Activity activity, List<String> requestIds, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public int getComputedMetrics(Activity activity, List<String> computedAwards, List<Metrics> metrics, Callback callback)
	{
		throw unsupported();
	}

	@Override
	public Response getComputedMetricsSync(Activity activity, int requestId, List<String> computedAwards, List<Metrics> metrics)
	{
		throw unsupported();
	}

	@Override
	public String getVersion()
	{
		throw unsupported();
	}

	@Override
	public HandleUrlResult handleUrl(String data)
	{
		throw unsupported();
	}

	@Override
	public void acceptURI(String data)
	{
		throw unsupported();
	}

	@Override
	public void logAnalyticsEvent(Map<String, String> params)
	{
		throw unsupported();
	}

	@Override
	public String getEnvironmentName()
	{
		throw unsupported();
	}

	private static JSONObject profile(String accountId, String firstName, String lastName, boolean appInstalled, String platform) throws JSONException
	{
		return new JSONObject()
				.put("AccountId", accountId)
				.put("FirstName", firstName)
				.put("LastName", lastName)
				.put("ProfilePhotoUrl", "")
				.put("AppInstalled", appInstalled)
				.put("SupportedPlatforms", new JSONArray().put(platform));
	}

	private static Response success(JSONObject result)
	{
		return new Response(ErrorCode.TANGO_SDK_SUCCESS, null, result);
	}

	private static UnsupportedOperationException unsupported()
	{
		return new UnsupportedOperationException("Not served by the local Tango session");
	}
}

package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most operations come in pairs. The async form takes a Callback and returns an int request id.
 * The Sync form takes a request id from the caller and returns a Response directly. cancelRequest
 * takes an id of the same int kind. Several calls have only the async form, such as sendInvite,
 * sendGift, getGifts and getMessages.
 */
public interface Session {

    /**
     * This is a public constant in an interface, so its string is copied into callers at compile
     * time. Changing it needs those callers recompiled to agree.
     */
    public static final String CONTENT_ROTATION = "me.tango.sdk.content.rotation";

    /**
     * Initialize SDK bound to the given {@link Activity}.
     * 
     * @param context
     * {@link Activity} used to initialize SDK
     * @param applicationId
     * key assigned for your application
     * @param applicationSecret
     * secret assigned for your application
     */
    public boolean init(final Activity context, final String applicationId, final String applicationSecret);

    /**
     * Initialize SDK bound to the given {@link Activity}.
     * 
     * @param context
     * {@link Activity} used to initialize SDK
     * @param applicationId
     * key assigned for your application
     * @param applicationSecret
     * secret assigned for your application
     * @param gameLifecycleHandler
     * {@link EventHandler} that handles start, stop and other Tango SDK game events.
     */
    public boolean init(final Activity context, final String applicationId, final String applicationSecret,
                        final EventHandler gameLifecycleHandler);

    /**
     * Initialize SDK bound to the given {@link Context}.
     * 
     * @param context
     * used to get Application class in order to bind Session to the Application class
     */
    public boolean init(final Context context);

    /**
     * Initialize SDK bound to the given {@link Context}.
     * 
     * @param context
     * used to get Application class in order to bind Session to the Application class
     * @param applicationClass
     * Application class
     * @param applicationId
     * key assigned for your application
     * @param applicationSecret
     * secret assigned for your application
     * @param gameLifecycleHandler
     * {@link EventHandler} that handles start, stop and other Tango SDK game events.
     */
    public boolean init(Context context, final Class<?> applicationClass, final String applicationId,
                        final String applicationSecret, final EventHandler gameLifecycleHandler);

    /**
     * Initialize SDK for native use, bound to the given {@link Activity}.
     * 
     * @param context
     * {@link Activity} used to initialize SDK
     * @param applicationId
     * key assigned for your application
     * @param applicationSecret
     * secret assigned for your application
     */
    public boolean initForNative(final Activity context, final String applicationId, final String applicationSecret);

    /**
     * Initialize SDK for native use, bound to the given {@link Context}.
     * 
     * @param context
     * used to get Application class in order to bind Session to the Application class
     * @param applicationClass
     * Application class
     * @param applicationId
     * key assigned for your application
     * @param applicationSecret
     * secret assigned for your application
     */
    public boolean initForNative(final Context context, final Class<?> applicationClass, final String applicationId,
                        final String applicationSecret);

    /**
     * Deinitialize and unbind instance of SDK
     */
    public void uninit();

    /**
     * The state reported here is what the init and initForNative overloads, all returning boolean,
     * set up and what uninit tears down.
     */
    public boolean isInitialized();

    /**
     * Kept apart from isInitialized. authenticate and resetAuthentication, each with a Sync form,
     * are the calls in this interface that act on authentication.
     */
    public boolean isAuthenticated();

    /**
     * Check whether Tango is installed.
     */
    public boolean tangoIsInstalled();

    /**
     * Check if installed Tango supports the Session service.
     */
    public boolean tangoHasSdkSupport();

    /**
     * Try to install Tango. If Tango is already installed, initiate connection to it.
     */
    public boolean installTango();

    /**
     * Starts Session with {@link EventHandler}.
     */
    public boolean start(EventHandler gameLifecycleHandler);

    /** 
     * Stops Session.
     */
    public void stop();  
    
    /**
     * Validate user's pending purchase.
     */
    public int validatePurchase(final Activity activity, final PurchasedItem item, final Callback callback);

    /**
     * Validate user's pending purchase given as json.
     */
    public int validatePurchase(final Activity activity, final JSONObject item, final Callback callback);
    
    /**
     * Validate user's pending purchase.
     */
    public Response validatePurchaseSync(final Activity activity, final int requestId, final PurchasedItem item);

    /**
     * Validate user's pending purchase given as json.
     */
    public Response validatePurchaseSync(final Activity activity, final int requestId, final JSONObject item);
    
    
    /**
     * Set app state for the current user.
     * 
     * @param appState json object representing app state
     */
    public int migrateAppState(final Activity activity, final JSONObject appState, final Callback callback);
    
    /**
     * Get Tango ID assigned to the user.
     */
    public String getUserId();
    
    /**
     * Get the Tango ID associated with a user that is not yet authenticated.
     */
    public String getGuestUserId();
    
    
    
    /**
     * Claim possessions for current instance of {@link Session}.
     * @param possessions list of items to claim possessions (can be purchases or gifts)
     */
    public int setPossessions(final Activity activity, final List<Possession> possessions, final Callback callback);
    
    /**
     * Claim possessions for current instance of {@link Session}.
     * @param possessions list of items to claim possessions (can be purchases or gifts)
     */
    public Response setPossessionsSync(final Activity activity, final int requestId, final List<Possession> possessions);
    
    /**
     * Consume gifts earlier claimed by client via {@link Session#getGifts(Activity, Callback)} 
     * @param gifts list of items to consume
     */
    public int consumeGifts(final Activity activity, final List<String> gifts, final Callback callback);
    
    /**
     * Get all possessions, both purchases and gifts.
     */
    public int getAllPossessions(final Activity activity, final Callback callback);
    
    
    /**
     * Get all possessions, both purchases and gifts.
     */
    public Response getAllPossessionsSync(final Activity activity, final int requestId);
    
    /**
     * Get friends profiles 
     */
    public int getFriendsProfiles(final Activity activity, final Callback callback);
    
    /**
     * Get friends profiles 
     */
    public Response getFriendsProfilesSync(final Activity activity, final int requestId);
    
    /**
     * Takes a finished Response instead of a request id and returns nothing, so no Callback or
     * Activity is involved.
     */
    public void postSessionUpdate(final Response response);

    /**
     * Get profiles of inviting friends
     */
    public int getInvitingProfiles(final Activity activity, final String invitingId, final Callback callback);
    
    
    /**
     * Send invite to recipients with plain message
     */
    public int sendInvite(final Activity activity, final List<String> recipientsIds, 
                           final String plainMessage, final Callback callback);

    /**
     * Send invite message to recipients
     */
    public int sendInviteMessageToRecipients(final Activity activity, final List<String> recipientIds,
                                        final String plainMessage, final String link, final Callback callback);
    
    /**
     * Send invite message to recipients
     */
    public Response sendInviteMessageToRecipientsSync(final Activity activity, final int requestId, final List<String> recipientIds,
                                               final String plainMessage, final String link);
    
    /**
     * Takes an Event with no Activity, Callback or request id, and returns nothing.
     */
    public void processEventNotification(final Event event);

    /**
     * Send challenge message to a group.
     */
    public int sendGroupChallenges(final Activity activity, final ChallengeGroupRequestData requestData, final Callback callback);
    /**
     * Send challenge messages to players.
     */
    public int sendChallenges(final Activity activity, final ChallengeRequestData requestData, final Callback callback);
    
    /**
     * Get cached known profiles
     */
    public int getCachedFriends(final Activity activity, final Callback callback);
    
    /**
     * Get cached known profiles
     */
    public Response getCachedFriendsSync(final Activity activity, final int requestId);

    /**
     * Get messages matching the given query
     */
    public int getMessages(final Activity activity, final JSONObject query, final Callback callback);
    
    /**
     * Get player's own profile
     */
    public int getMyProfile(final Activity activity, final Callback callback);

    /**
     * Get gifting profiles 
     */
    public int getGiftingProfiles(final Activity activity, String input, final Callback callback);
    
    
    /**
     * Get player's own profile
     */
    public Response getMyProfileSync(final Activity activity, final int requestId);
    
    /**
     * Share with recipients
     */
    public int share(final Activity activity, final SharingData sharingData, 
                           final List<String> recipientIds, final Callback callback);

    /**
     * This overload has neither SharingData nor a recipient list, only the plain message. It still
     * returns a request id and reports through the Callback.
     */
    public int share(final Activity activity, final String plainMessage, final Callback callback);
    
    
    /**
     * Get minimal profiles for group chats which current player belongs to
     */
    public int getRecentGroupChats(final Activity activity, final Callback callback);
    
    /**
     * Send message containing gift to recipients
     */
    public int sendGift(final Activity activity, final List<String> recipientIds, final String giftId,
                        final Callback callback);
    
    /**
     * Authenticate Tango client.
     * @param activity required runtime instance of {@link Activity}
     * @param callback instance of {@link Callback} to handle asynchronous call response
     * @return requestId associated to this call
     */
    public int authenticate(final Activity activity, final Callback callback);

    /**
     * Authenticate Tango client synchronously.
     */
    public Response authenticateSync(final Activity activity, final int requestId);
    
    /**
     * Send gift message to recipients
     */
    public int sendGiftMessageToRecipients(final Activity activity, final List<String> recipientIds, 
                                           final String giftId, final String plainMessage, final String link, 
                                           final Callback callback);
    
    
    /**
     * Sync twin of sendGiftMessageToRecipients. The Callback is dropped and the caller's request
     * id goes second, right after the Activity.
     */
    public Response sendGiftMessageToRecipientsSync(final Activity activity, final int requestId, final List<String> recipientIds, 
                                                     final String giftId, final String plainMessage, 
                                                     final String link);
    
    /**
     * Send message to recipients 
     */
    public int sendMessageToRecipients(final Activity activity, 
                                        final List<String> recipientIds,
                                        final String message,
                                        final String title,
                                        final String link,
                                        final Map<Platform, MessagingAction> messageActions,
                                        final Callback callback);
    
    /**
     * Sync twin of the overload taking a Map of Platform to MessagingAction; here too the request
     * id is second.
     */
    public Response sendMessageToRecipientsSync(final Activity activity, 
            final int requestId,                        
            final List<String> recipientIds,
            final String message,
            final String title,
            final String link,
            final Map<Platform, MessagingAction> messageActions);


    /**
     * Four overloads share this name. This one has no providerParams, so contentType follows
     * content directly. message, title, link, contentType, context and feedMessage are all String,
     * and content and thumbnail are both byte[], so swapping two of them still compiles.
     */
    public int sendMessageToRecipients(final Activity activity, 
            final List<String> recipientIds,
            final String message,
            final String title,
            final String link, 
            final byte[] content, 
            final String contentType, 
            final byte[] thumbnail, 
            final int flags, 
            final String context,
            final ContentConverter converter,
            final String feedMessage,
            final Callback callback);
    
    /**
     * Same as the overload above plus providerParams, which sits between content and contentType.
     * The two lists differ by one argument, so a call cannot resolve to the wrong one.
     */
    public int sendMessageToRecipients(final Activity activity, 
                                    final List<String> recipientIds,
                                    final String message,
                                    final String title,
                                    final String link,                                     
                                    final byte[] content,
                                    final Map<String, String> providerParams,
                                    final String contentType, 
                                    final byte[] thumbnail, 
                                    final int flags, 
                                    final String context,                                     
                                    final ContentConverter converter,
                                    final String feedMessage,
                                    final Callback callback);    
    
    /**
     * Sync twin of the providerParams overload. The Callback is removed, the request id is
     * inserted second, and everything else keeps its order.
     */
    public Response sendMessageToRecipientsSync(final Activity activity, 
                                        final int requestId,
                                        final List<String> recipientIds,
                                        final String message,
                                        final String title,
                                        final String link,                                     
                                        final byte[] content,
                                        final Map<String, String> providerParams,
                                        final String contentType, 
                                        final byte[] thumbnail, 
                                        final int flags, 
                                        final String context,                                     
                                        final ContentConverter converter,
                                        final String feedMessage);
    
    /**
     * Sync twin of the overload without providerParams; the same String and byte[] ordering
     * hazards apply.
     */
    public Response sendMessageToRecipientsSync(final Activity activity, 
            final int requestId,
            final List<String> recipientIds,
            final String message,
            final String title,
            final String link, 
            final byte[] content, 
            final String contentType, 
            final byte[] thumbnail, 
            final int flags, 
            final String context,
            final ContentConverter converter,
            final String feedMessage);    
    
    
    /**
     * Send brag message to recipients 
     */
    public int sendBragMessageToRecipients(final Activity activity, 
                                           final List<String> recipientIds,
                                           final String message,
                                           final String link,
                                           final Callback callback);
    
    /**
     * Sync twin of sendBragMessageToRecipients. Unlike the other message calls, it carries no
     * title or gift id.
     */
    public Response sendBragMessageToRecipientsSync(final Activity activity, 
            final int requestId,
            final List<String> recipientIds,
            final String message,
            final String link);    
    
    /**
     * Reset authentication
     */
    public int resetAuthentication(final Activity activity, final Callback callback);
    
    /**
     * Reset authentication
     */
    public Response resetAuthenticationSync(final Activity activity, final int requestId);

    /**
     * Cancel and interrupt any request 
     * @param requestId
     */
    public void cancelRequest(final int requestId);

    /**
     * Get access token for existing session
     */
    public int getAccessToken(final Activity activity, final Callback callback);

    /**
     * Get access token for existing session
     */
    public Response getAccessTokenSync(final Activity activity, final int requestId);

    /**
     * Send gift request to recipients
     */
    public int sendGiftRequest(final Activity activity, final List<String> recipientIds, String messageType,
                               final Callback callback);

    /**
     * Get gift requests earlier sent via {@link Session#sendGiftRequest(Activity, List, String, Callback)} 
     */
    public int getGiftRequests(final Activity activity, final Callback callback);

    /**
     * Get profiles for gift requests earlier sent via {@link Session#sendGiftRequest(Activity, List, String, Callback)} 
     */
    public int getGiftRequestProfiles(final Activity activity, String input, final Callback callback);

    /**
     * Get gifts earlier sent via {@link Session#sendGift(Activity, List, String, Callback)} 
     */
    public int getGifts(final Activity activity, final Callback callback);
    
    /**
     * Get leaderboards for the given metrics
     */
    public int getLeaderboard(final Activity activity, final List<LeaderboardMetric> leaderboardMetrics, final Callback callback);
    
    /**
     * Get leaderboards for the given metrics
     */
    public Response getLeaderboardSync(final Activity activity, final int requestId, final List<LeaderboardMetric> leaderboardMetrics);

    /**
     * Get competitors for a given metric
     * @param sn metric sn
     */
    public int getCompetitors(final Activity activity, final JSONObject sn, final Callback callback);
    
    
    /**
     * Send leaderboard updates for particular metrics 
     */
    public int setRawMetrics(final Activity activity, final List<Metrics> metrics, final Callback callback);
    
    
    /**
     * Send leaderboard updates for particular metrics 
     */
    public Response setRawMetricsSync(final Activity activity, final int requestId, final List<Metrics> metrics);

    /**
     * Get cool down period for some action
     */
    public int whenCanSendAgain(final Activity activity, final CoolDownPeriodRequestData data, final Callback callback);

    /**
     * Invalidate gift requests
     * @param requestIds - list of request ids to consume
     */
    public int removeGiftRequests(final Activity activity, final List<String> requestIds,
                                  final Callback callback);

    /**
     * Get possessions derived from metrics
     */
    public int getComputedMetrics(final Activity activity, final List<String> computedAwards, final List<Metrics> metrics, final Callback callback);

    /**
     * Get possessions derived from metrics
     */
    Response getComputedMetricsSync(final Activity activity, final int requestId, final List<String> computedAwards, final List<Metrics> metrics);

    /**
     * @return version string
     */
    public String getVersion();

    /**
     * Parse url for any internal Session actions.
     * @param data url to be handled
     * @return instance of {@link HandleUrlResult} that wraps response
     */
    public HandleUrlResult handleUrl(final String data);

    /**
     * Parse accepted uri for any internal Session actions.
     * @param data url to be handled
     */
    public void acceptURI(final String data);

    /**
     * Log analytics event
     * @param params event parameters
     */
    public void logAnalyticsEvent(final Map<String, String> params);

    /**
     * @return environment name
     */
    public String getEnvironmentName();
}

/*
 * Gives the main menu its friend lists and messaging by calling the SDK session synchronously.
 * Each friend method fetches the friends' profiles, parses the "Friends" JSON array into
 * TangoFriend objects and keeps only those supportsAndroid accepts. The ranking method then asks
 * the game server for rankings of those account IDs, and the invitation method drops friends who
 * have the app or already got an invitation. sendTangoMessage checks the session with a profile
 * fetch before sending. On an SDK error code, the four connection-related TangoErrorCode values
 * raise TangoServiceUnavailableException, and other codes return null or false.
 */
package com.brisaro.slots.activities;

import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.MainMenuActivity.TangoErrorCode;
import com.brisaro.common.activities.MainMenuActivity.TangoFriend;
import com.brisaro.common.activities.MainMenuActivity.TangoMessageType;
import com.brisaro.common.exceptions.TangoServiceUnavailableException;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.GetTangoFriendsRequest;
import com.brisaro.common.platform.requests.GetTangoInvitationsRequest;
import com.brisaro.common.platform.responses.RankingResponse;
import com.brisaro.common.platform.responses.TangoInvitationResponse;
import com.brisaro.common.platform.responses.TangoInvitationsResponse;
import com.brisaro.tango.slots.R;
import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Platform;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.SessionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TangoMainMenuActivity extends MainMenuActivity {
    @Override
    public Pair<RankingResponse, Integer> getTangoFriendsSyncrhonous() throws TangoServiceUnavailableException {
        Response response = SessionFactory.getSession().getFriendsProfilesSync(TangoMainMenuActivity.this, 0);
        Pair<RankingResponse, Integer> retVal = null;

        if (response.getErrorCode() == 0) {
            // A set, so a friend listed twice is counted once in the size returned with the
            // rankings.
            Set<String> accountIDs = new HashSet<>();
            try {
                JSONArray connectionsArray = response.getResult().getJSONArray("Friends");
                if (connectionsArray == null) {
                    return null;
                }

                for (int i = 0; i < connectionsArray.length(); i++) {
                    // optJSONObject yields null for an entry that is not an object instead of
                    // throwing.
                    JSONObject connection = connectionsArray.optJSONObject(i);
                    TangoFriend friend = new TangoFriend(connection);
                    if (supportsAndroid(friend)) {
                        accountIDs.add(friend.getAccountId());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error returns null without calling the server.
                return retVal;
            }
            // The game server is queried with the stored access code and the collected
            // Android-capable account IDs.
            Pair pair = new GetTangoFriendsRequest(CommonApplication.getInstance().mainResponse.access_code, true, accountIDs).call();
            // The request returns a Pair whose first element is itself a Pair holding the
            // RankingResponse, and only a SUCCESS code yields a result. For example, 12 Android
            // friends and a successful response give (response, 12); any other code returns null.
            if (pair.first != null && RankingResponse.RankingResponseCode.valueOf(((RankingResponse) ((Pair) pair.first).first).code) == RankingResponse.RankingResponseCode.SUCCESS) {
                retVal = new Pair<RankingResponse, Integer>((RankingResponse) ((Pair) pair.first).first, accountIDs.size());
            }
        } else {
            TangoErrorCode errorCode = TangoErrorCode.fromValue(response.getErrorCode());

            // Only these four codes throw; any other error code falls through and the method
            // returns null.
            switch (errorCode) {
                case TANGO_SDK_SRV_CANT_CONNECT:
                case TANGO_SDK_INTERNAL_ERROR:
                case TAGNO_SDK_ADDRESS_BOOK_TIMEOUT:
                case TANGO_SDK_ADDRESS_BOOK_BUSY:
                    throw new TangoServiceUnavailableException();
            }
        }

        return retVal;
    }

    // A friend counts only if "ANDROID" is among his supported platforms
    private boolean supportsAndroid(TangoFriend friend) {
        boolean supports = false;
        // A null friend, or a null or empty platform list, gives false.
        if (friend != null && friend.getSupportedPlatforms() != null && friend.getSupportedPlatforms().length > 0) {
            for (int j = 0; j < friend.getSupportedPlatforms().length; ++j) {
                // The match is exact and case-sensitive; for ["IOS", "ANDROID"] the loop stops at
                // j = 1 with true.
                if (friend.getSupportedPlatforms()[j].equals("ANDROID")) {
                    supports = true;
                    break;
                }
            }
        }
        return supports;
    }

    @Override
    public List<TangoFriend> getTangoFriendsThatDoNotHaveTheAppInstalled() throws TangoServiceUnavailableException {
        Response response = SessionFactory.getSession().getFriendsProfilesSync(TangoMainMenuActivity.this, 0);

        List<TangoFriend> retVal = null;

        // getErrorCode returns an Integer, so equals(0) compares against a boxed zero, the same
        // test the other methods make with ==.
        if (response.getErrorCode().equals(0)) {
            // Pending invitations are fetched before the friends are parsed, so they can be
            // matched by account ID during the loop.
            Pair pair = new GetTangoInvitationsRequest(CommonApplication.getInstance().mainResponse.access_code).call();

            if (pair.first != null && TangoInvitationsResponse.TangoInvitationsResponseCode.valueOf(((TangoInvitationsResponse) pair.first).code) == TangoInvitationsResponse.TangoInvitationsResponseCode.SUCCESS) {
                TangoInvitationsResponse invitationsResponse = (TangoInvitationsResponse) pair.first;
                // Keyed by the invited account's to_tuid. If one account appears twice the later
                // entry wins, which does not matter since only presence is checked.
                Map<String, TangoInvitationResponse> tuidToInvitation = new HashMap<String, TangoInvitationResponse>();

                if (invitationsResponse.tangoInvitationsResponse != null) {
                    for (TangoInvitationResponse tangoInvitationResponse : invitationsResponse.tangoInvitationsResponse) {
                        tuidToInvitation.put(tangoInvitationResponse.to_tuid, tangoInvitationResponse);
                    }
                }

                List<TangoFriend> tangoFriends = new ArrayList<>();
                try {
                    // getJSONArray throws JSONException if "Friends" is missing or not an array,
                    // which lands in the catch below.
                    JSONArray connectionsArray = response.getResult().getJSONArray("Friends");
                    if (connectionsArray != null) {

                        for (int i = 0; i < connectionsArray.length(); i++) {
                            JSONObject connection = connectionsArray.optJSONObject(i);
                            TangoFriend friend = new TangoFriend(connection);
                            // skip friends that already have the app or were already invited
                            if (!friend.isAppInstalled() && supportsAndroid(friend)) {
                                if (tuidToInvitation.get(friend.getAccountId()) == null) {
                                    // Each candidate is returned with its checked flag cleared.
                                    friend.setChecked(false);
                                    tangoFriends.add(friend);
                                }
                            }
                        }
                        // The list is assigned only after the loop completes, so a JSONException
                        // partway through returns null rather than a partial list.
                        retVal = tangoFriends;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            TangoErrorCode errorCode = TangoErrorCode.fromValue(response.getErrorCode());

            switch (errorCode) {
                case TANGO_SDK_SRV_CANT_CONNECT:
                case TANGO_SDK_INTERNAL_ERROR:
                case TAGNO_SDK_ADDRESS_BOOK_TIMEOUT:
                case TANGO_SDK_ADDRESS_BOOK_BUSY:
                    throw new TangoServiceUnavailableException();
            }
        }
        return retVal;
    }

    @Override
    public boolean shouldIConvertGuestTangoUserToTangoUser() {
        // True only for the TANGO sub id when level plus progress exceeds 50. For example, level
        // 45 with progress 6 gives 51 and returns true, while 45 and 5 gives exactly 50 and
        // returns false.
        return (CommonApplication.getInstance().mainResponse.level + CommonApplication.getInstance().mainResponse.progress) > 50 &&
                Constants.GAME_SUB_ID == GameSubId.TANGO;
    }

    @Override
    public boolean sendTangoMessage(List<String> tuids, TangoMessageType type) throws TangoServiceUnavailableException {
        boolean res = false;

        MessagingAction iosAction = null;
        MessagingAction androidAction = null;
        MessagingAction anyAction = null;

        String outerHeader = null;
        String innerHeader = null;
        String imageUrl = null;

        Map<Platform, MessagingAction> actions = new HashMap<>();

        // Each message type picks its own action text, headers and banner URL. iOS gets a link
        // from resources, Android gets the callback scheme followed by "://", and other platforms
        // get the game's landing URL from mainResponse.
        switch (type) {
            case CHALLENGE: {
                iosAction = new MessagingAction(getString(R.string.tango_action_link_ios), getString(R.string.tango_challenge_action_text), "text/url");
                androidAction = new MessagingAction(getString(R.string.tango_callback) + "://", getString(R.string.tango_challenge_action_text), "text/url");
                anyAction = new MessagingAction(CommonApplication.getInstance().mainResponse.game_landing_url, getString(R.string.tango_challenge_action_text), "text/url");
                outerHeader = getString(R.string.tango_challenge_outer_text);
                innerHeader = getString(R.string.tango_challenge_inner_text);
                imageUrl = CommonApplication.getInstance().mainResponse.tango_banner_url_challenge;
                break;
            }
            case GIFT: {
                iosAction = new MessagingAction(getString(R.string.tango_action_link_ios), getString(R.string.tango_gift_action_text), "text/url");
                androidAction = new MessagingAction(getString(R.string.tango_callback) + "://", getString(R.string.tango_gift_action_text), "text/url");
                anyAction = new MessagingAction(CommonApplication.getInstance().mainResponse.game_landing_url, getString(R.string.tango_gift_action_text), "text/url");
                outerHeader = getString(R.string.tango_gift_outer_text);
                innerHeader = getString(R.string.tango_gift_inner_text);
                imageUrl = CommonApplication.getInstance().mainResponse.tango_banner_url_social_gifts;
                break;
            }
            case INVITATION: {
                iosAction = new MessagingAction(getString(R.string.tango_action_link_ios), getString(R.string.tango_invitation_action_text), "text/url");
                androidAction = new MessagingAction(getString(R.string.tango_callback) + "://", getString(R.string.tango_invitation_action_text), "text/url");
                anyAction = new MessagingAction(CommonApplication.getInstance().mainResponse.game_landing_url, getString(R.string.tango_invitation_action_text), "text/url");
                outerHeader = getString(R.string.tango_invitation_outer_text);
                innerHeader = getString(R.string.tango_invitation_inner_text);
                imageUrl = CommonApplication.getInstance().mainResponse.tango_banner_url_invite_friends;
                break;
            }
        }

        // All three platform entries are put in the map, one action per recipient platform, and
        // the map is passed to the send call.
        actions.put(Platform.PlatformIOS, iosAction);
        actions.put(Platform.PlatformAndroid, androidAction);
        actions.put(Platform.PlatformAny, anyAction);

        // The profile fetch only checks that the session works: its result is discarded, and the
        // send happens only when it returns 0.
        Response response = SessionFactory.getSession().getMyProfileSync(TangoMainMenuActivity.this, 0);
        if (response.getErrorCode() == 0) {

            response = SessionFactory.getSession().sendMessageToRecipientsSync(TangoMainMenuActivity.this, 0, tuids, outerHeader, imageUrl, innerHeader, actions);
            // Any nonzero code from the send throws. This differs from the profile failure below,
            // where only the four connection codes throw and other codes return false.
            if (response.getErrorCode() != 0) {
                throw new TangoServiceUnavailableException();
            } else {
                res = true;
            }
        } else {
            TangoErrorCode errorCode = TangoErrorCode.fromValue(response.getErrorCode());

            switch (errorCode) {
                case TANGO_SDK_SRV_CANT_CONNECT:
                case TANGO_SDK_INTERNAL_ERROR:
                case TAGNO_SDK_ADDRESS_BOOK_TIMEOUT:
                case TANGO_SDK_ADDRESS_BOOK_BUSY:
                    throw new TangoServiceUnavailableException();
            }
        }
        return res;
    }

    @Override
    public List<TangoFriend> getAllTangoFriendsSychronous() throws TangoServiceUnavailableException {
        // Unlike the invitation method, friends are filtered only by Android support, not by app
        // installation or invitations.
        Response response = SessionFactory.getSession().getFriendsProfilesSync(TangoMainMenuActivity.this, 0);
        List<TangoFriend> friendsList = null;

        if (response.getErrorCode() == 0) {
            List<TangoFriend> tangoFriendsResp = new ArrayList<TangoFriend>();
            try {
                JSONArray connectionsArray = response.getResult().getJSONArray("Friends");
                if (connectionsArray != null) {
                    for (int i = 0; i < connectionsArray.length(); i++) {
                        JSONObject connection = connectionsArray.optJSONObject(i);
                        TangoFriend friend = new TangoFriend(connection);
                        if (supportsAndroid(friend)) {
                            tangoFriendsResp.add(friend);
                        }
                    }
                    // Assigned after the loop, so a parse error returns null.
                    friendsList = tangoFriendsResp;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TangoErrorCode errorCode = TangoErrorCode.fromValue(response.getErrorCode());

            switch (errorCode) {
                case TANGO_SDK_SRV_CANT_CONNECT:
                case TANGO_SDK_INTERNAL_ERROR:
                case TAGNO_SDK_ADDRESS_BOOK_TIMEOUT:
                case TANGO_SDK_ADDRESS_BOOK_BUSY:
                    throw new TangoServiceUnavailableException();
            }
        }
        return friendsList;
    }
}

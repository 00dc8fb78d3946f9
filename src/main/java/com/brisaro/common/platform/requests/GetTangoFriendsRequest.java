/*
 * Prepares a POST call to the tango_friends path of the $_RANKING resource and returns both the
 * parsed RankingResponse and the raw reply text. The constructor joins any given ids into one
 * TANGO_FRIENDS_LIST value, always adds a ME flag from includeMe, and adds the access code and
 * fixed values from Constants to one RestClient. getResponse() reads that client's text twice:
 * once for Gson and once as the second element of the Pair.
 */
package com.brisaro.common.platform.requests;

import android.util.Pair;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.RankingResponse;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

public class GetTangoFriendsRequest extends AbstractRequest<Pair<RankingResponse, String>>
{
    private final RestClient        client;
    private final Gson              gson;

    public GetTangoFriendsRequest(  final RestServer server,
                                    final String accessCode,
                                    final boolean includeMe,
                                    final Set<String> tangoUids)
    {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

        // This is the same tango_friends path as GetTangoFriendsForSendGiftsRequest, but under
        // $_RANKING instead of SOCIAL_GIFT.
        String url = "http://" + server.getUrl() + "/" + RestResource.$_RANKING.getResource() + "/tango_friends";

        RestClient client = new RestClient(url);

        String friendsList = "";

        // A null set is allowed and leaves friendsList empty. With ids a and b, the loop yields
        // a,b with no trailing comma.
        if (tangoUids != null )
        {
            Iterator<String> iterator = tangoUids.iterator();

            while (iterator.hasNext())
            {
                String nextId = iterator.next();

                friendsList += iterator.hasNext() ? nextId + "," : nextId;
            }
        }

        // For a null or empty set the list parameter is left out altogether, so an empty string is
        // never sent under TANGO_FRIENDS_LIST.
        if( tangoUids != null && !tangoUids.isEmpty() )
        {
            client.AddParam(Parameter.TANGO_FRIENDS_LIST.toString(), friendsList);
        }

        // Sent as the text 1 for true and 0 for false.
        client.AddParam( Parameter.ME.toString(), String.valueOf(includeMe ? 1 : 0) );

        client.AddParam( Parameter.ACCESS_CODE.toString(), accessCode);
        client.AddParam( Parameter.UDID.toString(), Constants.UDID);
        client.AddParam( Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam( Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam( Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam( Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam( Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam( Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam( Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam( Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

        this.client = client;
        this.gson = new Gson();

    }

    public GetTangoFriendsRequest(  final String accessCode,
                                    final boolean includeMe,
                                    final Set<String> tangoUids)
    {
        this(Constants.REST_SERVER, accessCode, includeMe, tangoUids);
    }

    @Override public Pair<RankingResponse, String> getResponse()
    {
        // Both Pair elements come from separate calls to client.getResponse(). Gson yields a null
        // first element when that text is null or empty.
        return new Pair<>(this.gson.fromJson(this.client.getResponse(), RankingResponse.class), this.client.getResponse());
    }

    @Override public RestClient getClient()
    {
        return this.client;
    }
}

/*
 * Prepares a POST call to the facebook_friends path of the SOCIAL_GIFT resource and maps its JSON
 * reply to a FacebookFriendsResponse. The constructor builds the URL and fills a single RestClient
 * with the two caller credentials and fixed values from Constants, but sends nothing. getClient()
 * and getResponse() share that client, and getResponse() parses whatever text client.getResponse()
 * yields when it is called.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.FacebookFriendsResponse;
import com.google.gson.Gson;

public class GetSocialGiftFacebookFriendsRequest extends AbstractRequest<FacebookFriendsResponse>
{
    private final RestClient        client;
    private final Gson              gson;

    public GetSocialGiftFacebookFriendsRequest( final RestServer server,
                                                final String accessCode,
                                                final String fbAccessToken)
    {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

        String url = "http://" + server.getUrl() + "/" + RestResource.SOCIAL_GIFT.getResource() + "/facebook_friends";

        RestClient client = new RestClient(url);

        // Neither credential is checked for null before it is added.
        client.AddParam(Parameter.ACCESS_TOKEN.toString(), fbAccessToken);
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // From here on every value comes from Constants and is identical across the endpoint
        // requests in this package.
        client.AddParam(Parameter.UDID.toString(), Constants.UDID);
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

        this.client = client;
        this.gson = new Gson();
    }

    public GetSocialGiftFacebookFriendsRequest( final String accessCode,
                                                final String fbAccessToken)
    {
        this(Constants.REST_SERVER, accessCode, fbAccessToken);
    }

    @Override public FacebookFriendsResponse getResponse()
    {
        // Gson returns null for a null or empty body, so callers must allow for a null result.
        return this.gson.fromJson(this.client.getResponse(), FacebookFriendsResponse.class);
    }

    @Override public RestClient getClient()
    {
        return this.client;
    }
}

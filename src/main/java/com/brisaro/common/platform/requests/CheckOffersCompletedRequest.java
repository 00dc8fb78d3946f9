/*
 * Builds a POST asking the offer wall whether offers were completed, in one of two modes chosen
 * through the static factories. Online mode hits "/check" and sends the access code; offline mode
 * hits "/check_offline" and leaves it out. Both modes send a virtual-good type code and the common
 * device, game and API fields. getResponse parses the client's response text with Gson into an
 * OfferWallResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.OfferWallResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class CheckOffersCompletedRequest extends AbstractRequest<OfferWallResponse>
{
    private final RestClient client;
    private final Gson gson;

    /**
     * Private, so instances come only from createOnlineRequest and createOfflineRequest, which fix
     * the online flag.
     */
    private CheckOffersCompletedRequest(RestServer server, String accessCode, final VirtualGoodType type, final boolean online, final long ts)
    {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

        String url = "http://" + server.getUrl() + "/" + RestResource.OFFER_WALL.getResource() + (online ? "/check" : "/check_offline");
        RestClient client = new RestClient(url);
        
        if (online)
        {
            client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        }
        
        // The type is sent as a number: CHIPS sends "0", and every other VirtualGoodType sends
        // "1".
        client.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf(type == VirtualGoodType.CHIPS ? 0 : 1));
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

    private CheckOffersCompletedRequest(String accessCode, final VirtualGoodType type, final boolean online, final long ts)
    {
        this(Constants.REST_SERVER, accessCode, type, online, ts);
    }
    
    /**
     * Online mode passes -1 as ts.
     */
    public static CheckOffersCompletedRequest createOnlineRequest(String accessCode, final VirtualGoodType type)
    {
        return new CheckOffersCompletedRequest(accessCode, type, true, -1);
    }
    
    /**
     * Offline mode takes an access code argument but does not send it, because the constructor
     * adds ACCESS_CODE only when online is true.
     */
    public static CheckOffersCompletedRequest createOfflineRequest(String accessCode, final VirtualGoodType type, final long ts)
    {
        return new CheckOffersCompletedRequest(accessCode, type, false, ts);
    }

    @Override
    public OfferWallResponse getResponse()
    {
        return this.gson.fromJson(this.client.getResponse(), OfferWallResponse.class);
    }

    @Override
    public RestClient getClient()
    {
        return client;
    }

}

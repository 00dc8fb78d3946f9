/*
 * Builds a POST to the accessories "buy_save" endpoint carrying the access code, optional
 * comma-joined lists of accessory IDs to buy and to save, and the common device, game and API
 * fields from Constants. The constructor puts the URL and all parameters into one RestClient.
 * getClient hands that client out, and getResponse parses its response text with Gson into a
 * GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

/**
 * Request that buys and/or saves accessories, given as comma separated ID
 * lists. The result is a GeneralResponse.
 */
public class BuyAndSaveAccessoriesRequest extends AbstractRequest<GeneralResponse>
{
    
    /**
     * Built once in the constructor with its URL and parameters fixed; getClient returns this same
     * instance and getResponse reads from it.
     */
    private final RestClient client;
    private final Gson       gson;
    
    public BuyAndSaveAccessoriesRequest(RestServer server, String accessCode, Set<Long> idsToBuy, Set<Long> idsToSave)
    {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        String url = "http://" + server.getUrl() + "/" + RestResource.ACCESSORIES.getResource() + "/buy_save";
        RestClient client = new RestClient(url);
        String ids = "";
        if (idsToBuy != null)
        {
            // Joins the IDs with commas and no trailing comma by appending a comma only while
            // another element follows: {4, 9} gives "4,9", {4} gives "4", and an empty set gives
            // "". The order is the set's iteration order.
            for (Iterator<Long> iterator = idsToBuy.iterator(); iterator.hasNext();)
            {
                Long id = iterator.next();
                ids += iterator.hasNext() ? (id + ",") : id;
            }
        }
        String savedIds = "";
        if (idsToSave != null)
        {
            for (Iterator<Long> iterator = idsToSave.iterator(); iterator.hasNext();)
            {
                Long id = iterator.next();
                savedIds += iterator.hasNext() ? (id + ",") : id;
            }
        }
        
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // A list is sent only when its set is non-null and non-empty, so an empty set leaves the
        // parameter out instead of sending "".
        if (idsToBuy != null && !idsToBuy.isEmpty())
        {
            client.AddParam(Parameter.TO_BUY_IDS.toString(), ids);
        }
        if (idsToSave != null && !idsToSave.isEmpty())
        {
            client.AddParam(Parameter.TO_SAVE_IDS.toString(), savedIds);
        }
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
    
    /**
     * Same request against the default Constants.REST_SERVER.
     */
    public BuyAndSaveAccessoriesRequest(String accessCode, Set<Long> idsToBuy, Set<Long> idsToSave)
    {
        this(Constants.REST_SERVER, accessCode, idsToBuy, idsToSave);
    }
    
    @Override
    public GeneralResponse getResponse()
    {
        return this.gson.fromJson(this.client.getResponse(), GeneralResponse.class);
    }
    
    @Override
    public RestClient getClient()
    {
        return this.client;
    }
    
}

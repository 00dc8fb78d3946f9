/*
 * Builds a POST to the bonus "daily_claim" endpoint that reports installed game IDs and,
 * optionally, newly installed ones, together with the access code and the common device, game and
 * API fields. The constructor joins each ID set into a comma-separated string and adds it to one
 * RestClient. getResponse parses the client's response text with Gson into a GeneralResponse.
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

public class ClaimDailyBonusRequest extends AbstractRequest<GeneralResponse>
{
    private final RestClient client;
    private final Gson gson;
    
    public ClaimDailyBonusRequest(RestServer server, String accessCode, final Set<Integer> installed, final Set<Integer> newInstalled) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        String url = "http://" + server.getUrl() + "/" + RestResource.BONUS.getResource() + "/daily_claim";
        RestClient client = new RestClient(url);
        
        // Stays "" when installed is null or empty, and that empty string is still sent, so
        // INSTALLED_GAMES is present on every request.
        String ids = "";
        
        if (installed != null)
        {
            // Appends a comma only while more IDs follow, in the set's iteration order: {2, 5, 8}
            // becomes "2,5,8" and {2} becomes "2".
            for (Iterator<Integer> iterator = installed.iterator(); iterator.hasNext();)
            {
                Integer id = iterator.next();
                ids += iterator.hasNext() ? (id + ",") : id;
            }
        }
        
        client.AddParam(Parameter.INSTALLED_GAMES.toString(), ids);
        
        // Unlike the installed list, this parameter is left out entirely when the set is null; a
        // non-null empty set still sends "".
        if (newInstalled != null)
        {
            String newIds = "";
            for (Iterator<Integer> iterator = newInstalled.iterator(); iterator.hasNext();)
            {
                Integer id = iterator.next();
                newIds += iterator.hasNext() ? (id + ",") : id;
            }

            client.AddParam(Parameter.INSTALLED_NEW_GAMES.toString(), newIds);
        }
        
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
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
    
    public ClaimDailyBonusRequest(String accessCode, final Set<Integer> installed, final Set<Integer> newInstalled)
    {
        this(Constants.REST_SERVER, accessCode, installed, newInstalled);
    }
    
    @Override
    public GeneralResponse getResponse()
    {
        return this.gson.fromJson(this.client.getResponse(), GeneralResponse.class);
    }
    
    @Override
    public RestClient getClient()
    {
        return client;
    }
    
}

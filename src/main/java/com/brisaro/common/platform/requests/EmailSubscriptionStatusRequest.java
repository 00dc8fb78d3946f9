/*
 * Builds a GET that fetches a user record as a GeneralUserLightResponse. The game ID and access
 * code are placed in the URL path, while only the platform, game and game sub IDs are sent as
 * parameters. The no-argument constructor takes the access code from the application's
 * mainResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.google.gson.Gson;

public class EmailSubscriptionStatusRequest extends AbstractRequest<GeneralUserLightResponse> {

    private final RestClient client;
    private final Gson gson;

    public EmailSubscriptionStatusRequest(RestServer server, String accessCode) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        // The path has the shape GENERAL_USER/<game id>/<REST_RESOURCE_ACCESS_CODE>/<accessCode>,
        // so the access code is never a parameter here.
        String url = "http://" + server.getUrl() + "/" + RestResource.GENERAL_USER.getResource() + "/" + Constants.GAME_ID.getId() + "/" +
                RestResource.REST_RESOURCE_ACCESS_CODE.getResource() + "/" + accessCode;

        RestClient client = new RestClient(url);

        // GAME_ID appears both in the path and as a parameter.
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());

        this.client = client;
        this.gson = new Gson();
    }

    public EmailSubscriptionStatusRequest() {
        // Reads the access code when the object is constructed, so mainResponse must be non-null
        // by then.
        this(Constants.REST_SERVER, CommonApplication.getInstance().mainResponse.access_code);
    }

    @Override
    public GeneralUserLightResponse getResponse() {
        // Gson maps the reply onto GeneralUserLightResponse; a null response text gives null.
        return this.gson.fromJson(client.getResponse(), GeneralUserLightResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

/*
 * Builds a GET request for reward pop-up items and parses the reply into a PopupItemResponse. The
 * game id and access code are both placed in the URL path, and only the API version and platform
 * go out as parameters. The no-argument constructor takes the access code from CommonApplication's
 * current main response.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.PopupItemResponse;
import com.google.gson.Gson;

public class RetrievePopUpRequest extends AbstractRequest<PopupItemResponse> {

    private final RestClient client;
    private final Gson gson;

    public RetrievePopUpRequest(RestServer restServer, String accessCode) {

        // Uses GET, unlike the other requests in this package, which use POST.
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        // The path ends with the game id followed by the access code, so the access code is not
        // repeated as a parameter.
        String address = "http://" + restServer.getUrl() + "/" + RestResource.POPUP_ITEMS.getResource() + "/" +
                RestResource.REWARDS.getResource() + "/" + Constants.GAME_ID.getId() + "/" + accessCode;

        RestClient client = new RestClient(address);

        // Sends three parameters only; no UDID or game version values are added for this request.
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

        this.client = client;
        this.gson = new Gson();
    }

    public RetrievePopUpRequest() {
        // The access code is read once when the request is built, and a null mainResponse at that
        // moment makes construction throw a NullPointerException.
        this(Constants.REST_SERVER, CommonApplication.getInstance().mainResponse.access_code);
    }

    @Override
    public PopupItemResponse getResponse() {
        return gson.fromJson(client.getResponse(), PopupItemResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

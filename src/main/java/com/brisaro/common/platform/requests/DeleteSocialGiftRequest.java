/*
 * Builds a POST to delete/<giftId> under the SOCIAL_GIFT resource, using the delayed timeout. The
 * access code and the shared device, game and API version values go along as parameters. The
 * constructor prepares and stores a single RestClient, and getResponse turns the reply into a
 * GeneralResponse with Gson.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class DeleteSocialGiftRequest extends AbstractRequest<GeneralResponse> {

    private final RestClient client;
    private final Gson gson;

    public DeleteSocialGiftRequest(RestServer server, String accessCode, long giftId) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

        // The gift ID is appended as a path segment, so giftId 7 yields a URL ending in
        // SOCIAL_GIFT's resource followed by /delete/7.
        String url = "http://" + server.getUrl() + "/" + RestResource.SOCIAL_GIFT.getResource() + "/" + "delete" + "/" + String.valueOf(giftId);
        RestClient client = new RestClient(url);

        // Only the access code and the shared block are parameters; the gift ID is not repeated
        // here.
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

    public DeleteSocialGiftRequest(String accessCode, long giftId) {
        // Fills in Constants.REST_SERVER and keeps the access code before the gift ID, as in the
        // main constructor.
        this(Constants.REST_SERVER, accessCode, giftId);
    }

    @Override
    public GeneralResponse getResponse() {
        // Parses the client's response text into GeneralResponse.
        return this.gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        // Returns the client configured in the constructor.
        return client;
    }
}

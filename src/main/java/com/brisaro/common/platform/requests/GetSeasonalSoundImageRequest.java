/*
 * Fetches a seasonal sound for an id with a GET request and returns the body as an InputStream.
 * Unlike the seasonal image requests, the URL has no density segment; it simply ends in
 * /seasonal_sound_ogg/<id> under the resources path. Only platform, game and API identifiers are
 * sent, with no access code or device id.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

import java.io.InputStream;

public class GetSeasonalSoundImageRequest extends AbstractRequest<InputStream> {

    private final RestClient client;

    /**
     * Convenience constructor that targets the default Constants.REST_SERVER.
     */
    public GetSeasonalSoundImageRequest(long id) {
        this(Constants.REST_SERVER, id);
    }

    public GetSeasonalSoundImageRequest(RestServer restServer, long imageId) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        String url = "http://" + restServer.getUrl() + "/" + RestResource.REST_RESOURCE_RSOURCES.getResource() + "/seasonal_sound_ogg" +
                "/" + String.valueOf(imageId);
        RestClient client = new RestClient(url);

        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

        this.client = client;
    }

    @Override
    public InputStream getResponse() {
        // Returns the client's stream directly, with no buffering or parsing in this class.
        return client.getInputStream();
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

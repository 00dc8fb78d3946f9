/*
 * Fetches one accessory's image with a GET and turns the reply into a CachedPicture through
 * PictureDecoder rather than Gson. The constructor builds a RestClient with the item URL and
 * identifiers only. getClient exposes it, and getResponse passes the client's response to
 * PictureDecoder.decode.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

import unnamed.CachedPicture;
import unnamed.PictureDecoder;

public class GetAccessoryImageRequest extends AbstractRequest<CachedPicture> {

    private final RestClient client;

    /**
     * Needs no access code. The item id alone picks the image.
     */
    public GetAccessoryImageRequest(final RestServer server, long itemId) {
        // GET, not the POST the JSON requests use.
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
        // For example, itemId 15 gives a URL ending in /accessory_image/15.
        final String url = "http://" + server.getUrl() + "/" + RestResource.ACCESSORIES.getResource() + "/accessory_image/" +
                String.valueOf(itemId);
        final RestClient client = new RestClient(url);
        // Sends no ACCESS_CODE or UDID. Only platform, game and API identifiers go with it.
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

    public GetAccessoryImageRequest(long itemId) {
        this(Constants.REST_SERVER, itemId);
    }

    @Override
    public CachedPicture getResponse() {
        // Decoding is left entirely to PictureDecoder, and no Gson instance is kept.
        return PictureDecoder.decode(client.getResponse());
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

/*
 * Fetches a user's personalized avatar as a Bitmap through a GET request. The constructor turns
 * the screen density into one of five pixel sizes with getSize and puts the user id and that size
 * in the URL path. It adds the platform, game and API identity values as parameters, but no access
 * code or device id. getResponse asks the RestClient for a decoded Bitmap rather than JSON, and
 * getClient exposes that client.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetPersonalizedAvatarImageRequest extends AbstractRequest<Bitmap> {

    /**
     * Pixel sizes in ascending order, indexed by getSize. Index 2, which is 300, is also the
     * fallback.
     */
    private static final int[] SIZES = {100, 200, 300, 400, 600};
    private final RestClient client;

    public GetPersonalizedAvatarImageRequest(final long userId, final int density) {
        this(Constants.REST_SERVER, userId, density);
    }

    public GetPersonalizedAvatarImageRequest(final RestServer server, final long userId, final int density) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
        // Worked example: userId 42 at density 320 produces a path that ends with the user id 42
        // and the size 400.
        final String url = "http://" + server.getUrl() + "/" + RestResource.GENERAL_USER.getResource() + "/" + String.valueOf(userId) + "/abzorba_personalized_avatar/" + String.valueOf(getSize(density));

        final RestClient client = new RestClient(url);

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
    public Bitmap getResponse() {
        // The reply is decoded as an image by the client rather than parsed with Gson.
        return this.client.getBitmap();
    }

    @Override
    public RestClient getClient() {
        return this.client;
    }

    // Maps a screen density (dpi) to the requested avatar size in pixels.
    private int getSize(int density) {
        System.out.println();
        int size;
        // Only these exact densities match, and 480, 560 and 640 all share the largest size, 600.
        // Any other value, such as 213 or 420, falls to the default of 300.
        switch(density){
            case 640:
            case 560:
            case 480:
                size = SIZES[4];
                break;
            case 320:
                size = SIZES[3];
                break;
            case 240:
                size = SIZES[2];
                break;
            case 160:
                size = SIZES[1];
                break;
            case 120:
                size = SIZES[0];
                break;
            default:
                size = SIZES[2];
        }
        return size;
    }
}

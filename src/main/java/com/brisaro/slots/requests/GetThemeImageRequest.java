/*
 * Builds a GET request that fetches one theme's image as a Bitmap, sized for a screen density
 * bucket. The constructor builds the URL from the server address, the themes resource, the theme
 * id and a pixel width from toPixels. It then attaches the platform, game and API parameters to
 * the client. getResponse and getBitmap both return the result of that client's getBitmap, so
 * everything goes through the client created at construction.
 */
package com.brisaro.slots.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.AbstractRequest;

public class GetThemeImageRequest extends AbstractRequest {
    private final RestClient client;

    @Override
    public Object getResponse() {
        return getBitmap();
    }

    public GetThemeImageRequest(RestServer server, long themeId, Size size) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        // Width is the last path segment: theme 7 at HDPI gives .../theme_image/7/258.
        String url = "http://" + server.getUrl() + "/" + RestResource.SLOTS_THEMES.getResource() + "/theme_image/" + String.valueOf(themeId) + "/" + String.valueOf((toPixels(size)));
        client = new RestClient(url);
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
    }

    /**
     * Maps a density bucket to a width. A null size throws NullPointerException at the switch, and
     * any constant without a case falls back to 172, the same width as MDPI.
     */
    private static int toPixels(Size size)
    {
        int width;
        switch (size) {
            case LDPI:    width = 129;  break;
            case MDPI:    width = 172;  break;
            case TVDPI:   width = 229;  break;
            case HDPI:    width = 258;  break;
            case XHDPI:   width = 344;  break;
            case XXHDPI:  width = 516;  break;
            default:      width = 172;  break;
        }

        return width;
    }

    /**
     * Uses the default server from Constants.
     */
    public GetThemeImageRequest(long themeId, Size size) {this(Constants.REST_SERVER, themeId, size);}

    public Bitmap getBitmap() {
        return client.getBitmap();
    }

    @Override
    public RestClient getClient() {
        return client;
    }

    public enum Size {
        LDPI,
        MDPI,
        TVDPI,
        HDPI,
        XHDPI,
        XXHDPI
    }
}

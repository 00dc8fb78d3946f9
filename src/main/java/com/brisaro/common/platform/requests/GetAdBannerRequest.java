/*
 * Fetches an ad banner image with a GET and returns it as an Android Bitmap. The path is built
 * from a banner id and two enums, Type and Size, whose toString gives the lowercase token used in
 * the URL. The constructor builds one RestClient. getResponse asks that client for a bitmap
 * instead of parsing text.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetAdBannerRequest extends AbstractRequest<Bitmap> {

    private final RestClient client;

    public GetAdBannerRequest(RestServer server, int bannerId, Type type, Size size) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
        // For example, bannerId 7 with Type.BOX and Size.HDPI gives a URL ending in
        // /7/image/box/hdpi.
        final String url = "http://" + server.getUrl() + "/" + RestResource.BANNER.getResource() + "/" + String.valueOf(bannerId) +
                "/image/" + type.toString() + "/" + size.toString();
        final RestClient client = new RestClient(url);
        // As with the accessory image, no access code or UDID is sent.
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

    public GetAdBannerRequest(int bannerId, Type type, Size size) {
        this(Constants.REST_SERVER, bannerId, type, size);
    }

    @Override
    public Bitmap getResponse() {
        // Uses the client's getBitmap, not getResponse, so this result is an image rather than
        // text to parse.
        return client.getBitmap();
    }

    @Override
    public RestClient getClient() {
        return client;
    }

    /**
     * Screen-density buckets whose toString gives the path token. Changing a string changes the
     * requested URL, but renaming a constant does not.
     */
    public enum Size {
        LDPI("ldpi"),
        MDPI("mdpi"),
        HDPI("hdpi"),
        TVDPI("tvdpi"),
        XHDPI("xhdpi"),
        XXHDPI("xxhdpi");

        private final String type;

        Size(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Image variants. As with Size, the stored string, not the constant name, is what goes into
     * the path.
     */
    public enum Type {
        BANNER("banner"),
        BOX("box"),
        ICON("icon");

        private final String type;

        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}

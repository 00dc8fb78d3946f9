/*
 * Wraps a GET to a caller-given URL and returns the client's getBitmap() result, with no JSON
 * parsing.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.RestClient;

public class GetUrlImageRequest extends AbstractRequest<Bitmap>
{
    private final RestClient  client;

    public GetUrlImageRequest(final String url)
    {
        // Normal timeout. No parameters are added, so the URL is used exactly as given.
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
        this.client = new RestClient(url);
    }

    @Override
    public Bitmap getResponse()
    {
        return this.client.getBitmap();
    }

    @Override
    public RestClient getClient()
    {
        return this.client;
    }
}

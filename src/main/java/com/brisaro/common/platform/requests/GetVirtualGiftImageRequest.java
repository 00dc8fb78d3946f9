/*
 * Builds a GET request that downloads one virtual gift's image as a bitmap, from a path ending in
 * the gift id and a pixel size. The size comes either from a density bucket through getSize or
 * from a view height through getSizeFromViewHeight. Both full constructors then add the same fixed
 * platform, game and API parameters and store the client. The shorter constructors default the
 * server to Constants.REST_SERVER, and the id-only one also defaults the bucket to XXHDPI.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetVirtualGiftImageRequest extends AbstractRequest<Bitmap> {
	private final RestClient client;
	
	/**
	 * Density buckets that getSize turns into the pixel size placed in the image path.
	 */
	public static enum Size {
		LDPI,
		MDPI,
		HDPI,
		XHDPI,
		XXHDPI
	}
	
	public GetVirtualGiftImageRequest(RestServer server, int giftId, Size size) {
		super(RequestMethod.GET, DEFAULT_NORMAL_TIME_OUT);
		// For gift 7 with HDPI, the path ends in /gift_image/7/70.
		String path = "http://" + server.getUrl() + "/" + RestResource.VIRTUAL_GIFTS.getResource() + "/gift_image/" + String.valueOf(giftId) + "/" + String.valueOf(getSize(size));
		RestClient client = new RestClient(path);
		client.AddParam(Parameter.PLATFORM.toString(), PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), API_VERSION_NUMBER);
		this.client = client;
	}
	
    public GetVirtualGiftImageRequest(RestServer server, int giftId, int viewHeight) {
        super(RequestMethod.GET, DEFAULT_NORMAL_TIME_OUT);
        String path = "http://" + server.getUrl() + "/" + RestResource.VIRTUAL_GIFTS.getResource() + "/gift_image/" + String.valueOf(giftId) + "/" + String.valueOf(getSizeFromViewHeight(viewHeight));
        RestClient client = new RestClient(path);
        client.AddParam(Parameter.PLATFORM.toString(), PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), API_VERSION_NUMBER);
        this.client = client;
    }
	
	private static int getSize(Size size) {
		// 100 is the fallback, and XHDPI gets it because it has no case of its own; the others
		// give LDPI 40, MDPI 50, HDPI 70 and XXHDPI 200.
		int day = 100;
		switch (size) {
			case LDPI:
				day = 40;
				break;
			case MDPI:
				day = 50;
				break;
			case HDPI:
				day = 70;
				break;
			case XXHDPI:
				day = 200;
				break;
			default:
				break;
			}
		return day;
	}
	
    // Maps a view height in pixels to the nearest available gift image size
    private static int getSizeFromViewHeight(int viewHeight) {
        // Heights above 40 fall into the sizes 50 (41 to 50), 70 (51 to 70), 100 (71 to 160), 200
        // (161 to 280) or 300 (above 280). Every height of 40 or less leaves day at 100. For
        // example, 120 gives 100 and 281 gives 300.
        int day = viewHeight > 40 && viewHeight <= 50 ? 50 : viewHeight > 50 && viewHeight <= 70 ? 70 : viewHeight > 70 && viewHeight <= 160 ? 100 : viewHeight > 160 && viewHeight <= 280 ? 200 : viewHeight > 280 ? 300 : 100;
        // Heights from 1 to 40 are forced to 40, while zero or negative heights keep the fallback
        // 100. So 40 gives 40, 25 gives 40, and 0 gives 100.
        return viewHeight <= 0 || viewHeight > 40 ? day : 40;
    }
	
	public GetVirtualGiftImageRequest(int giftId, Size size) {
		this(Constants.REST_SERVER, giftId, size);
    }

    public GetVirtualGiftImageRequest(int giftId, int viewHeight) {
        this(Constants.REST_SERVER, giftId, viewHeight);
    }

    public GetVirtualGiftImageRequest(int giftId) {
        // Without a size the XXHDPI bucket is used, which puts 200 in the path.
        this(Constants.REST_SERVER, giftId, Size.XXHDPI);
    }
    
    @Override
	public Bitmap getResponse() {
        return client.getBitmap();
    }
	
	@Override
	public RestClient getClient() {
		return client;
	}
}

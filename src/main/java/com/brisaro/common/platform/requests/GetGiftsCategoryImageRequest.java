/*
 * Builds a GET request that downloads a gift image as a Bitmap, addressed by category id and gift
 * id under the virtual-gifts resource, with the last path segment naming a density bucket chosen
 * from the device's screen dpi. The access code and the shared platform, game and API version
 * values are added as parameters. myImg reads the display metrics held by the CommonApplication
 * instance, so that instance must exist before a request is constructed. getResponse returns the
 * bitmap read back from the same client.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.GetAdBannerRequest.Size;

public class GetGiftsCategoryImageRequest extends
		AbstractRequest<Bitmap> {

	private final RestClient client;

	public GetGiftsCategoryImageRequest(RestServer restServer,
			String accessCode, int categoryId, int giftId) {
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

		// myImg runs before client is assigned, which does not matter because it reads no fields
		// of this object.
		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.VIRTUAL_GIFTS.getResource() + "/"
				+ RestResource.VIRTUAL_GIFTS_CATEGORY.getResource() + "/"
				+ categoryId + "/" + giftId + "/" + myImg();
		RestClient c = new RestClient(URL);

		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		c.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		c.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		c.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		c.AddParam(Parameter.GAME_VERSION_NAME.toString(),
				Constants.GAME_VERSION_NAME);
		c.AddParam(Parameter.GAME_VERSION_NUMBER.toString(),
				Constants.GAME_VERSION_NUMBER);
		c.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		c.AddParam(Parameter.API_VERSION_NAME.toString(),
				Constants.API_VERSION_NAME);
		c.AddParam(Parameter.API_VERSION_NUMBER.toString(),
				Constants.API_VERSION_NUMBER);

		client = c;
	}

	private String myImg() {
		// Maps densityDpi to a Size bucket: 120 shares MDPI with 160, 213 shares XHDPI with 320,
		// 480 gets XXHDPI, and any unlisted value, for example 640, falls back to HDPI.
		Size size = null;
		// make sure we are using the right density.
		switch (CommonApplication.getInstance().displayMetrics.densityDpi) {
		// ldpi:
		case 120:
			size = Size.MDPI;
			break;

		// mdpi
		case 160:
			size = Size.MDPI;
			break;

		// hdpi
		case 240:
			size = Size.HDPI;
			break;

		// xhdpi

		case 320:
			size = Size.XHDPI;
			break;

		// tvdpi

		case 213:
			size = Size.XHDPI;
			break;

		case 480:
			size = Size.XXHDPI;
			break;

		default:
			size = Size.HDPI;
			break;
		}

		// Every branch, including default, assigns size, so toString is never called on null here.
		return size.toString();
	}

	public GetGiftsCategoryImageRequest(String accessCode, int categoryId,
			int giftId) {
		this(Constants.REST_SERVER, accessCode, categoryId, giftId);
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

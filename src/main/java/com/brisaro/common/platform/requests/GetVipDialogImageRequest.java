/*
 * Builds a GET request for a PNG image and returns the downloaded bitmap; the image URL combines a
 * token, a payment type and a screen-density suffix. The constructor derives the image host from
 * the REST server URL and attaches the access code plus the fixed platform, game and API
 * identifiers as parameters. It keeps the configured RestClient in a final field, which
 * getResponse and getClient both use. The shorter constructor only supplies Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestServer;

public class GetVipDialogImageRequest extends AbstractRequest<Bitmap> {
	
	private final RestClient client;
	
	public GetVipDialogImageRequest(RestServer server, String accessCode, String token, String paymentType) {
		super(RequestMethod.GET, DEFAULT_NORMAL_TIME_OUT);
		// String.replace swaps every occurrence of "rest" in the server URL for "images". For
		// token abc and payment type sms, the file name is vip_dialog_abc_sms_ followed by the
		// myImg suffix and .png.
		String path = "http://"+server.getUrl().replace("rest", "images")+"/vip_dialog/vip_dialog_"+token+"_"+paymentType+"_"+myImg() + ".png";
		RestClient client = new RestClient(path);
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), API_VERSION_NUMBER);
		this.client = client;
	}
	
	// Picks the image size suffix that matches the screen density
	private String myImg() {
		// HDPI stays the result for any density that none of the cases below lists.
		GetAdBannerRequest.Size s = GetAdBannerRequest.Size.HDPI;
		// Reads the display metrics of the application singleton, so CommonApplication must be
		// initialised with displayMetrics set before this request is constructed.
		int dpi = CommonApplication.getInstance().displayMetrics.densityDpi;
		switch (dpi) {
			// Low density also maps to MDPI, so no LDPI image is ever requested.
			case DisplayMetrics.DENSITY_LOW:
				s = GetAdBannerRequest.Size.MDPI;
				break;

			case DisplayMetrics.DENSITY_DEFAULT:
				s = GetAdBannerRequest.Size.MDPI;
				break;

			case DisplayMetrics.DENSITY_TV:
				s = GetAdBannerRequest.Size.XHDPI;
				break;

			case DisplayMetrics.DENSITY_HIGH:
				s = GetAdBannerRequest.Size.HDPI;
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				s = GetAdBannerRequest.Size.XHDPI;
				break;

			case DisplayMetrics.DENSITY_XXHIGH:
				s = GetAdBannerRequest.Size.XXHDPI;
				break;
		}
		return s.toString();
	}
	
public GetVipDialogImageRequest(String accessCode, String token, String paymentType) {
		this(Constants.REST_SERVER, accessCode, token, paymentType);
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

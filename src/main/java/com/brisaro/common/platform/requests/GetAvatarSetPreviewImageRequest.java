/*
 * Fetches a preview image of an avatar set as a Bitmap with a GET request. The URL path carries
 * the set id, its url key, the banner size held by the CommonApplication singleton, and a fixed
 * trailing "1". The common game and API identifiers are added as parameters. getResponse reads the
 * bitmap from the client that getClient exposes.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestServer;

public class GetAvatarSetPreviewImageRequest extends AbstractRequest<Bitmap> {

	private final RestClient client;

	public GetAvatarSetPreviewImageRequest(final RestServer server, final long avatarSetId, final String avatarSetUrlKey) {
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

		// bannerSize is read once, at construction time. The application instance and its
		// bannerSize must therefore be non-null before this request is built, and a later change
		// to bannerSize does not affect a request that already exists.
		String url = "http://"+ server.getUrl()+ "/"+ 
				"accessories/avatar_set_preview"
				+"/"+avatarSetId+"/"+ avatarSetUrlKey
				+"/"+ CommonApplication.getInstance().bannerSize.toString()
				+"/"+"1";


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
	
	public GetAvatarSetPreviewImageRequest(final long avatarSetId, final String avatarSetUrlKey) {
		this(Constants.REST_SERVER, avatarSetId, avatarSetUrlKey);
	}
	
	/**
	 * Delegates to client.getBitmap and returns its result unchanged.
	 */
	@Override
	public Bitmap getResponse() {
		final Bitmap responseBitmap = client.getBitmap();
		return responseBitmap;
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

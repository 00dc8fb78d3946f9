/*
 * Fetches a user's avatar as a Bitmap with a GET request. The requested pixel size is first
 * snapped to the nearest size in a fixed list, and that size becomes the last URL segment after
 * the user id. The common game and API identifiers travel as parameters. getResponse reads the
 * bitmap from the same client that getClient exposes.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetAvatarImageRequest extends AbstractRequest<Bitmap> {

	private final RestClient client;
	/**
	 * The avatar sizes that can be requested, in ascending order. findApppropriateSize always
	 * returns one of these.
	 */
	private static final int SIZES [] = {20,25,30,35,48,50,75,100,150};
	

	public GetAvatarImageRequest(final RestServer server, final String userId,final int requestedSize) {
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

		String url = "http://"+ server.getUrl()+ "/"+ RestResource.GENERAL_USER.getResource()+ "/avatar/"+ userId+"/"+ findApppropriateSize(requestedSize);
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
	
	public GetAvatarImageRequest(final String userId, final int requestedSize) {
		this(Constants.REST_SERVER, userId,requestedSize);
	}
	

	/**
	 * Scans SIZES and keeps the entry with the smallest absolute distance to requestedSize. For 60
	 * the distances are 40, 35, 30, 25, 12, 10 and 15, so 50 wins. The strict less-than keeps the
	 * earlier, smaller entry on a tie, so 49 yields 48 rather than 50. Inputs below 20 give 20,
	 * and inputs above 150 give 150.
	 */
	public static int findApppropriateSize(final int requestedSize){
		int resultSize = -1;
		int lastDifferenceFromRequestedSize = Integer.MAX_VALUE;
		
		for( int s : SIZES ){
			if( Math.abs(s-requestedSize) < lastDifferenceFromRequestedSize ){
				resultSize = s;
				lastDifferenceFromRequestedSize = Math.abs(s-requestedSize);
			}
		
		}
		return resultSize;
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

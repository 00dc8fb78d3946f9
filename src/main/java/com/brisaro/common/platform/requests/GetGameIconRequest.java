/*
 * Fetches a game icon as a Bitmap with a GET request. The path is the GENERAL resource followed by
 * "game_icon", the width, the height, the icon index and an icon size. The short constructor turns
 * a screen density into one of four icon sizes before delegating, while the full constructor takes
 * the size as given. getResponse reads the bitmap from the client that getClient exposes.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetGameIconRequest extends AbstractRequest<Bitmap> {

	private final RestClient client;
	/**
	 * Icon edge lengths, one for each density bucket listed in the comment inside
	 * findApppropriateSize. That method picks entries by position, so reordering this array
	 * changes which size each density receives.
	 */
	private static final int SIZES [] = {36,48,72,108};
	

	public GetGameIconRequest(final RestServer server,final int width,final int height,final int iconIndex,final int appropriateSize) {
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
		
		String url = "http://"+ server.getUrl()+ "/"+ 
				RestResource.GENERAL.getResource()+ "/"+ 
				"game_icon"+"/"+
				String.valueOf(width)+"/"+
				String.valueOf(height)+"/"+
				String.valueOf(iconIndex)+"/"+
				String.valueOf(appropriateSize);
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
	
	/**
	 * The fourth argument here is a density and is converted into a size. The full constructor's
	 * last argument is already a size and is not checked against SIZES.
	 */
	public GetGameIconRequest(final int width,final int height,final int iconIndex,final int density) {
		this(Constants.REST_SERVER,width,height,iconIndex,findApppropriateSize(density));
	}
	
	/**
	 * Only exact density values are recognised: 120 gives 36, 160 gives 48, 240 gives 72, and both
	 * 320 and 480 give 108. Any other value, such as 213 or 640, gets the default of 48. There is
	 * no nearest-match search like the one in the avatar request.
	 */
	private static int findApppropriateSize(final int density){
		final int imageSize;
//			  ALLDPI
//			  36x36@120dpi 
//			  48x48@160dpi 
//			  72x72@240dpi 
//			  108x108@320dpi 
		
		switch(density){
		case 120: //LDPI
			imageSize = SIZES[0];
			break;
		case 160: //DEFAULT aka MDPI
			imageSize = SIZES[1];
			break;
		case 240: //HDPI 
			imageSize = SIZES[2];
			break;
		case 320: //XHDPI
			imageSize = SIZES[3];
			break;
		case 480: //XXHDPI
			imageSize = SIZES[3];
			break;
		default:
			imageSize = SIZES[1];
		}
		
		return imageSize;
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

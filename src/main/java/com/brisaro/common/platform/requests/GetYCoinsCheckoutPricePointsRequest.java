/*
 * Builds a POST request for the YCoins checkout price points list and parses the JSON reply into a
 * YCoinsCheckoutPricePointsResponse. The constructor reduces the two VirtualGoodType arguments to
 * one numeric code. That code is sent as the virtual good type parameter, alongside the access
 * code, UDID and fixed identifiers.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.YCoinsCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetYCoinsCheckoutPricePointsRequest extends AbstractRequest<YCoinsCheckoutPricePointsResponse> {
	private final RestClient client;
	private final Gson gson;
	
	public GetYCoinsCheckoutPricePointsRequest(RestServer server, String accessCode, VirtualGoodType first, VirtualGoodType second) {
		super(RequestMethod.POST, DEFAULT_NORMAL_TIME_OUT);
		String path = "http://"+server.getUrl()+"/"+RestResource.YCOINS_CHECKOUT.getResource()+"/price_points_list";
		RestClient client = new RestClient(path);
		// The code stays 0 when first is CHIPS, or anything other than DIAMONDS or BOTH. That
		// includes null, because == compares references without dereferencing.
		int i = 0;
		
		if(first == VirtualGoodType.CHIPS) 				i = 0;
		else if(first == VirtualGoodType.DIAMONDS) 		i = 1;
		else if(first == VirtualGoodType.BOTH) 			i = 2;
		
		// In cases 0 and 1, a failing test on second just breaks and leaves i as set above. So
		// first DIAMONDS with second CHIPS still sends 1, and first BOTH reaches the default and
		// sends 2.
		switch (i) {
		case 0:
			if(second == VirtualGoodType.BOTH || second == VirtualGoodType.CHIPS)
				i = 0;
			break;
		case 1:
			if(second == VirtualGoodType.BOTH || second == VirtualGoodType.DIAMONDS)
			i = 1;
			break;
		default:
			i = 2;
			break;
		}
		
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The code is sent as decimal text: 0, 1 or 2.
		client.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf(i));
		client.AddParam(Parameter.UDID.toString(), UDID);
		client.AddParam(Parameter.PLATFORM.toString(), PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), API_VERSION_NUMBER);
		this.client = client;
		this.gson = new Gson();
	}
	
	public GetYCoinsCheckoutPricePointsRequest(String accessCode, VirtualGoodType first, VirtualGoodType second) {
		this(Constants.REST_SERVER, accessCode, first, second);
	}
	
	@Override
	public YCoinsCheckoutPricePointsResponse getResponse() {
		return gson.fromJson(client.getResponse(), YCoinsCheckoutPricePointsResponse.class);
	}
	
	@Override
	public RestClient getClient() {
		return client;
	}
}

/*
 * Builds a POST request that lists purchase price points for one kind of virtual good and parses
 * the JSON reply into a PaypalPricePointsResponse. The constructor turns the VirtualGoodType into
 * a numeric code. It adds that code, the access code and the shared device and game identity
 * values to a RestClient and stores the client. getResponse decodes the client's body with Gson,
 * and getClient exposes the same client.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.PaypalPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetPaypalPricePointsRequest extends AbstractRequest<PaypalPricePointsResponse>{

	private final RestClient client;
	private final Gson gson;
	
	/**
	 * Sends the request to Constants.REST_SERVER.
	 */
	public GetPaypalPricePointsRequest(final String accessCode, final VirtualGoodType virtualGoodType) {
		this(Constants.REST_SERVER, accessCode, virtualGoodType);
	}

	public GetPaypalPricePointsRequest(final RestServer server, final String accessCode,
			final VirtualGoodType virtualGoodType) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
		
		final String url = "http://"+server.getUrl()+"/"+RestResource.PAYPAL_PRICE_POINTS.getResource() + "/list";
		
		final RestClient client = new RestClient(url);
		
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// Only CHIPS maps to "0", and every other value maps to "1", including DIAMONDS, BOTH and
		// null. A caller passing BOTH therefore sends the same code as one passing DIAMONDS.
		client.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf((virtualGoodType == VirtualGoodType.CHIPS) ? 0 : 1));
		client.AddParam(Parameter.UDID.toString(), Constants.UDID);
		client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
		
		this.client = client;
		this.gson = new Gson();
	}

	@Override
	public PaypalPricePointsResponse getResponse() {
		// A null body from the client produces a null result.
		return this.gson.fromJson(this.client.getResponse(), PaypalPricePointsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

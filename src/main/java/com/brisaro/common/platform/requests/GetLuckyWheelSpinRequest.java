/*
 * Builds a POST request that asks the server to spin the lucky wheel a given number of times and
 * decodes the JSON reply as a BulkLuckyWheelResultResponse. All three constructors end in the one
 * that builds the spin URL. That constructor adds the access code, the spin count and the shared
 * device and game identity values to a RestClient and stores it. getResponse parses the body held
 * by that client, and getClient exposes it. It uses the normal timeout rather than the delayed
 * one.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.BulkLuckyWheelResultResponse;
import com.google.gson.Gson;

public class GetLuckyWheelSpinRequest extends AbstractRequest<BulkLuckyWheelResultResponse> {
	
	private final RestClient client;
	private final Gson gson;

	public GetLuckyWheelSpinRequest(final RestServer server, final String accessCode, final int spins) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
		
		final String url = "http://"+server.getUrl()+"/"+RestResource.LUCKY_WHEEL.getResource() + "/spin";
		
		final RestClient client = new RestClient(url);
		
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The spin count is keyed by a literal name rather than a Parameter constant and is not
		// checked. A count of 0 or a negative count reaches the server as is, so -3 is sent as
		// "-3".
		client.AddParam("spins", String.valueOf(spins));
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
	
	public GetLuckyWheelSpinRequest(final String accessCode, final int spins){
		this(Constants.REST_SERVER, accessCode, spins);
	}
	
	public GetLuckyWheelSpinRequest(final String accessCode){
		// Single-spin shortcut, the same as passing a spin count of 1 with the default server.
		this(Constants.REST_SERVER, accessCode, 1);
	}

	@Override
	public BulkLuckyWheelResultResponse getResponse() {
		return this.gson.fromJson(this.client.getResponse(), BulkLuckyWheelResultResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}
}

/*
 * Builds a GET to the account resource's spy_accounts path and parses the JSON reply into a
 * SpyAccountsResponse. The constructor takes no caller-specific values: every parameter comes from
 * Constants, namely the UDID and the platform, game and API identifiers. The no-argument
 * constructor points the request at Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.SpyAccountsResponse;
import com.google.gson.Gson;

public class SpyAccountsRequest extends AbstractRequest<SpyAccountsResponse> {

	private final RestClient client;
	private final Gson gson;

	public SpyAccountsRequest(RestServer server) {
		// GET with the normal timeout; unlike most requests here, no access code or token is
		// added, only the UDID and fixed identifiers.
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);
		
		// set resource url
		final String url = "http://" + server.getUrl() + "/" + RestResource.ACCOUNT.getResource() + "/spy_accounts";

		// create client
		final RestClient http = new RestClient(url);

		//****************************** create url parameters *********************************
		
		http.AddParam(Parameter.UDID.toString(), Constants.UDID);
		http.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		http.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		http.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		http.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
		http.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
		http.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		http.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
		http.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

		//****************************** end create url parameters *********************************

		this.client = http;
		this.gson = new Gson();

	}

	public SpyAccountsRequest() {
		this(Constants.REST_SERVER);
	}

	@Override
	public SpyAccountsResponse getResponse() {
		// Each call parses the client's response text into a SpyAccountsResponse with this
		// instance's Gson.
		return this.gson.fromJson(this.client.getResponse(), SpyAccountsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

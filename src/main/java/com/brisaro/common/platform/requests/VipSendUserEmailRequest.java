/*
 * Builds a POST to the account resource's vip_invitation_accept path carrying an email address and
 * an access code, then parses the JSON reply into a GeneralResponse. Both caller values are added
 * unchecked, followed by the UDID and the fixed platform, game and API identifiers from Constants.
 * The normal timeout goes to AbstractRequest. The two-argument constructor targets
 * Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class VipSendUserEmailRequest extends AbstractRequest<GeneralResponse> {
	
	private final RestClient client;
	private final Gson gson;

	public VipSendUserEmailRequest(RestServer server, String accessCode, String email) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
		
		// set resource url
		final String url = "http://" + server.getUrl() + "/" + RestResource.ACCOUNT.getResource() + "/vip_invitation_accept";
		
		// create client
		final RestClient http = new RestClient(url);
		
		//****************************** create url parameters *********************************
		http.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The email is sent as given, since no format or null check happens here.
		http.AddParam(Parameter.EMAIL.toString(), email);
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
	
	/**
	 * Convenience form that sends to the default server configured in Constants.
	 */
	public VipSendUserEmailRequest(String accessCode, String email) {
		this(Constants.REST_SERVER, accessCode, email);
	}

	@Override
	public GeneralResponse getResponse() {
		// Each call parses the client's reply text into a GeneralResponse with this instance's
		// Gson.
		return this.gson.fromJson(this.client.getResponse(), GeneralResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}
}

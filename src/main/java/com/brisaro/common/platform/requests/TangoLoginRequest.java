/*
 * Builds a POST to the account resource's tango_login path and parses the JSON reply into a
 * LoginResponse. The constructor adds the caller's access token, the optional first and last names
 * and the picture URL. It then adds the device UDID and the fixed game and API identifiers, and
 * passes the delayed timeout to AbstractRequest. The shorter constructor sends to
 * Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.LoginResponse;
import com.google.gson.Gson;

public class TangoLoginRequest extends AbstractRequest<LoginResponse> {

	private final RestClient client;
	private final Gson gson;

	public TangoLoginRequest(RestServer server, String accessToken, String firstName, String lastName, String tangoPicUrl) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);
		
		// set resource url
		final String url = "http://" + server.getUrl() + "/" + RestResource.ACCOUNT.getResource() + "/tango_login";

		// create client
		final RestClient http = new RestClient(url);

		//****************************** create url parameters *********************************
		http.AddParam(Parameter.ACCESS_TOKEN.toString(), accessToken);

		// The first and last names are optional. A null name leaves its parameter out of the
		// request entirely rather than sending an empty value.
		if(firstName != null)
			http.AddParam(Parameter.FIRST_NAME.toString(), firstName);

		if(lastName != null)
			http.AddParam(Parameter.LAST_NAME.toString(), lastName);

		// The picture URL, like the access token above, is added without a null check, so a null
		// value is passed straight to AddParam.
		http.AddParam(Parameter.TANGO_PIC_URL.toString(), tangoPicUrl);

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

	public TangoLoginRequest(String accessToken, String firstName, String lastName, String tangoPicUrl) {
		this(Constants.REST_SERVER, accessToken, firstName, lastName, tangoPicUrl);
	}

	@Override
	public LoginResponse getResponse() {
		// Each call parses the reply text into a new LoginResponse.
		return this.gson.fromJson(this.client.getResponse(), LoginResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

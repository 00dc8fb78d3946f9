/*
 * Builds a POST to the social-gift resource's collect path for a set of gift ids, then parses the
 * JSON reply into a GeneralResponse. The constructor joins the ids into one comma-separated
 * parameter and adds it with the caller's access code. It then adds the device UDID and the fixed
 * game and API identifiers, and passes the delayed timeout to AbstractRequest. The shorter
 * constructor sends to Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

public class SocialGiftsCollectRequest extends AbstractRequest<GeneralResponse> {

	private final RestClient client;
	private final Gson gson;

	public SocialGiftsCollectRequest(RestServer server, Set<String> ids, String accessCode) {
		// This request uses the delayed timeout rather than the normal one that the purchase and
		// VIP requests use.
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);
		
		// set resource url
		final String url = "http://" + server.getUrl() + "/" + RestResource.SOCIAL_GIFT.getResource() + "/collect";

		// create client
		final RestClient http = new RestClient(url);

		//****************************** create url parameters *********************************
		String idsString = "";
		// The ids are joined with commas and no trailing separator. For {"7","9"}, the first pass
		// appends "7," because another id follows, and the second appends "9", giving "7,9". An
		// empty set leaves the empty string, and a null set throws here. The order follows the
		// set's own iteration order.
		for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
			String id = iterator.next();
			idsString += iterator.hasNext() ? id + "," : id;
		}
		
		// The joined string goes out as a single IDS parameter rather than one parameter per id.
		http.AddParam(Parameter.IDS.toString(), idsString);
		http.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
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

	public SocialGiftsCollectRequest(Set<String> ids, String accessCode) {
		this(Constants.REST_SERVER, ids, accessCode);
	}

	@Override
	public GeneralResponse getResponse() {
		// Each call parses the client's response text into a new GeneralResponse.
		return this.gson.fromJson(this.client.getResponse(), GeneralResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

/*
 * Builds a POST request to the virtual gifts list endpoint and parses the server's JSON reply into
 * a VirtualGiftsResponse. The constructor sends the caller's access code plus the device UDID and
 * the fixed platform, game and API identifiers. The shorter constructor targets
 * Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.VirtualGiftsResponse;
import com.google.gson.Gson;

public class GetVirtualGiftsRequest extends AbstractRequest<VirtualGiftsResponse> {
	private final RestClient client;
	/**
	 * Each request holds its own Gson instance, and only getResponse uses it.
	 */
	private final Gson gson;
	
	public GetVirtualGiftsRequest(RestServer server, String accessCode) {
		super(RequestMethod.POST, DEFAULT_NORMAL_TIME_OUT);
		String path = "http://"+server.getUrl()+"/"+RestResource.VIRTUAL_GIFTS.getResource()+"/list";
		RestClient client = new RestClient(path);
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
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
	
	public GetVirtualGiftsRequest(String accessCode) {
		this(Constants.REST_SERVER, accessCode);
	}
	
	@Override
	public VirtualGiftsResponse getResponse() {
		// Gson maps the reply text onto VirtualGiftsResponse by field name. If the reply text is
		// null, Gson returns null instead of a response object.
		return gson.fromJson(client.getResponse(), VirtualGiftsResponse.class);
	}
	
	@Override
	public RestClient getClient() {
		return client;
	}
}

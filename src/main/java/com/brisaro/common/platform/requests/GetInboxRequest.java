/*
 * Builds a POST request for the inbox under the general resource, sending the access code, the
 * UDID, the shared platform, game and API version parameters and, when given, an offset and a
 * limit for paging. A value of -1 for either paging argument leaves that parameter out, and the
 * one-argument constructor uses -1 for both. getResponse parses the client's response text with
 * Gson into an InboxResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.InboxResponse;
import com.google.gson.Gson;

public class GetInboxRequest
		extends
			AbstractRequest<InboxResponse> {

	private final RestClient client;
	private final Gson gson;

	public GetInboxRequest(RestServer restServer, String accessCode,
			int offset, int limit) {

		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.GENERAL.getResource() + "/inbox";

		RestClient c = new RestClient(URL);
		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

		// Only -1 leaves a paging parameter out; 0 and other negatives are still sent, so offset 0
		// with limit -1 sends OFFSET=0 and no LIMIT.
		if (offset != -1) {
			c.AddParam(Parameter.OFFSET.toString(), String.valueOf(offset));
		}

		if (limit != -1) {
			c.AddParam(Parameter.LIMIT.toString(), String.valueOf(limit));
		}

		c.AddParam(Parameter.UDID.toString(), Constants.UDID);

		c.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		c.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		c.AddParam(Parameter.GAME_SUB_ID.toString(),
				Constants.GAME_SUB_ID.getId());
		c.AddParam(Parameter.GAME_VERSION_NAME.toString(),
				Constants.GAME_VERSION_NAME);
		c.AddParam(Parameter.GAME_VERSION_NUMBER.toString(),
				Constants.GAME_VERSION_NUMBER);
		c.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		c.AddParam(Parameter.API_VERSION_NAME.toString(),
				Constants.API_VERSION_NAME);
		c.AddParam(Parameter.API_VERSION_NUMBER.toString(),
				Constants.API_VERSION_NUMBER);

		client = c;
		gson = new Gson();
	}

	public GetInboxRequest(String accessCode, int offset, int limit) {
		this(Constants.REST_SERVER, accessCode, offset, limit);
	}

	public GetInboxRequest(String accessCode) {
		// Passing -1 for both arguments means neither OFFSET nor LIMIT is sent.
		this(Constants.REST_SERVER, accessCode, -1, -1);
	}

	@Override
	public InboxResponse getResponse() {
		return gson.fromJson(client.getResponse(), InboxResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

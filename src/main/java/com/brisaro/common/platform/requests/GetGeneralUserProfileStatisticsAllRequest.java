/*
 * Builds a POST request to the profile-statistics path for one user id, optionally carrying one
 * favourite or friend action along with the access code, the device UDID and the shared platform,
 * game and API version parameters. getResponse reads the client's response text twice, once parsed
 * by Gson into a GeneralUserProfileResponse and once kept as raw text, and returns both as a Pair.
 * The short constructor only fills in the default server.
 */
package com.brisaro.common.platform.requests;

import android.util.Pair;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.google.gson.Gson;

public class GetGeneralUserProfileStatisticsAllRequest extends
		AbstractRequest<Pair<GeneralUserProfileResponse, String>> {

	/**
	 * Chooses which action parameter, if any, goes with the request; DO_NOTHING adds neither
	 * action parameter, so only the common parameters are sent.
	 */
	public static enum RequestType {
		ADD_FAVORITE, REMOVE_FAVORITE, ADD_FRIEND, REMOVE_FRIEND, DO_NOTHING;
	}

	private final RestClient client;
	private final Gson gson;

	public GetGeneralUserProfileStatisticsAllRequest(RestServer restServer,
			String accessCode, RequestType rt, long userId) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.GENERAL_USER_PROFILE.getResource()
				+ "/general_user_profile_statistics/" + userId;
		RestClient c = new RestClient(URL);

		// Each case adds at most one action parameter, with 1 meaning add and 2 meaning remove; a
		// null rt throws NullPointerException here because switching on an enum dereferences it.
		switch (rt) {
		case ADD_FAVORITE:
			c.AddParam(Parameter.ADD_REMOVE_FAVORITE_ACTION.toString(),
					String.valueOf(1));
			break;
		case REMOVE_FAVORITE:
			c.AddParam(Parameter.ADD_REMOVE_FAVORITE_ACTION.toString(),
					String.valueOf(2));
			break;
		case ADD_FRIEND:
			c.AddParam(Parameter.ADD_REMOVE_FRIEND_ACTION.toString(),
					String.valueOf(1));
			break;
		case REMOVE_FRIEND:
			c.AddParam(Parameter.ADD_REMOVE_FRIEND_ACTION.toString(),
					String.valueOf(2));
			break;
		case DO_NOTHING:
		default:
			break;
		}

		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		c.AddParam(Parameter.UDID.toString(), Constants.UDID);
		c.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		c.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		c.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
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

	public GetGeneralUserProfileStatisticsAllRequest(String accessCode,
			RequestType rt, long userId) {
		this(Constants.REST_SERVER, accessCode, rt, userId);
	}

	@Override
	public Pair<GeneralUserProfileResponse, String> getResponse() {
		// The second element carries the same response text unparsed, so a caller can keep or
		// re-parse the raw JSON alongside the typed object.
		return new Pair<GeneralUserProfileResponse, String>(gson.fromJson(
				client.getResponse(), GeneralUserProfileResponse.class),
				client.getResponse());
	}

	@Override
	public RestClient getClient() {
		return client;
	}

}

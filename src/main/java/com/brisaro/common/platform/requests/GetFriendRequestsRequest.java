/*
 * Posts to the friend_requests path of the $_RANKING resource, choosing the incoming or outgoing
 * list through the last path segment. The constructor adds the access code and the shared device,
 * game and API identifiers to a single RestClient. getResponse returns the RankingResponse parsed
 * from the reply together with the raw response string.
 */
package com.brisaro.common.platform.requests;

import android.util.Pair;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.RankingResponse;
import com.google.gson.Gson;

public class GetFriendRequestsRequest extends
		AbstractRequest<Pair<RankingResponse, String>> {

	private final RestClient client;
	private final Gson gson;
	/**
	 * Chooses which list is requested: IN appends "in" to the path and OUT appends "out".
	 */
	public static enum Type{
		IN,OUT
	}
	public GetFriendRequestsRequest(final RestServer server, final String accessCode,
			final Type type) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

		// Only Type.IN produces "in". Any other value, including null, builds the
		// ".../friend_requests/out" path.
		final String url = "http://" + server.getUrl() + "/"
				+ RestResource.$_RANKING.getResource()
				+ "/friend_requests/"+((type==Type.IN)?"in":"out");
		final RestClient client = new RestClient(url);
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);


		client.AddParam(Parameter.UDID.toString(), Constants.UDID);
		client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(),
				Constants.GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(),
				Constants.GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(),
				Constants.API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(),
				Constants.API_VERSION_NUMBER);

		this.client = client;
		this.gson = new Gson();
	}
	
	/**
	 * Convenience constructor that targets Constants.REST_SERVER.
	 */
	public GetFriendRequestsRequest(final String accessCode,
			final Type type) {
		this(Constants.REST_SERVER, accessCode, type);
	}

	/**
	 * The typed element is parsed by Gson from client.getResponse, and the second element is the
	 * raw string from another call to it. Malformed JSON throws a JsonSyntaxException.
	 */
	@Override
	public Pair<RankingResponse, String> getResponse() {
		return new Pair<RankingResponse, String>(gson.fromJson(client.getResponse(), RankingResponse.class),
				client.getResponse());
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

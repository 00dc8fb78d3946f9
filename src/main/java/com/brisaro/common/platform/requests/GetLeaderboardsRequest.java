/*
 * Builds a POST request for leaderboard entries and parses the JSON reply into a
 * LeaderboardResponse. The full constructor adds the paging and time-window parameters that pass
 * the sentinel check. It then adds the access code and the shared device and game identity values
 * from Constants. The shorter constructors delegate to it with the default server. getResponse
 * decodes the body held by the same RestClient that getClient exposes.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.LeaderboardResponse;
import com.google.gson.Gson;

/**
 * 
 * Retrieves leaderboard entries; offset, limit and weeksAgo are sent only when not -1.
 *
 */
public class GetLeaderboardsRequest extends AbstractRequest<LeaderboardResponse>{
	
	private final RestClient client;
	private final Gson gson;
	
	/**
	 * Only -1 is filtered out, so other negative values pass through: offset -2 is sent as "-2".
	 */
	public GetLeaderboardsRequest(final String accessCode, final int offset, final int limit, final int weeksAgo) {
		this(Constants.REST_SERVER, accessCode, offset, limit, weeksAgo);
	}

	public GetLeaderboardsRequest(final RestServer server, final String accessCode, final int offset,
			final int limit, final int weeksAgo) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);
		
		final String url = "http://"+server.getUrl()+"/"+RestResource.LEADERBOARD.getResource() + "/get";

		final RestClient client = new RestClient(url);
		
		// The test is exact equality, so 0 is not treated as absent and is sent as "0".
		if ( offset != -1){
			client.AddParam(Parameter.OFFSET.toString(), String.valueOf(offset));
		}
		
		if ( limit != -1){
			client.AddParam(Parameter.LIMIT.toString(), String.valueOf(limit));
		}
		
		if ( weeksAgo != -1){
			client.AddParam(Parameter.WEEKSAGO.toString(), String.valueOf(weeksAgo));
		}
		
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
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

	public GetLeaderboardsRequest(final String accessCode){
		// Traced through the full constructor, offset -1 and limit -1 are dropped while weeksAgo 0
		// is sent as "0". This form therefore always asks for weeksAgo=0 with no offset or limit.
		this(Constants.REST_SERVER, accessCode, -1, -1, 0);
	}
	

	@Override
	public LeaderboardResponse getResponse() {
		// Gson turns a null body into a null result.
		return this.gson.fromJson(this.client.getResponse(), LeaderboardResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

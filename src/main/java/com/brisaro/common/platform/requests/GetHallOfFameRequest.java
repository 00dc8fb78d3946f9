/*
 * Builds a POST request for the hall-of-fame ranking under the $_RANKING resource, paged by an
 * index and a batch size, using the delayed timeout rather than the normal one. getResponse
 * returns a Pair of the Gson-parsed RankingResponse and the raw response text. The one-argument
 * constructor asks for index 0 with a batch of 500.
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

public class GetHallOfFameRequest extends
		AbstractRequest<Pair<RankingResponse, String>> {

	private final RestClient client;
	private final Gson gson;

	public GetHallOfFameRequest(RestServer restServer, String accessCode,
			int index, int batch) {
		// DEFAULT_DELAYED_TIME_OUT is passed here where the sibling requests pass
		// DEFAULT_NORMAL_TIME_OUT.
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.$_RANKING.getResource() + "/hall_of_fame";
		RestClient c = new RestClient(URL);

		// Index and batch are always sent as given, with no sentinel that leaves them out and no
		// range check.
		c.AddParam(Parameter.INDEX.toString(), String.valueOf(index));
		c.AddParam(Parameter.BATCH.toString(), String.valueOf(batch));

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

	public GetHallOfFameRequest(String accessCode, int index, int batch) {
		this(Constants.REST_SERVER, accessCode, index, batch);
	}

	public GetHallOfFameRequest(String accessCode) {
		// Defaults to index 0 and a batch of 500.
		this(Constants.REST_SERVER, accessCode, 0, 500);
	}

	@Override
	public Pair<RankingResponse, String> getResponse() {
		// The same response text fills both elements: first parsed into RankingResponse, then kept
		// raw for callers that need the original JSON.
		return new Pair<RankingResponse, String>(gson.fromJson(
				client.getResponse(), RankingResponse.class),
				client.getResponse());
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

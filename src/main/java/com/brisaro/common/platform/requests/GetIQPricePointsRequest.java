/*
 * Builds a POST request for the IQ price-point list for one VirtualGoodType, sending the access
 * code, the UDID, a numeric virtual-good code and the shared platform, game and API version
 * parameters. getResponse parses the client's response text with Gson into an
 * IQPricePointsResponse, and the short constructor only fills in the default server.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.IQPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetIQPricePointsRequest
		extends
			AbstractRequest<IQPricePointsResponse> {

	private final RestClient client;
	private final Gson gson;

	public GetIQPricePointsRequest(RestServer restServer, String accessCode,
			VirtualGoodType virtualGoodType) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.IQ.getResource() + "/price_points_list";
		RestClient c = new RestClient(URL);

		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

		// Only CHIPS sends 0; every other value, including DIAMONDS, BOTH and null, sends 1, which
		// is the reverse of the Google Checkout list request, where an unmatched value falls back
		// to 0.
		int vgt = 0;

		if (virtualGoodType == VirtualGoodType.CHIPS) {
			vgt = 0;
		} else {
			vgt = 1;
		}

		c.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf(vgt));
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

	public GetIQPricePointsRequest(String accessCode,
			VirtualGoodType virtualGoodType) {
		this(Constants.REST_SERVER, accessCode, virtualGoodType);
	}

	@Override
	public IQPricePointsResponse getResponse() {
		// The text is parsed on every call, so repeated calls return separate response objects.
		return gson.fromJson(client.getResponse(), IQPricePointsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

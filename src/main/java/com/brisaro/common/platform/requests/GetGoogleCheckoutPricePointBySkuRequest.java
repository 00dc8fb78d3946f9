/*
 * Builds a POST request to the Google Checkout bySku path asking for price-point data for one SKU,
 * sending the SKU and access code with the shared platform, game and API version parameters.
 * Unlike the price-point list request, no UDID parameter is added. getResponse parses the client's
 * response text with Gson into a GoogleCheckoutPricePointsResponse, and the short constructor only
 * fills in the default server.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GoogleCheckoutPricePointsResponse;
import com.google.gson.Gson;

public class GetGoogleCheckoutPricePointBySkuRequest extends
		AbstractRequest<GoogleCheckoutPricePointsResponse> {

	private final RestClient client;
	private final Gson gson;

	public GetGoogleCheckoutPricePointBySkuRequest(RestServer restServer,
			String accessCode, String sku) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.GOOGLE_CHECKOUT.getResource() + "/bySku";
		RestClient c = new RestClient(URL);

		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The SKU travels as a parameter rather than in the path, so the URL is the same for every
		// SKU.
		c.AddParam(Parameter.SKU.toString(), sku);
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

	public GetGoogleCheckoutPricePointBySkuRequest(String accessCode, String sku) {
		this(Constants.REST_SERVER, accessCode, sku);
	}

	@Override
	public GoogleCheckoutPricePointsResponse getResponse() {
		// The text is parsed on every call, so repeated calls return separate response objects.
		return gson.fromJson(client.getResponse(),
				GoogleCheckoutPricePointsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

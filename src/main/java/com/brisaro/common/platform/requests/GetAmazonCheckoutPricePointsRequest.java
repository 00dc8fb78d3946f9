/*
 * Builds a POST request for the Amazon checkout price points list and turns its JSON reply into an
 * AmazonCheckoutPricePointsResponse. The constructor puts the URL together from the server address
 * and adds parameters to a single RestClient: the access code, two integer codes derived from the
 * virtual good types, and the shared device, game and API identifiers. getClient hands that client
 * out, and getResponse decodes whatever response string the client holds at the time it is called.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.AmazonCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetAmazonCheckoutPricePointsRequest extends
		AbstractRequest<AmazonCheckoutPricePointsResponse> {

	private final RestClient client;
	private final Gson gson;

	public GetAmazonCheckoutPricePointsRequest(final RestServer server, final String accessCode,
			final VirtualGoodType vgType, final VirtualGoodType vgTypeIndex) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		String url = "http://"
				+ server.getUrl()
				+ "/"
				+ RestResource.AMAZON_CHECKOUT.getResource()
				+ "/price_points_list";
		final RestClient client = new RestClient(url);
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

		// Maps vgType to its wire code: CHIPS gives 0, DIAMONDS gives 1 and BOTH gives 2. Any
		// other value, including null, falls back to 0, so DIAMONDS is sent as "1" and null is
		// sent as "0".
		int virtualGoodType;
		if (vgType == VirtualGoodType.CHIPS) {
			virtualGoodType = 0;
		} else if (vgType == VirtualGoodType.DIAMONDS) {
			virtualGoodType = 1;
		} else if (vgType == VirtualGoodType.BOTH) {
			virtualGoodType = 2;
		} else {
			virtualGoodType = 0;
		}

		// Only CHIPS (0) and DIAMONDS (1) are recognised for the index type. BOTH and null both
		// fall through to 0, so passing BOTH here sends the same code as CHIPS.
		int virtualGoodIndexType;
		if (vgTypeIndex == VirtualGoodType.CHIPS) {
			virtualGoodIndexType = 0;
		} else if (vgTypeIndex == VirtualGoodType.DIAMONDS) {
			virtualGoodIndexType = 1;
		} else {
			virtualGoodIndexType = 0;
		}

		client.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(),
				String.valueOf(virtualGoodType));
		client.AddParam(Parameter.VIRTUAL_GOOD_TYPE_INDEX.toString(),
				String.valueOf(virtualGoodIndexType));

		client.AddParam(Parameter.UDID.toString(), Constants.UDID);
		client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
		
		// The field is assigned only after every parameter has been added, so getClient always
		// returns a fully configured client.
		this.client = client;
		this.gson = new Gson();
	}
	
	/**
	 * Convenience constructor that targets Constants.REST_SERVER; otherwise it behaves the same as
	 * the full constructor.
	 */
	public GetAmazonCheckoutPricePointsRequest(final String accessCode,
			final VirtualGoodType vgType, final VirtualGoodType vgTypeIndex) {
		this(Constants.REST_SERVER, accessCode, vgType, vgTypeIndex);
	}
	

	/**
	 * Gson throws a JsonSyntaxException if the stored string is not valid JSON for the response
	 * type.
	 */
	@Override
	public AmazonCheckoutPricePointsResponse getResponse() {
		return gson.fromJson(client.getResponse(), AmazonCheckoutPricePointsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return this.client;
	}

}

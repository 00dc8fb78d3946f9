/*
 * Builds a POST request for the Google Checkout price-point list, turning two VirtualGoodType
 * choices into numeric codes and sending them with the access code, UDID and the shared platform,
 * game and API version parameters. getResponse parses the client's response text with Gson into a
 * GoogleCheckoutPricePointsResponse. The short constructor only fills in the default server.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GoogleCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetGoogleCheckoutPricePointsRequest extends
		AbstractRequest<GoogleCheckoutPricePointsResponse> {

	private final RestClient client;
	private final Gson gson;

	public GetGoogleCheckoutPricePointsRequest(RestServer restServer,
			String accessCode, VirtualGoodType vg1, VirtualGoodType vg2) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.GOOGLE_CHECKOUT.getResource()
				+ "/price_points_list";
		RestClient c = new RestClient(URL);

		c.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

		// vg1 maps CHIPS to 0, DIAMONDS to 1 and BOTH to 2; because the checks use ==, a null or
		// unmatched value raises no exception and leaves 0, the same code as CHIPS.
		int vgt = 0;
		int vgti = 0;

		if (vg1 == VirtualGoodType.CHIPS) {
			vgt = 0;
		} else if (vg1 == VirtualGoodType.DIAMONDS) {
			vgt = 1;
		} else if (vg1 == VirtualGoodType.BOTH) {
			vgt = 2;
		}

		// vg2 has no branch for BOTH, so BOTH and null both send index 0; for example vg1 = BOTH
		// with vg2 = BOTH sends type 2 and index 0.
		if (vg2 == VirtualGoodType.CHIPS) {
			vgti = 0;
		} else if (vg2 == VirtualGoodType.DIAMONDS) {
			vgti = 1;
		}

		// Both codes are always sent, as decimal strings.
		c.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf(vgt));
		c.AddParam(Parameter.VIRTUAL_GOOD_TYPE_INDEX.toString(),
				String.valueOf(vgti));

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

	public GetGoogleCheckoutPricePointsRequest(String accessCode,
			VirtualGoodType vg1, VirtualGoodType vg2) {
		this(Constants.REST_SERVER, accessCode, vg1, vg2);
	}

	@Override
	public GoogleCheckoutPricePointsResponse getResponse() {
		return gson.fromJson(client.getResponse(),
				GoogleCheckoutPricePointsResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

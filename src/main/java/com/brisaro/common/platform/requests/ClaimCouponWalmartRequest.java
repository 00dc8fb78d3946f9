/*
 * Builds a POST to a separate claim path under the coupon resource that takes no coupon code from
 * the caller. It sends the access code, a fixed coupon name and the common device, game and API
 * fields. getClient exposes the configured RestClient, and getResponse parses its response text
 * with Gson into a CouponResponse, the same type the code-based claim returns.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.CouponResponse;
import com.google.gson.Gson;

public class ClaimCouponWalmartRequest extends AbstractRequest<CouponResponse> {

	private final RestClient client;
	private final Gson gson;

	public ClaimCouponWalmartRequest(RestServer server, String accessCode) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
		String url = "http://" + server.getUrl() + "/" + RestResource.COUPON.getResource() + "/claim_walmart";
		RestClient client = new RestClient(url);

		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The coupon name is the constant "Coupon", so every instance sends the same value.
		client.AddParam(Parameter.COUPON_NAME.toString(), "Coupon");		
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

	/**
	 * Same request against the default Constants.REST_SERVER.
	 */
	public ClaimCouponWalmartRequest(String accessCode) {
		this(Constants.REST_SERVER, accessCode);
	}

	@Override
	public CouponResponse getResponse() {
		return gson.fromJson(client.getResponse(), CouponResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}

}

/*
 * Asks the server's PLAYPHONE_CHECKOUT resource, at "/verify", to check one transaction for a
 * product and a user. The constructor puts the product id, transaction id and user id into form
 * parameters, adds fixed platform and game values, and stores the ready RestClient. getResponse
 * reads the reply through that client and parses it into a GeneralPlayphoneCheckoutResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralPlayphoneCheckoutResponse;
import com.google.gson.Gson;

public class SendPlayphoneTransactionRequest extends AbstractRequest<GeneralPlayphoneCheckoutResponse> {
	private final RestClient client;
	private final Gson gson;

	public SendPlayphoneTransactionRequest(RestServer restServer, String productId, String transactionId, long generalUid) {

		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		String uri = "http://" + restServer.getUrl() + "/" + RestResource.PLAYPHONE_CHECKOUT.getResource() + "/verify";

		RestClient rc = new RestClient(uri);
		
		rc.AddParam(Parameter.PRODUCT_ID.toString(), productId);
		rc.AddParam(Parameter.TRANSACTION_ID.toString(), transactionId);
		// generalUid goes out as its decimal text, e.g. 7 becomes "7".
		rc.AddParam(Parameter.GENERAL_UID.toString(), String.valueOf(generalUid));
		
		// Only platform and game values follow; this request adds no UDID and no access code.
		rc.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		rc.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		rc.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		rc.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
		rc.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
		rc.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		rc.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
		rc.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

		this.client = rc;
		this.gson = new Gson();
	}

	/**
	 * Same request against the default server in Constants.REST_SERVER.
	 */
	public SendPlayphoneTransactionRequest(String productId, String transactionId, long generalUid) {
		this(Constants.REST_SERVER, productId, transactionId, generalUid);
	}

	@Override
	public GeneralPlayphoneCheckoutResponse getResponse() {
		final String response = client.getResponse();
		return gson.fromJson(response, GeneralPlayphoneCheckoutResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

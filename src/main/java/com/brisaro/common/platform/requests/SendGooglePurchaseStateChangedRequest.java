/*
 * Reports a purchase state change to the server's GOOGLE_CHECKOUT resource at
 * "/purchase_state_changed". The constructor copies each PurchaseInfo field into a form parameter,
 * turning the purchase state into an enum name, adds fixed platform and game values, and stores
 * the ready RestClient. getResponse reads the reply through that client and parses it into a
 * GeneralGoogleCheckoutResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralGoogleCheckoutResponse;
import com.google.gson.Gson;

import unnamed.PurchaseInfo;

public class SendGooglePurchaseStateChangedRequest extends AbstractRequest<GeneralGoogleCheckoutResponse> {
	private final RestClient client;
	private final Gson gson;

	public SendGooglePurchaseStateChangedRequest(RestServer restServer, PurchaseInfo purchaseInfo) {

		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		String uri = "http://" + restServer.getUrl() + "/" + RestResource.GOOGLE_CHECKOUT.getResource() + "/purchase_state_changed";

		RestClient rc = new RestClient(uri);
		
		// The state is sent as the enum constant's name, such as "PURCHASED", not as the raw
		// value, because String.valueOf uses the enum's toString.
		rc.AddParam(Parameter.PURCHASESTATE.toString(), String.valueOf(PurchaseState.valueOf(purchaseInfo.getPurchaseState())));
		rc.AddParam(Parameter.PRODUCTID.toString(), purchaseInfo.getProductId());
		rc.AddParam(Parameter.ORDER_ID.toString(), purchaseInfo.getOrderId());
		// The purchase time goes out as its decimal text.
		rc.AddParam(Parameter.PURCHASE_TIME.toString(), String.valueOf(purchaseInfo.getPurchaseTime()));
		rc.AddParam(Parameter.DEVELOPER_PAYLOAD.toString(), purchaseInfo.getDeveloperPayload());
		rc.AddParam(Parameter.SIGNED_DATA.toString(), purchaseInfo.getSignedData());
		rc.AddParam(Parameter.SIGNATURE.toString(), purchaseInfo.getSignature());
		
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
	public SendGooglePurchaseStateChangedRequest(PurchaseInfo purchaseInfo) {
		this(Constants.REST_SERVER, purchaseInfo);
	}

	@Override
	public GeneralGoogleCheckoutResponse getResponse() {
		final String response = client.getResponse();
		return gson.fromJson(response, GeneralGoogleCheckoutResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}

	/**
	 * Declaration order is part of the contract: the int lookup indexes values(), so 0 maps to
	 * PURCHASED, 1 to CANCELED and 2 to REFUNDED. Reordering or inserting constants changes the
	 * mapping.
	 */
	public enum PurchaseState {

		PURCHASED, CANCELED, REFUNDED;

		// out-of-range values map to CANCELED
		public static PurchaseState valueOf(int ordinal) {
			// Overloads the generated valueOf(String); an int argument picks this lookup, e.g. 3
			// or -1 gives CANCELED.
			PurchaseState[] values = PurchaseState.values();

			return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
		}
	}
}

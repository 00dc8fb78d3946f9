/*
 * Looks up Amazon checkout price points for one SKU by posting an access code and the SKU to the
 * AMAZON_CHECKOUT resource's bySku endpoint. The reply is decoded as an
 * AmazonCheckoutPricePointsResponse. The constructor builds the one RestClient that getClient
 * returns, and getResponse runs that client's response through Gson.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.AmazonCheckoutPricePointsResponse;
import com.google.gson.Gson;

public class GetAmazonCheckoutPricePointBySkuRequest extends AbstractRequest<AmazonCheckoutPricePointsResponse> {

    private final RestClient client;
    private final Gson gson;

    public GetAmazonCheckoutPricePointBySkuRequest(RestServer server, String accessCode, String sku) {
        // Uses the normal timeout.
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        // Only the fixed suffix /bySku is appended. The SKU goes as a parameter, not into the
        // path.
        final String url = "http://" + server.getUrl() + "/" + RestResource.AMAZON_CHECKOUT.getResource() + "/bySku";
        final RestClient client = new RestClient(url);
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // The SKU is passed through unchanged, and this class does no checks on it.
        client.AddParam(Parameter.SKU.toString(), sku);
        // UDID is not among the parameters here, though the other POST requests in this package
        // send it.
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
        this.client = client;
        gson = new Gson();
    }

    /**
     * Same request aimed at Constants.REST_SERVER.
     */
    public GetAmazonCheckoutPricePointBySkuRequest(String accessCode, String sku) {
        this(Constants.REST_SERVER, accessCode, sku);
    }

    @Override
    public AmazonCheckoutPricePointsResponse getResponse() {
        // The response class name is plural, so a single SKU lookup is decoded into the
        // price-points response type.
        return gson.fromJson(client.getResponse(), AmazonCheckoutPricePointsResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

/*
 * Builds a POST request that lists checkout price points for a virtual good and parses the JSON
 * reply into a PlayphoneCheckoutPricePointsResponse. The constructor maps the requested
 * VirtualGoodType to a numeric code. It adds that code, the access code and the shared device and
 * game identity values to a RestClient and stores the client. getResponse decodes that client's
 * body with Gson, and getClient returns the same client.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.PlayphoneCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.google.gson.Gson;

public class GetPlayphoneCheckoutPricePointsRequest extends AbstractRequest<PlayphoneCheckoutPricePointsResponse> {

	private final RestClient client;
	private final Gson gson;
	/**
	 * Sends the request to Constants.REST_SERVER.
	 */
	public GetPlayphoneCheckoutPricePointsRequest(final String accessCode, final VirtualGoodType type, final VirtualGoodType targetVirtualGoodType) {
		this(Constants.REST_SERVER, accessCode, type, targetVirtualGoodType);
	}

	public GetPlayphoneCheckoutPricePointsRequest(final RestServer server, final String accessCode,
			final VirtualGoodType type, final VirtualGoodType targetVirtualGoodType) {
		
		
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String url = "http://"+server.getUrl()+"/"+RestResource.PLAYPHONE_CHECKOUT.getResource() + "/price_points_list";
		
		final RestClient client = new RestClient(url);
		
		// Starts at 0, so any type not matched below, including null, is sent as "0", the same
		// code as CHIPS.
		int virtualGoodType = 0;
		
		// The mapping is CHIPS to 0, DIAMONDS to 1 and BOTH to 2, so BOTH goes out as "2". Unlike
		// the other price points request, this one gives BOTH a code of its own.
		if(type == VirtualGoodType.CHIPS){
			virtualGoodType = 0;
			}
		else
			if ( type == VirtualGoodType.DIAMONDS ){
				virtualGoodType = 1;
			}
			else
				if ( type == VirtualGoodType.BOTH ){
					virtualGoodType = 2;
			}
		
		if(targetVirtualGoodType == VirtualGoodType.CHIPS){
			}
			else
				if ( targetVirtualGoodType == VirtualGoodType.DIAMONDS ){
					}
				
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		// The code is sent as text through String.valueOf, so 1 becomes "1".
		client.AddParam(Parameter.VIRTUAL_GOOD_TYPE.toString(), String.valueOf(virtualGoodType));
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

	@Override
	public PlayphoneCheckoutPricePointsResponse getResponse() {
		// A null body from the client yields a null response.
		return this.gson.fromJson(this.client.getResponse(), PlayphoneCheckoutPricePointsResponse.class);
		}

	@Override
	public RestClient getClient() {
		return this.client;
		}
	}

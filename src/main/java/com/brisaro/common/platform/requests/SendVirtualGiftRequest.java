/*
 * Sends one live virtual gift, whose giftId is in the path, to one or more users at a table. The
 * constructor chooses between a single-recipient parameter and a comma-separated multi-recipient
 * parameter based on how many uids are passed. It encodes the game mode as 0 or 1, adds the access
 * code and fixed device and game values, and stores the ready RestClient. getResponse parses the
 * reply into a GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class SendVirtualGiftRequest extends AbstractRequest<GeneralResponse> {

	/**
	 * Sent as 0 for NORMAL and 1 otherwise.
	 */
	public static enum GameMode {
		NORMAL, TOURNAMENT
	}
	
	private final RestClient client;
	private final Gson gson;

	public SendVirtualGiftRequest(RestServer restServer, String accessCode, GameMode gameMode, int giftId, long tableId, long... uids) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		String uri = "http://" + restServer.getUrl() + "/" + RestResource.$_VIRTUAL_GIFTS.getResource() + "/send_live/" + String.valueOf(giftId);

		RestClient rc = new RestClient(uri);

		rc.AddParam(Parameter.TABLE_ID.toString(), String.valueOf(tableId));
		
		// At least one uid must be passed. With none, uids[0] below throws
		// ArrayIndexOutOfBoundsException.
		if(uids.length > 1){
			// positive uids only, joined with commas
			String uidsList = "";
			for(long uid : uids){
				// Only positive uids are kept, e.g. {5, 0, 7} builds "5,7,".
				if(uid > 0){
					uidsList += uid + ",";
				}
			}
			// Drops the trailing comma, e.g. "5,7," becomes "5,7". If no uid was positive, an
			// empty value is sent.
			rc.AddParam(Parameter.TO_GENERAL_UIDS.toString(), uidsList.isEmpty() ? uidsList : uidsList.substring(0, uidsList.length() - 1));
		}
		else{
			// A single uid is sent as-is, without the positivity filter.
			rc.AddParam(Parameter.TO_GENERAL_UID.toString(), String.valueOf(uids[0]));
		}

		// Any value other than NORMAL, including null, becomes 1, because == compares without
		// dereferencing.
		rc.AddParam(Parameter.GAME_MODE.toString(), String.valueOf(gameMode == GameMode.NORMAL ? 0 : 1));
		
		rc.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

		rc.AddParam(Parameter.UDID.toString(), Constants.UDID);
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

	public SendVirtualGiftRequest(String accessCode, GameMode gameMode, int giftId, long tableId, long... uids) {
		this(Constants.REST_SERVER, accessCode, gameMode, giftId, tableId, uids);
	}

	@Override
	public GeneralResponse getResponse() {
		final String response = client.getResponse();
		return gson.fromJson(response, GeneralResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

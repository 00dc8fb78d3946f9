/*
 * Sends gifts to a set of friends in one POST call, with isTango choosing both the SOCIAL_GIFT
 * endpoint and the parameter name for the uids. The constructor joins the uids into one
 * comma-separated value, adds a no-reward flag only when asked, appends credentials and fixed
 * device and game values, and stores the finished RestClient. getResponse reads the reply through
 * that client and parses a GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

public class SendGiftsToFriendsGeneric extends AbstractRequest<GeneralResponse>{
	
	private final RestClient client;
	private final Gson gson;
	
	public SendGiftsToFriendsGeneric(RestServer restServer, Set<String> friendsUids,boolean isTango, String accessCode,String accessToken,boolean sendWithoutReward) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);
		
		String uri = "http://" + restServer.getUrl() + "/" + RestResource.SOCIAL_GIFT.getResource() + 
				((isTango ? "/send_tango" : "/send_playable_friends") );
		
		RestClient rc = new RestClient(uri);
		Iterator<String> iterator = friendsUids.iterator();
		String concateString = "";  
		// comma-separated list of uids
		while (iterator.hasNext()) {
			String uid = iterator.next();
			// A comma is added only when another uid follows, so {"a","b","c"} yields "a,b,c" and
			// an empty set yields "". The order is whatever the Set's iterator gives.
			concateString += iterator.hasNext() ? uid + "," : uid;
		}
		// When sendWithoutReward is false, NO_REWARD is left out entirely rather than sent as "0".
		if(sendWithoutReward){
			rc.AddParam(Parameter.NO_REWARD.toString(), "1");
		}
		
		// T_UIDS goes with "/send_tango" and G_UIDS with "/send_playable_friends".
		rc.AddParam(isTango? Parameter.T_UIDS.toString():Parameter.G_UIDS.toString(),concateString);
		
		rc.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		rc.AddParam(Parameter.ACCESS_TOKEN.toString(), accessToken);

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
	
	/**
	 * Takes sendWithoutReward before accessToken, the reverse of the full constructor, and swaps
	 * them back when delegating.
	 */
	public SendGiftsToFriendsGeneric(Set<String> friendsUids,boolean isTango,  String accessCode, boolean sendWithoutReward, String accessToken) {
		this(Constants.REST_SERVER, friendsUids,isTango, accessCode, accessToken,sendWithoutReward);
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

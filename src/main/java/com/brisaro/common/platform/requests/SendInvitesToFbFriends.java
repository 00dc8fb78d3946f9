/*
 * Tells the server's SOCIAL_GIFT resource, at "/fb_invitations_completed", that the invitations
 * under one fbRequestId were completed for a set of friends. The constructor adds the access code
 * and request id, joins the friend uids into one comma-separated F_UIDS value, appends fixed
 * device and game values, and stores the built RestClient. getResponse reads the reply and parses
 * it into a GeneralResponse.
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

public class SendInvitesToFbFriends extends AbstractRequest<GeneralResponse>{

	private final RestClient client;
	private final Gson gson;
	
	public SendInvitesToFbFriends(RestServer restServer, Set<String> friendsUids, String accessCode,String fbRequestId) {
		// Uses the delayed timeout from Constants rather than the normal one.
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);	
		String uri = "http://" + restServer.getUrl() + "/" + RestResource.SOCIAL_GIFT.getResource() + "/fb_invitations_completed";
		RestClient rc = new RestClient(uri);
		
		rc.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		rc.AddParam(Parameter.FB_REQUEST_ID.toString(), fbRequestId);
		
		
		// friendsUids must not be null, because iterator() is called on it directly.
		Iterator<String> iterator = friendsUids.iterator();
		String concateString = "";  
		// comma-separated list of uids
		while (iterator.hasNext()) {
			String uid = iterator.next();
			// A comma follows a uid only when another comes after it, so {"x","y"} gives "x,y". An
			// empty set gives "", which is still sent.
			concateString += iterator.hasNext() ? uid + "," : uid;
		}
		rc.AddParam(Parameter.F_UIDS.toString(),concateString);
		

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
	 * Same request against the default server in Constants.REST_SERVER.
	 */
	public SendInvitesToFbFriends(Set<String> friendsUids, String accessCode,String fbRequestId) {
		this(Constants.REST_SERVER, friendsUids, accessCode, fbRequestId);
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

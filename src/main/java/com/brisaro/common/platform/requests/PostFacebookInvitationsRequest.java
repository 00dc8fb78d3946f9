/*
 * Builds a POST request that sends a set of Facebook user ids to the invite endpoint and parses
 * the reply into a GeneralResponse. The caller's Facebook access token and access code go along
 * with the ids. The ids are joined into one comma-separated parameter. The request uses the
 * delayed timeout instead of the normal one.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

public class PostFacebookInvitationsRequest extends AbstractRequest<GeneralResponse> {
	private final RestClient client;
	private final Gson gson;
	
	public PostFacebookInvitationsRequest(RestServer server, String accessCode, String accessToken, Set<String> fUids) {
		super(RequestMethod.POST, DEFAULT_DELAYED_TIME_OUT);
		
		// FACEBO0OK is the RestResource constant's name as declared, and its resource string forms
		// the path segment before /invite.
		String path = "http://"+server.getUrl()+"/"+RestResource.FACEBO0OK.getResource()+"/invite";
		
		RestClient client = new RestClient(path);
		
		// Comma-separated list of the invited Facebook user ids
		String uid = "";
        // A comma is added only when another id follows, so {a, b, c} becomes "a,b,c", a single id
        // has no comma, and an empty set leaves uid empty. The order follows the set's iterator,
        // and a null set throws a NullPointerException.
        for (Iterator<String> i = fUids.iterator(); i.hasNext(); ) {
            String item = i.next();
            uid += item + (i.hasNext() ? "," : ""); 
        }
        
        client.AddParam(Parameter.F_UIDS.toString(), uid);
		
		client.AddParam(Parameter.ACCESS_TOKEN.toString(), accessToken);
		client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
		client.AddParam(Parameter.UDID.toString(), UDID);
		client.AddParam(Parameter.PLATFORM.toString(), PLATFORM.getId());
		client.AddParam(Parameter.GAME_ID.toString(), GAME_ID.getId());
		client.AddParam(Parameter.GAME_SUB_ID.toString(), GAME_SUB_ID.getId());
		client.AddParam(Parameter.GAME_VERSION_NAME.toString(), GAME_VERSION_NAME);
		client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), GAME_VERSION_NUMBER);
		client.AddParam(Parameter.GAME_PACKAGE.toString(), GAME_PACKAGE);
		client.AddParam(Parameter.API_VERSION_NAME.toString(), API_VERSION_NAME);
		client.AddParam(Parameter.API_VERSION_NUMBER.toString(), API_VERSION_NUMBER);
		
		this.client = client;
		this.gson =  new Gson();
	}
	
	public PostFacebookInvitationsRequest(String accessCode, String accessToken, Set<String> fUids) {
		this(Constants.REST_SERVER, accessCode, accessToken, fUids);
	}
	
	@Override
	public GeneralResponse getResponse() {
		return gson.fromJson(client.getResponse(), GeneralResponse.class);
	}
	
	@Override
	public RestClient getClient() {
		return client;
	}
}

/*
 * Builds a POST request that sets, clears or checks a mute on another user, and parses the reply
 * into a GeneralResponse. The BLOCKTYPE value, placed in the URL path, chooses which of the three
 * it does. The target user's guid goes in as a parameter. The access code is read from the
 * application's stored main response instead of being passed in.
 */
package com.brisaro.common.platform.requests;

import static com.brisaro.common.platform.Constants.*;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestClient.RequestMethod;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class MuteUserRequest extends AbstractRequest<GeneralResponse> {
	private final RestClient client;
	private final Gson gson;
	
	/**
	 * Each constant carries the lowercase word that toString returns and that the constructor
	 * appends to /blockUser/.
	 */
	public static enum BLOCKTYPE {
		SET("set"),
		UNSET("unset"),
		CHECK("check");
			
		private final String blocktype;
		
		private BLOCKTYPE(String id) {
			this.blocktype = id;
		}
		@Override
		public String toString() {
			return blocktype;
		}		
	}
	
	public MuteUserRequest(RestServer server,long guid, BLOCKTYPE status ) {
		super(RequestMethod.POST, DEFAULT_NORMAL_TIME_OUT);
		// CHECK, for example, gives a path ending in /blockUser/check.
		String path = "http://"+server.getUrl()+"/blockUser/"+status.toString();

		RestClient client = new RestClient(path);
		
		// The guid is sent as its decimal text, so 12345 becomes "12345".
		client.AddParam(Parameter.TO_GUID.toString(), String.valueOf(guid));
		
		// Needs the mainResponse of CommonApplication to be set before construction; if it is
		// null, this line throws a NullPointerException.
		client.AddParam(Parameter.ACCESS_CODE.toString(), CommonApplication.getInstance().mainResponse.access_code);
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
	
	public MuteUserRequest(long guid, BLOCKTYPE status) {
		this(Constants.REST_SERVER,guid,status);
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

/*
 * Sends a private message to one recipient through the GENERAL resource, either inside an existing
 * thread or, with no thread id, without one. The recipient goes into the URI path, while the
 * optional thread id, message, access code and fixed device and game values are added as
 * parameters. getResponse parses the reply into a PrivateMessageThreadResponse. The two short
 * constructors differ only in whether a thread id is passed.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.google.gson.Gson;

public class SendPrivateMessageRequest extends AbstractRequest<PrivateMessageThreadResponse> {

	private final RestClient client;
	private final Gson gson;

	public SendPrivateMessageRequest(RestServer restServer, long recipientId, Long threadId,String message, String accessCode) {
		super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

		// recipientId is appended to the path, e.g. 42 gives ".../send_message/42".
		String uri = "http://" + restServer.getUrl() + "/" + RestResource.GENERAL.getResource() + "/send_message/" + String.valueOf(recipientId);

		RestClient rc = new RestClient(uri);

		// A null threadId leaves THREAD_ID out of the request entirely, which is what the
		// thread-less constructor relies on.
		if (threadId != null)
			rc.AddParam(Parameter.THREAD_ID.toString(), String.valueOf(threadId));

		rc.AddParam(Parameter.MESSAGE.toString(), message);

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

	public SendPrivateMessageRequest(long recipientId, long threadId, String message, String accessCode) {
		// A primitive threadId is boxed, so it is never null and THREAD_ID is always sent.
		this(Constants.REST_SERVER, recipientId, Long.valueOf(threadId), message, accessCode);
	}

	public SendPrivateMessageRequest(long recipientId, String message, String accessCode) {
		// Passes null for the thread id, so no THREAD_ID parameter is added.
		this(Constants.REST_SERVER, recipientId, null, message, accessCode);
	}

	@Override
	public PrivateMessageThreadResponse getResponse() {
		final String response = client.getResponse();
		return gson.fromJson(response, PrivateMessageThreadResponse.class);
	}

	@Override
	public RestClient getClient() {
		return client;
	}
}

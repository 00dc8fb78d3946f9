/*
 * Fetches one private-message thread by posting to the GENERAL resource's inbox_thread path. The
 * thread id goes into the URL, and paging offset and limit are optional parameters. The
 * constructor builds the single RestClient that getClient returns. getResponse decodes the
 * client's response into a PrivateMessageThreadResponse with Gson.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.google.gson.Gson;

public class GetAThreadRequest extends AbstractRequest<PrivateMessageThreadResponse> {

    private final RestClient client;
    private final Gson gson;

    public GetAThreadRequest(RestServer server, long threadId, String accessCode, int offset, int limit) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        // The thread id is part of the path, not a parameter. For example, threadId 42 ends the
        // URL with /inbox_thread/42.
        final String url = "http://" + server.getUrl() + "/" + RestResource.GENERAL.getResource() + "/inbox_thread/" + String.valueOf(threadId);
        final RestClient client = new RestClient(url);
        // The access code is added first, before the optional paging values and the fixed
        // identifiers.
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

        // -1 leaves the parameter out
        if (offset != -1)
            client.AddParam(Parameter.OFFSET.toString(), String.valueOf(offset));

        // Same rule for limit. For example, offset 20 and limit 10 send OFFSET=20 and LIMIT=10,
        // while offset -1 and limit 10 send only LIMIT=10. Any other negative value is sent as it
        // is.
        if (limit != -1)
            client.AddParam(Parameter.LIMIT.toString(), String.valueOf(limit));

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
        gson = new Gson();
    }

    /**
     * Same request aimed at Constants.REST_SERVER. Pass -1 for offset or limit to leave it out.
     */
    public GetAThreadRequest(long threadId, String accessCode, int offset, int limit) {
        this(Constants.REST_SERVER, threadId, accessCode, offset, limit);
    }

    @Override
    public PrivateMessageThreadResponse getResponse() {
        // Decodes the whole thread reply into a PrivateMessageThreadResponse.
        return gson.fromJson(client.getResponse(), PrivateMessageThreadResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

/*
 * Builds the POST request that reports a chat message, with a reason and the table and tournament
 * it came from, and parses the reply into a GeneralResponse. Unlike the friend requests, the URL
 * is fixed and every detail travels as a parameter next to the access code and the fixed
 * identifiers from Constants. The five-argument constructor targets Constants.REST_SERVER.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class ReportChatRequest extends AbstractRequest<GeneralResponse> {

    private final Gson gson;
    private final RestClient client;

    public ReportChatRequest(RestServer restServer, String accessCode, String chat, String reason, long tableId, long tournamentId) {

        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

        // The path is always ".../chat" under the report resource; nothing about the report is
        // placed in the URL.
        String address = "http://" + restServer.getUrl() + "/" + RestResource.REPORT.getResource() + "/chat";

        RestClient client = new RestClient(address);

        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // The chat text and reason are added as given, without null checks, unlike the optional
        // values in PublishOnFacebookRequest.
        client.AddParam(Parameter.CHAT.toString(), chat);
        client.AddParam(Parameter.REASON.toString(), reason);
        // Table and tournament ids are primitive longs, so both are always sent; a caller with no
        // tournament still sends a number, such as 0.
        client.AddParam(Parameter.TABLE_ID.toString(), String.valueOf(tableId));
        client.AddParam(Parameter.TOURNAMENT_ID.toString(), String.valueOf(tournamentId));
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

    /**
     * Convenience form for the default server with the same argument order, minus the server.
     */
    public ReportChatRequest(String accessCode, String chat, String reason, long tableId, long tournamentId) {
        this(Constants.REST_SERVER, accessCode, chat, reason, tableId, tournamentId);
    }

    @Override
    public GeneralResponse getResponse() {
        // Parses the client's reply text into GeneralResponse.
        return gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

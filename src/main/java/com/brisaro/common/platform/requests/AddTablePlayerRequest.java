/*
 * Reports that a player has taken a seat at a table. Unlike the other requests here, it takes the
 * platform, game ids, game version and package as arguments instead of reading them from
 * Constants. It sends no UDID or access code, and only the API version comes from Constants. The
 * table, seat and player ids form the URL path of a POST under the $_TABLE_PLAYER resource. call()
 * executes it, and getResponse() parses a 200 reply into a GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameId;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.PlatformId;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

/** Informs the server that a player has been seated at a table */
public class AddTablePlayerRequest extends AbstractRequest<GeneralResponse>
{
    /**
     * Built in the constructor and used by both call() and getResponse().
     */
    private final RestClient client;
    private final Gson gson;

    /**
     * platform, gameId and gameSubId must be non-null, because getId() is called on each of them
     * while the constructor runs.
     */
    public AddTablePlayerRequest(final RestServer server, final long tableId, final int seat, final long playerId,
            final PlatformId platform, final GameId gameId, final GameSubId gameSubId,
            final String gameVersionName, final String gameVersionNumber, final String gamePackage)
    {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        String url = "http://" + server.getUrl() + "/" + RestResource.$_TABLE_PLAYER.getResource()
                + "/add/"
                + String.valueOf(tableId) + "/" + String.valueOf(seat) + "/" + String.valueOf(playerId);
        RestClient client = new RestClient(url);
        // Game and platform details come from the arguments, so the request can describe a game
        // other than the one set in Constants.
        client.AddParam(Parameter.PLATFORM.toString(), platform.getId());
        client.AddParam(Parameter.GAME_ID.toString(), gameId.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), gameSubId.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), gameVersionName);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), gameVersionNumber);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), gamePackage);
        // Only the API version pair is read from Constants.
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
        this.client = client;
        gson = new Gson();
    }

    /** Sets the default REST server */
    public AddTablePlayerRequest(final long tableId, final int seat, final long playerId, final PlatformId platform,
            final GameId gameId, final GameSubId gameSubId, final String gameVersionName,
            final String gameVersionNumber, final String gamePackage)
    {
        // Passes every argument through unchanged, with Constants.REST_SERVER as the host.
        this(Constants.REST_SERVER, tableId, seat, playerId, platform, gameId, gameSubId, gameVersionName,
                gameVersionNumber, gamePackage);
    }

    @Override
    public GeneralResponse getResponse()
    {
        // Parsed only after a 200 status; a parse failure becomes RESPONSE_ERROR.
        return gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient()
    {
        return client;
    }
}

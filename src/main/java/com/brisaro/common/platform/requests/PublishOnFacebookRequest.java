/*
 * Builds the POST request that asks the REST server to publish one game event to Facebook, and
 * turns the server's JSON reply into a GeneralResponse. A private constructor puts the event's
 * numeric id at the end of the URL, attaches only the optional values that are non-null, then adds
 * the access code and the fixed client and game identifiers from Constants. Static factories
 * choose the event and which optional values to pass, so each event always carries the same set of
 * parameters. Callers send the request through getClient and read the parsed result through
 * getResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class PublishOnFacebookRequest extends AbstractRequest<GeneralResponse> {

    private final Gson gson;
    /**
     * Holds the finished URL and every parameter, all set in the constructor; getResponse parses
     * whatever text this client returns.
     */
    private final RestClient client;

    /**
     * Shared by all factories; null for any of themeId, level, chipsBonus, diamondsBonus or
     * accessToken means that parameter is left out of the request.
     */
    private PublishOnFacebookRequest(RestServer restServer, String accessCode, String accessToken, EventId eventId, Long themeId, Integer level,
                                     Long chipsBonus, Long diamondsBonus) {

        // Passes DEFAULT_DELAYED_TIME_OUT, unlike the other requests in this package, which pass
        // DEFAULT_NORMAL_TIME_OUT.
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);

        // The event id is sent in the path, not as a parameter: for LEVEL_UP the URL ends in "/1",
        // for POST_ON_MY_WALL in "/8".
        String url = "http://" + restServer.getUrl() + "/" + RestResource.FACEBO0OK.getResource() + "/"
                + RestResource.PUBLISH.getResource() + "/" + String.valueOf(eventId.getId());

        RestClient client = new RestClient(url);

        // The null checks matter because String.valueOf on a null Long or Integer yields the text
        // "null", which would otherwise be sent as a value.
        if (themeId != null) {
            client.AddParam(Parameter.THEME_ID.toString(), String.valueOf(themeId));
        }

        if (level != null) {
            client.AddParam(Parameter.LEVEL.toString(), String.valueOf(level));
        }

        if (chipsBonus != null) {
            client.AddParam(Parameter.CHIPS_BONUS.toString(), String.valueOf(chipsBonus));
        }

        if (diamondsBonus != null) {
            client.AddParam(Parameter.DIAMONDS_BONUS.toString(), String.valueOf(diamondsBonus));
        }

        // Only createNewThemeUnlockedRequest passes null here, so that event is sent without an
        // access token.
        if (accessToken != null) {
            client.AddParam(Parameter.ACCESS_TOKEN.toString(), accessToken);
        }

        // From here on every parameter is added whatever the event, so each request carries the
        // access code and the same identifiers.
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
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
     * Shorthand for events that send no optional values: no theme, level or bonuses, only the
     * token and the common parameters.
     */
    private PublishOnFacebookRequest(EventId eventId, String accessCode, String accessToken) {
        this(Constants.REST_SERVER, accessCode, accessToken, eventId, null, null, null, null);
    }

    /**
     * The int level is boxed to a non-null Integer, so the level parameter is always sent, 0
     * included.
     */
    public static PublishOnFacebookRequest createLevelUpRequest(String accessCode, String accessToken, int level) {
        return new PublishOnFacebookRequest(Constants.REST_SERVER, accessCode, accessToken, EventId.LEVEL_UP, null, level, null, null);
    }

    public static PublishOnFacebookRequest createDailyChipsBonusRequest(String accessCode, String accessToken) {
        return new PublishOnFacebookRequest(EventId.DAILY_CHIPS_BONUS, accessCode, accessToken);
    }

    public static PublishOnFacebookRequest createDailyDiamondsBonusRequest(String accessCode, String accessToken) {
        return new PublishOnFacebookRequest(EventId.DAILY_DIAMONDS_BONUS, accessCode, accessToken);
    }

    public static PublishOnFacebookRequest createTournamentWonRequest(String accessCode, String accessToken) {
        return new PublishOnFacebookRequest(EventId.TOURNAMENT_WON, accessCode, accessToken);
    }

    public static PublishOnFacebookRequest createInstallGameRequest(String accessCode, String accessToken) {
        return new PublishOnFacebookRequest(EventId.INSTALL_GAME, accessCode, accessToken);
    }

    public static PublishOnFacebookRequest createInviteFriendsWallPostRequest(String accessCode, String accessToken) {
        return new PublishOnFacebookRequest(EventId.INVITE_FRIENDS_WALL_POST, accessCode, accessToken);
    }

    /**
     * Sends the theme id, which is never null because it comes from a primitive long, and passes
     * no access token.
     */
    public static PublishOnFacebookRequest createNewThemeUnlockedRequest(String accessCode, long themeId) {
        return new PublishOnFacebookRequest(Constants.REST_SERVER, accessCode, null, EventId.NEW_THEME_UNLOCKED, themeId, null, null, null);
    }

    /**
     * Both bonuses are primitives, so both parameters are always sent, even when a value is 0.
     */
    public static PublishOnFacebookRequest createFacebookPostOnMyWallRequest(String accessCode, String accessToken, long chipsBonus, long DiamondsBonus) {
        return new PublishOnFacebookRequest(Constants.REST_SERVER, accessCode, accessToken, EventId.POST_ON_MY_WALL, null, null,
                chipsBonus, DiamondsBonus);
    }

    @Override
    public GeneralResponse getResponse() {
        // Gson maps the reply onto GeneralResponse by field name; JSON keys with no matching field
        // are ignored.
        return gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }

    /**
     * The number given to each constant, not its position, is what goes into the URL, so
     * reordering constants keeps the ids but editing a number changes which event the server
     * receives.
     */
    enum EventId {

        LEVEL_UP(1),
        DAILY_CHIPS_BONUS(2),
        TOURNAMENT_WON(3),
        INSTALL_GAME(4),
        DAILY_DIAMONDS_BONUS(5),
        INVITE_FRIENDS_WALL_POST(6),
        NEW_THEME_UNLOCKED(7),
        POST_ON_MY_WALL(8);

        private final int id;

        EventId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}

/*
 * Tells a game server that a play session ended. It sends a POST to a host and port given directly
 * rather than through a RestServer, carries theme and server identifiers with a few game
 * constants, and parses the reply into a GeneralResponse.
 */
package unnamed;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class EndSessionRequest extends AbstractRequest {
    private final RestClient client;
    private final Gson gson;

    @Override
    public Object getResponse() {
        return parseResponse();
    }

    public EndSessionRequest(String host, int port, String accessCode, String themeId, String themeVersion, int themeType, String gameServerId) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        // Host and port are joined with a colon, so port 8080 gives host:8080 followed by
        // /slots/EndSession; this class has no constructor that defaults to Constants.REST_SERVER.
        client = new RestClient("http://" + host + ":" + String.valueOf(port) + "/slots/EndSession");
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // themeId and themeVersion are sent as the strings given, while themeType is turned into
        // its decimal text.
        client.AddParam(Parameter.THEME_ID.toString(), themeId);
        client.AddParam(Parameter.THEME_VERSION.toString(), themeVersion);
        client.AddParam(Parameter.THEME_TYPE.toString(), String.valueOf(themeType));
        client.AddParam(Parameter.GAME_SERVER_ID.toString(), gameServerId);
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        gson = new Gson();
    }

    public GeneralResponse parseResponse() {
        return gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

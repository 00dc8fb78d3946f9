/*
 * Sends one slot spin to a game server by POST at a given host and port. It carries the bet, the
 * line count and the theme and server identifiers, and parses the reply into a SpinResultResponse.
 */
package unnamed;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.slots.responses.SpinResultResponse;
import com.google.gson.Gson;

public class PlaySpinRequest extends AbstractRequest {
    private final RestClient client;
    private final Gson gson;

    @Override
    public Object getResponse() {
        return parseResponse();
    }

    public PlaySpinRequest(String host, int port, String accessCode, long bet, int lines, long themeId, int themeVersion, int themeType, String gameServerId) {
        // Uses a fixed 20000 ms timeout rather than Constants.DEFAULT_NORMAL_TIME_OUT.
        super(RestClient.RequestMethod.POST, 20000);
        client = new RestClient("http://" + host + ":" + String.valueOf(port) + "/slots/PlaySlots");
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // Numeric theme fields are sent as decimal text, so themeId 42 and version 3 become "42"
        // and "3".
        client.AddParam(Parameter.THEME_ID.toString(), String.valueOf(themeId));
        client.AddParam(Parameter.THEME_VERSION.toString(), String.valueOf(themeVersion));
        client.AddParam(Parameter.THEME_TYPE.toString(), String.valueOf(themeType));
        client.AddParam(Parameter.GAME_SERVER_ID.toString(), gameServerId);
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        // The bet goes under the COINS parameter and the line count under LINES; a bet of 500 on
        // 20 lines sends "500" and "20".
        client.AddParam(Parameter.COINS.toString(), String.valueOf(bet));
        client.AddParam(Parameter.LINES.toString(), String.valueOf(lines));
        gson = new Gson();
    }

    /**
     * Gson maps the reply body held by client onto SpinResultResponse.
     */
    public SpinResultResponse parseResponse() {
        return gson.fromJson(client.getResponse(), SpinResultResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

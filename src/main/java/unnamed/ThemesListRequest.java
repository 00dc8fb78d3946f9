/*
 * Requests the list of themes of one ThemeType by POST, sending the access code plus device and
 * game constants, and parses the reply into a ThemesResponse.
 */
package unnamed;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.slots.responses.ThemesResponse;
import com.brisaro.slots.responses.enumerations.ThemeType;
import com.google.gson.Gson;

public class ThemesListRequest extends AbstractRequest {
    private final RestClient client;
    private final Gson gson;

    @Override
    public Object getResponse() {
        // Returns the parsed ThemesResponse typed as Object, as the AbstractRequest override
        // requires.
        return parseResponse();
    }

    /**
     * The type's id() is the last path segment, so a type with id 2 yields a URL ending in
     * /list/2.
     */
    public ThemesListRequest(RestServer server, ThemeType themeType, String accessCode) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);
        client = new RestClient("http://" + server.getUrl() + "/" + RestResource.SLOTS_THEMES.getResource() + "/list/" + String.valueOf(themeType.id()));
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
        gson = new Gson();
    }

    /**
     * The same request against the default Constants.REST_SERVER.
     */
    public ThemesListRequest(ThemeType themeType, String accessCode) {
        this(Constants.REST_SERVER, themeType, accessCode);
    }

    /**
     * Gson builds the ThemesResponse from the body text held by client; JSON fields it lacks keep
     * their Java defaults.
     */
    public ThemesResponse parseResponse() {
        return gson.fromJson(client.getResponse(), ThemesResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

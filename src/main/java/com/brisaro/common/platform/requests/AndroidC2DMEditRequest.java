/*
 * Tells the server whether this device should stay registered for push messages. The constructor
 * posts to the push resource's register_edit path and sends the flag as "1" or "0" with the
 * identifiers from Constants. It uses the delayed time-out instead of the normal one. call()
 * executes the request, and getResponse() parses a 200 reply into a GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

/** Tells the server whether this device should stay registered for push messages */
public class AndroidC2DMEditRequest extends AbstractRequest<GeneralResponse>
{
    /**
     * Configured once here; call() executes it and getResponse() reads its body.
     */
    private final RestClient client;
    private final Gson gson;

    public AndroidC2DMEditRequest(final RestServer server, final boolean register)
    {
        // The delayed time-out is passed to the base class and used by call() when it executes the
        // client.
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_DELAYED_TIME_OUT);
        String url = "http://" + server.getUrl() + "/" + RestResource.ANDROID_C2DM.getResource()
                + "/register_edit";
        RestClient client = new RestClient(url);
        // The boolean is encoded as a string: true sends "1" and false sends "0".
        client.AddParam(Parameter.REGISTER.toString(), (register ? "1" : "0"));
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

    /** Sets the default REST server */
    public AndroidC2DMEditRequest(final boolean register)
    {
        // Delegates with Constants.REST_SERVER as the host.
        this(Constants.REST_SERVER, register);
    }

    @Override
    public GeneralResponse getResponse()
    {
        // Runs only when call() sees a 200 status; malformed JSON is reported as RESPONSE_ERROR.
        return gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient()
    {
        return client;
    }
}

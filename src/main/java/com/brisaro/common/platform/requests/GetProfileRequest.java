/*
 * Builds a POST request for the player's profile and turns the JSON reply into a MainResponse
 * paired with the raw reply text. The constructor assembles the URL and every form parameter up
 * front. It also reads and clears two one-shot values kept in the application's preferences, so
 * just constructing an instance changes stored state. The method and timeout go to
 * AbstractRequest, getClient hands out the prepared RestClient, and getResponse parses what that
 * client returns.
 */
package com.brisaro.common.platform.requests;

import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.MainResponse;
import com.google.gson.Gson;

import com.brisaro.tango.slots.R;

public class GetProfileRequest extends AbstractRequest<Pair<MainResponse,String>> {

    private final RestClient client;
    private final Gson gson;

    /**
     * Targets the default Constants.REST_SERVER and passes every other argument through unchanged.
     */
    public GetProfileRequest(String accessCode, boolean isFull, String referrerCode, boolean returnFromInGame, boolean notShowPopup) {
        this(Constants.REST_SERVER, accessCode, isFull, referrerCode, returnFromInGame, notShowPopup);
    }

    public GetProfileRequest(RestServer restServer, String accessCode, boolean isFull, String referrerCode, boolean returnFromInGame,boolean notShowPopup) {

        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

        String url = String.format("http://%s/%s/%s",
                restServer.getUrl(),
                RestResource.$_DETAILS.getResource(),
                isFull ? "full" : "short");

        RestClient client = new RestClient(url);

        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // A null referrer is left out of the request rather than sent as an empty value.
        if (referrerCode != null)
            client.AddParam(Parameter.REFERRER_CODE.toString(), referrerCode);

        client.AddParam(Parameter.RETURN_FROM_IN_GAME.toString(), String.valueOf(returnFromInGame ? 1 :0));

        // A stored pending-intent action count above zero overrides the caller. Popups and instant
        // offers are both suppressed with 1, whatever notShowPopup says.
        if ( CommonApplication.getInstance().getAppPreferences().getInt(CommonApplication.getInstance().getString(R.string.pending_action_from_intent),0) > 0) {
            client.AddParam(Parameter.NOT_SHOW_POPUP.toString(), String.valueOf(1));
            client.AddParam(Parameter.NOT_SHOW_INSTANT_OFFER.toString(), String.valueOf(1));
        } else {
            client.AddParam(Parameter.NOT_SHOW_POPUP.toString(), String.valueOf(notShowPopup ? 1 : 0));
            // This flag is inverted. When shouldShowOfflineInstantOffer(false) is true, 0 is sent
            // and offers stay allowed; when it is false, 1 is sent.
            client.AddParam(Parameter.NOT_SHOW_INSTANT_OFFER.toString(), String.valueOf(!CommonApplication.getInstance().shouldShowOfflineInstantOffer(false).booleanValue() ? 1 : 0));
        }

        // Consume-once value: it is sent only when something other than the -1 sentinel is stored
        // and the access code is non-empty. It is then reset to -1 so later requests do not resend
        // it. With an empty access code the value stays stored for a later call.
        if (CommonApplication.getInstance().getAppPreferences().getLong(CommonApplication.getInstance().getString(R.string.omAction),-1L) != -1L &&
                accessCode != null && !accessCode.equals("")) {
            client.AddParam(Parameter.OM_ACTION.toString(), String.valueOf(CommonApplication.getInstance().getAppPreferences().getLong(CommonApplication.getInstance().getString(R.string.omAction),-1L)));
            CommonApplication.getInstance().saveLong(CommonApplication.getInstance().getString(R.string.omAction),-1L);
        }

        // Same consume-once pattern for a string value, with the empty string marking "nothing
        // stored".
        if (!CommonApplication.getInstance().getAppPreferences().getString(CommonApplication.getInstance().getString(R.string.omActionCls),"").equals("") &&
                accessCode != null && !accessCode.equals("")) {
            client.AddParam(Parameter.OM_ACTION_CLS.toString(), String.valueOf(CommonApplication.getInstance().getAppPreferences().getString(CommonApplication.getInstance().getString(R.string.omActionCls),"")));
            CommonApplication.getInstance().saveString(CommonApplication.getInstance().getString(R.string.omActionCls),"");
        }

        client.AddParam(Parameter.DEVICE_MODEL.toString(), Constants.DEVICE_MODEL);
        client.AddParam(Parameter.OS_VERSION.toString(), Constants.OS_VERSION);
        client.AddParam(Parameter.COUNTRY_CODE.toString(), Constants.COUNTRY_CODE);
        client.AddParam(Parameter.TIMEZONE.toString(), Constants.TIMEZONE);
        client.AddParam(Parameter.DEVICE_SCREEN_WIDTH.toString(), String.valueOf(Constants.DEVICE_SCREEN_WIDTH));
        client.AddParam(Parameter.DEVICE_SCREEN_HEIGHT.toString(), String.valueOf(Constants.DEVICE_SCREEN_HEIGHT));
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

    @Override
    public Pair<MainResponse,String> getResponse() {
        // Asks the client for its response twice, once for Gson to parse into MainResponse and
        // once to keep as the raw text beside it.
        return new Pair<MainResponse,String>(gson.fromJson(client.getResponse(), MainResponse.class),client.getResponse());
    }

    @Override
    public RestClient getClient() {
        return client;
    }


}

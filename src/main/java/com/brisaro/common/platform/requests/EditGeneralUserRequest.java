/*
 * Builds a POST to the "me" path under the GENERAL_USER resource that changes either the in-app
 * name or the avatar for the given access code. The constructor is private, so requests come only
 * from the static factories. Each factory fixes the mode, name, avatar ID and optional picture
 * URL, and uses Constants.REST_SERVER. The constructor turns these into MODE and mode-specific
 * parameters ahead of the shared device, game and API version block. getResponse parses the reply
 * as a GeneralResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class EditGeneralUserRequest extends AbstractRequest<GeneralResponse> {

    /**
     * Decides which parameters the constructor adds; it is sent as a number, not by name.
     */
    public static enum Mode { CHANGE_IN_APP_NAME, CHANGE_IN_APP_AVATAR };

    private final RestClient client;
    private final Gson gson;

    /**
     * Factories pass -1 or null for arguments they don't use. avatarId is read only in avatar
     * mode, and inAppName only in name mode.
     */
    private EditGeneralUserRequest(RestServer server, String accessCode, Mode mode, String inAppName, int avatarId, String tangoPicUrl) {
        super(RestClient.RequestMethod.POST, Constants.DEFAULT_NORMAL_TIME_OUT);

        String url = "http://" + server.getUrl() + "/" + RestResource.GENERAL_USER.getResource() + "/me";
        RestClient client = new RestClient(url);

        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);
        // CHANGE_IN_APP_NAME is sent as "2" and CHANGE_IN_APP_AVATAR as "1".
        client.AddParam(Parameter.MODE.toString(), String.valueOf(mode == Mode.CHANGE_IN_APP_NAME ? 2 : 1));

        // In avatar mode INAPP_AVATAR_ID is always sent, even when it is negative. In name mode
        // INAPP_NAME is left out when the name is null, which is the only difference between the
        // to-default factory and a plain name change.
        if (mode == Mode.CHANGE_IN_APP_AVATAR) client.AddParam(Parameter.INAPP_AVATAR_ID.toString(), String.valueOf(avatarId));
        else if (mode == Mode.CHANGE_IN_APP_NAME && inAppName != null) client.AddParam(Parameter.INAPP_NAME.toString(), inAppName);
        // TANGO_PIC_URL is added in either mode whenever the URL is non-null; of the factories,
        // only createTangoAvatarRequest passes one.
        if (tangoPicUrl != null) client.AddParam(Parameter.TANGO_PIC_URL.toString(), tangoPicUrl);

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


    public static EditGeneralUserRequest createChangeInAppNameRequest(String accessCode, String inAppName) {
        // Sends MODE "2" with the given name; the -1 avatar ID is never read in this mode.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_NAME, inAppName, -1, null);
    }

    public static EditGeneralUserRequest createChangeInAppNameToDefaultRequest(String accessCode) {
        // Sends MODE "2" with no INAPP_NAME parameter at all, because the name is null.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_NAME, null, -1, null);
    }

    public static EditGeneralUserRequest createChangeAvatarIdRequest(String accessCode, int avatarId) {
        // Sends MODE "1" with the caller's avatarId as INAPP_AVATAR_ID.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_AVATAR, null, avatarId, null);
    }

    public static EditGeneralUserRequest createPutFacebookAvatarRequest(String accessCode) {
        // Sends MODE "1" with INAPP_AVATAR_ID "-1" and no picture URL.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_AVATAR, null, -1, null);
    }

    public static EditGeneralUserRequest createPutPapayaAvatarRequest(String accessCode) {
        // Sends MODE "1" with INAPP_AVATAR_ID "-2" and no picture URL.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_AVATAR, null, -2, null);
    }

    public static EditGeneralUserRequest createTangoAvatarRequest(String accessCode, String tangoPicUrl) {
        // Sends MODE "1" with INAPP_AVATAR_ID "-3", plus TANGO_PIC_URL when tangoPicUrl is
        // non-null.
        return new EditGeneralUserRequest(Constants.REST_SERVER, accessCode, Mode.CHANGE_IN_APP_AVATAR, null, -3, tangoPicUrl);
    }

    @Override
    public GeneralResponse getResponse() {
        // Parses the reply into a GeneralResponse with Gson.
        return this.gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

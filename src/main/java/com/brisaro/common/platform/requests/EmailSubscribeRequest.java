/*
 * Builds a GET under the ACCOUNT resource that either sets an email address or sets an ON/OFF
 * status. Both the path and the parameter depend on whether the string contains "@". Only GAME_ID
 * and the access code are added besides that, not the full shared block. The two-argument
 * constructor takes the access code from the application's mainResponse.
 */
package com.brisaro.common.platform.requests;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.google.gson.Gson;

public class EmailSubscribeRequest extends AbstractRequest<GeneralResponse> {

    private final RestClient client;
    private final Gson gson;

    public EmailSubscribeRequest(RestServer server, String accessCode, String emailOrStatus, int subscribe) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        // emailOrStatus must be non-null. "a@b" picks /setEmail, while "off" or any other string
        // without "@" picks /setUnsubscribeFromEmails.
        String url = "http://" + server.getUrl() + "/" + RestResource.ACCOUNT.getResource() + (emailOrStatus.contains("@") ? "/setEmail" : "/setUnsubscribeFromEmails");
        RestClient client = new RestClient(url);

        // Repeats the same "@" test as the URL line, so the path and the parameter always agree.
        if (emailOrStatus.contains("@")) {
            client.AddParam(Parameter.EMAIL.toString(), emailOrStatus);
        } else {
            // subscribe 0 sends "OFF", and any other value, such as 1 or -1, sends "ON". On the
            // email path subscribe is ignored.
            client.AddParam(Parameter.STATUS.toString(), ((subscribe == 0) ? "OFF" : "ON"));
        }

        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.ACCESS_CODE.toString(), accessCode);

        this.client = client;
        this.gson = new Gson();
    }

    public EmailSubscribeRequest(String emailOrStatus, int subscribe) {
        // Reads the access code from CommonApplication's mainResponse at construction time, so
        // mainResponse must already be set.
        this(Constants.REST_SERVER, CommonApplication.getInstance().mainResponse.access_code, emailOrStatus, subscribe);
    }

    @Override
    public GeneralResponse getResponse() {
        // Parses the reply text into a GeneralResponse.
        return this.gson.fromJson(client.getResponse(), GeneralResponse.class);
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

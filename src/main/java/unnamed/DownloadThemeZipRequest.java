/*
 * Fetches a theme's zip archive by GET for one screen size and exposes it as a raw stream with its
 * length, not as parsed JSON. ThemeDownloadManager writes that stream to a local file and uses the
 * length to report progress.
 */
package unnamed;

import android.util.Pair;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.AbstractRequest;

import java.io.InputStream;

public class DownloadThemeZipRequest extends AbstractRequest {
    private final RestClient client;

    @Override
    public Object getResponse() {
        return openStream();
    }

    public DownloadThemeZipRequest(RestServer server, long themeId, int width, int height) {
        // A fixed 60000 ms timeout is used here in place of the Constants.DEFAULT_NORMAL_TIME_OUT
        // of the JSON requests.
        super(RestClient.RequestMethod.GET, 60000);
        // Id, width and height are all path segments, so theme 7 at 1080 by 1920 ends in
        // /theme_zip/7/1080/1920; no access code or UDID is sent.
        client = new RestClient("http://" + server.getUrl() + "/" + RestResource.SLOTS_THEMES.getResource() + "/theme_zip/" + String.valueOf(themeId) + "/" + String.valueOf(width) + "/" + String.valueOf(height));
        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);
    }

    public DownloadThemeZipRequest(long themeId, int width, int height) {
        this(Constants.REST_SERVER, themeId, width, height);
    }

    /**
     * The Pair's first is the stream and its second the length from the client; the caller must
     * read and close the stream.
     */
    public Pair<InputStream, Long> openStream() {
        return new Pair<>(client.getInputStream(), client.getLength());
    }

    @Override
    public RestClient getClient() {
        return client;
    }
}

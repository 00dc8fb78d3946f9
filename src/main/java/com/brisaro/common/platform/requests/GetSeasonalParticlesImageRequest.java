/*
 * Downloads a seasonal particles image as a Bitmap sized for the device's screen density. The
 * constructor fills the dpi-to-bucket map and asks getSize, which sorts with SizeComparator, for
 * the bucket nearest densityDpi. That name is appended to the GET URL after the image id.
 * getResponse returns the bitmap produced by the prepared RestClient.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSeasonalParticlesImageRequest extends AbstractRequest<Bitmap> {

    private final RestClient client;
    /**
     * Maps the standard Android density values to the bucket names used as the final URL segment.
     */
    private Map<Integer,String> sizes = new HashMap<Integer, String>();

    public GetSeasonalParticlesImageRequest(long id) {
        this(Constants.REST_SERVER, id);
    }

    public GetSeasonalParticlesImageRequest(RestServer restServer, long imageId) {
        super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

        // Must be filled before getSize is called in the URL below, because an empty key list
        // would make keys.get(0) throw.
        sizes.put(160,"mdpi");
        sizes.put(240,"hdpi");
        sizes.put(320,"xhdpi");
        sizes.put(480,"xxhdpi");

        // For example, image 12 on a 480 dpi device gives a path ending in
        // /seasonal_particles_image/12/xxhdpi.
        String url = "http://" + restServer.getUrl() + "/" + RestResource.REST_RESOURCE_RSOURCES.getResource() + "/seasonal_particles_image" +
                "/" + String.valueOf(imageId) + "/" + getSize();
        RestClient client = new RestClient(url);

        client.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
        client.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
        client.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
        client.AddParam(Parameter.GAME_VERSION_NAME.toString(), Constants.GAME_VERSION_NAME);
        client.AddParam(Parameter.GAME_VERSION_NUMBER.toString(), Constants.GAME_VERSION_NUMBER);
        client.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
        client.AddParam(Parameter.API_VERSION_NAME.toString(), Constants.API_VERSION_NAME);
        client.AddParam(Parameter.API_VERSION_NUMBER.toString(), Constants.API_VERSION_NUMBER);

        this.client = client;
    }

    @Override
    public Bitmap getResponse() {
        return client.getBitmap();
    }

    @Override
    public RestClient getClient() {
        return client;
    }

    // Picks the density bucket closest to the device's dpi
    private String getSize() {

        int dpi = CommonApplication.getInstance().getDisplayMetrics().densityDpi;

        List<Integer> keys = new ArrayList<Integer>(sizes.keySet());

        // The nearest key ends up first. For dpi 280 the distances are 120, 40, 40 and 200, so 240
        // and 320 tie. The sort is stable, so the one the HashMap listed first is chosen.
        Collections.sort(keys, new SizeComparator(dpi));

        return sizes.get(keys.get(0));
    }

    /**
     * Orders dpi keys by absolute distance from the target dpi. Values below 160 resolve to 160
     * and values above 480 resolve to 480.
     */
    class SizeComparator implements Comparator<Integer> {

        private final int size;

        public SizeComparator(int size) {
            this.size = size;
        }

        @Override
        public int compare(Integer o1, Integer o2) {
            return ((Integer) Math.abs(o1 - size)).compareTo(Math.abs(o2 - size));
        }
    }
}

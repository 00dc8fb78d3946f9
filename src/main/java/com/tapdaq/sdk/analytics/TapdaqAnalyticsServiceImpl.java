/*
 * Turns boot-up, click and impression events into JSON bodies and sends them through an
 * HttpAnalyticsClient, returning whether the HTTP status was 2xx. Click and impression bodies
 * share one layout built by populateAnalyticsJson: ids, a timestamp in seconds, the creative id,
 * the SDK identifier, the ad's aspect ratio and a nested device-user object with device details.
 * Clicks add a click id to that layout. The boot-up body carries only the timestamp, the
 * first-boot flag, the SDK identifier and the device-user object. A JSONException is logged and
 * the partly filled object is still sent.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;
import android.os.Build;

import com.tapdaq.sdk.CreativeAspectRatioService;
import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;
import com.tapdaq.sdk.helpers.TDDeviceInfo;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

public final class TapdaqAnalyticsServiceImpl implements TapdaqAnalyticsService
{
    /**
     * Built once in the constructor with the app and targeting ids; all three event methods send
     * through this client.
     */
    private final AnalyticsClient client;

    public TapdaqAnalyticsServiceImpl(final Context context,
                                      final String applicationId,
                                      final String targetingId)
    {
        client = new HttpAnalyticsClient(context, applicationId, targetingId);
    }

    /**
     * Device-user info is rebuilt on every event, reading the advertising id, country and locale
     * again each time.
     */
    private JSONObject buildDeviceUserInfo(final Context context) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(AnalyticsJSONKeys.IDFA,
                       TDDeviceInfo.getAdvertisementId(context));
        jsonObject.put(AnalyticsJSONKeys.COUNTRY,
                       TDDeviceInfo
                               .getCountry(context).toLowerCase());
        jsonObject.put(AnalyticsJSONKeys.LOCALE,
                       TDDeviceInfo.getLocale(context));
        jsonObject.put(AnalyticsJSONKeys.DEVICE,
                       buildDeviceJson(context));

        return jsonObject;
    }

    private JSONObject buildAspectRatioInfo(final Context context, final AnalyticsData data) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        // The ad's aspect ratio comes from the creative type carried by the record, not from the
        // size of the creative that was served.
        final int aspectHeight = CreativeAspectRatioService.getAspectRatioHeight(context, data.getCreativeType());
        final int aspectWidth = CreativeAspectRatioService.getAspectRatioWidth(context, data.getCreativeType());

        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_HEIGHT, aspectHeight);
        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_WIDTH, aspectWidth);

        return jsonObject;
    }

    private void populateAnalyticsJson(final Context context,
                                       final AnalyticsData data,
                                       final JSONObject jsonObject) throws JSONException
    {
        jsonObject.put(AnalyticsJSONKeys.APPLICATION_ID,
                       data.getApplicationId());
        jsonObject
                .put(AnalyticsJSONKeys.TARGETING_ID,
                     data.getTargetingId());
        // Seconds since the epoch: 1,700,000,000,123 ms is sent as 1,700,000,000, dropping the
        // remainder.
        jsonObject.put(AnalyticsJSONKeys.DATE,
                       System.currentTimeMillis() / 1000);
        jsonObject.put(AnalyticsJSONKeys.CREATIVE_ID,
                       data.getCreativeId());
        jsonObject.put(AnalyticsJSONKeys.SDK_IDENTIFIER,
                       AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_AD, buildAspectRatioInfo(context, data));
        jsonObject.put(AnalyticsJSONKeys.DEVICE_USER,
                       buildDeviceUserInfo(context));

        // The subscription id key is left out entirely when the record has none, rather than sent
        // empty.
        if (data.hasSubscriptionId())
        {
            jsonObject.put(AnalyticsJSONKeys.SUBSCRIPTION_ID,
                           data.getSubscriptionId());
        }
    }

    private boolean isSuccessResponse(final int responseCode)
    {
        // Any status from 200 to 299 inclusive counts as success, e.g. 204 passes and 304 fails;
        // failures are logged with their code.
        final boolean result = 200 <= responseCode && 299 >= responseCode;

        if (!result)
        {
            TLog.warning("Analytics http response code: " + responseCode);
        }

        return result;
    }

    private JSONObject buildDeviceJson(final Context context) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(AnalyticsJSONKeys.DEVICE_MODEL,
                       Build.MANUFACTURER + "-" + Build.MODEL);
        jsonObject.put(AnalyticsJSONKeys.OS,
                       AnalyticsJSONKeys.VALUE_OS);
        jsonObject.put(AnalyticsJSONKeys.OS_VERSION,
                       TDDeviceInfo.getAndroidVersion());
        // The device object nests the screen aspect ratio next to the resolution and OS fields.
        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE, buildAspectRatioDeviceJson(context));
        jsonObject.put(AnalyticsJSONKeys.RESOLUTION,
                       TDDeviceInfo.getResolution(context));

        return jsonObject;
    }

    private JSONObject buildAspectRatioDeviceJson(final Context context) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_HEIGHT,
                TDDeviceInfo.getAspectRatioHeight(context));
        jsonObject.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_WIDTH,
                TDDeviceInfo.getAspectRatioWidth(context));

        return jsonObject;
    }

    @Override
    public boolean bootUp(final Context context)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put(AnalyticsJSONKeys.DATE,
                           System.currentTimeMillis() / 1000);
            Storage storage = new Storage(context);
            // True when Storage already holds an "isFirstBootup" key; the key's value is not read.
            jsonObject.put(AnalyticsJSONKeys.FIRST_BOOTUP,
                           storage.contains("isFirstBootup"));
            jsonObject.put(AnalyticsJSONKeys.SDK_IDENTIFIER,
                           AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
            jsonObject.put(AnalyticsJSONKeys.DEVICE_USER,
                           buildDeviceUserInfo(context));
        }
        catch (JSONException e)
        {
            TLog.error("Something went wrong while creating bootUp JSON for analytics!", e);
        }

        // Sent even if building the JSON failed, so the server may receive an object missing later
        // fields.
        final int responseCode = client.sendBootUp(jsonObject);

        return isSuccessResponse(responseCode);
    }

    @Override
    public boolean click(final Context context, final ClickData data)
    {
        JSONObject clickJson = new JSONObject();

        try
        {
            populateAnalyticsJson(context, data, clickJson);
            // The click id is added after the shared fields, so a failure in populateAnalyticsJson
            // also skips it.
            clickJson.put(AnalyticsJSONKeys.CLICK_ID,
                          data.getClickId());
        }
        catch (JSONException e)
        {
            TLog.error("Something went wrong while creating click JSON for analytics!", e);
        }

        final int responseCode = client.sendClick(clickJson);

        return isSuccessResponse(responseCode);
    }

    @Override
    public boolean sendImpression(final Context context, final ImpressionData data)
    {
        // Impressions send exactly the shared layout, with no field of their own.
        JSONObject jsonObject = new JSONObject();

        try
        {
            populateAnalyticsJson(context, data, jsonObject);
        }
        catch (JSONException e)
        {
            TLog.error("Something went wrong while creating impression JSON for analytics!", e);
        }

        final int responseCode = client.sendImpression(jsonObject);

        return isSuccessResponse(responseCode);
    }
}

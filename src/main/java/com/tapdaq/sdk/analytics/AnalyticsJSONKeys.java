/*
 * Constant names and fixed values used to build the analytics JSON bodies;
 * TapdaqAnalyticsServiceImpl reads them when filling boot-up, click and impression objects.
 */
package com.tapdaq.sdk.analytics;

public final class AnalyticsJSONKeys
{
    // Analytics JSON keys
    public static final String CLICK_ID              = "clickId";
    /**
     * The application id is sent under the name "advertiserId", not "applicationId".
     */
    public static final String APPLICATION_ID        = "advertiserId";
    public static final String TARGETING_ID          = "targetingId";
    public static final String SUBSCRIPTION_ID       = "subscriptionId";
    public static final String IDFA                  = "identifier";
    public static final String COUNTRY               = "country";
    public static final String LOCALE                = "locale";
    public static final String DEVICE                = "device";
    public static final String DEVICE_USER           = "deviceUser";
    public static final String DEVICE_MODEL          = "deviceModel";
    public static final String OS                    = "operatingSystem";
    public static final String OS_VERSION            = "operatingSystemVersion";
    public static final String RESOLUTION            = "resolution";
    public static final String DATE                  = "dateCreated";
    public static final String SDK_IDENTIFIER        = "sdkIdentifier";
    public static final String CREATIVE_ID           = "creativeId";
    public static final String FIRST_BOOTUP          = "firstBootup";
    public static final String ASPECT_RATIO_AD       = "advertAspectRatio";
    /**
     * The ad and device aspect-ratio objects are nested separately, so they share the plain
     * "width" and "height" names without clashing.
     */
    public static final String ASPECT_RATIO_AD_WIDTH = "width";
    public static final String ASPECT_RATIO_AD_HEIGHT= "height";
    public static final String ASPECT_RATIO_DEVICE   = "aspectRatio";
    public static final String ASPECT_RATIO_DEVICE_WIDTH = "width";
    public static final String ASPECT_RATIO_DEVICE_HEIGHT= "height";

    // OS Value
    public static final String VALUE_OS = "android";

    /**
     * Sent as sdkIdentifier in the boot-up body and in every click and impression body.
     */
    public static final String VALUE_SDK_IDENTIFIER = "android-sdk_2.5.5";

    public static final String SDK_VERSION_IDENTIFIER = "Tapdaq-SDK-Version";
}

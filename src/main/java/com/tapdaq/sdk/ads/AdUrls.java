/*
 * Lists the endpoint bases, paths, query parameter names and the operating-system value used to
 * build ad requests; toString returns the raw string, so a constant can be concatenated straight
 * into a request address.
 */
package com.tapdaq.sdk.ads;

public enum AdUrls
{
    BASE("https://ads.sdk-vendor.example/v2"),
    TEST_BASE("http://test-ads.sdk-vendor.example/v2"),
    URL_FETCH_QUEUE_IDS("/launch"),
    URL_FETCH_ADS("/ads"),
    PARAM_IDFA("idfa"),
    PARAM_COUNTRY("country"),
    PARAM_OS("operatingSystem"),
    PARAM_OS_VERSION("operatingSystemVersion"),
    PARAM_RESOLUTION("resolution"),
    PARAM_CREATIVE_TYPES("creativeTypesWithTags"),
    PARAM_QUEUE_ID("queueId"),
    VALUE_OS("android");

    private final String value;

    private AdUrls(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}

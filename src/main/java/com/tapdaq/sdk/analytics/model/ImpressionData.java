/*
 * Impression event holding only the shared analytics fields, passed straight to the base.
 */
package com.tapdaq.sdk.analytics.model;

import com.tapdaq.sdk.CreativeType;

public class ImpressionData extends AnalyticsData
{
    public ImpressionData(String appId, String tag, String subId, String crtId, CreativeType cType)
    {
        super(appId, tag, subId, crtId, cType);
    }
}

/*
 * Immutable base for one analytics event about a single creative. The constructor captures the
 * application, targeting, subscription and creative identifiers plus the creative type, and the
 * getters return them unchanged.
 */
package com.tapdaq.sdk.analytics.model;

import com.tapdaq.sdk.CreativeType;

public abstract class AnalyticsData
{
    final String applicationId;
    final String targetingId;
    final String subscriptionId;
    final String creativeId;
    final CreativeType creativeType;

    public AnalyticsData(String appId, String tag, String subId, String crtId, CreativeType cType)
    {
        applicationId = appId;
        targetingId = tag;
        subscriptionId = subId;
        creativeId = crtId;
        creativeType = cType;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public CreativeType getCreativeType()
    {
        return creativeType;
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public String getTargetingId()
    {
        return targetingId;
    }

    /**
     * True only when a subscription id was given. It reads through the public getter, so a
     * subclass override of getSubscriptionId is respected.
     */
    public boolean hasSubscriptionId()
    {
        return getSubscriptionId() != null;
    }
}

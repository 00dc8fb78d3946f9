/*
 * Click event that adds a random integer click id, made once at construction, to the shared
 * analytics fields.
 */
package com.tapdaq.sdk.analytics.model;

import com.tapdaq.sdk.CreativeType;

import java.math.BigInteger;
import java.util.Random;

public class ClickData extends AnalyticsData
{
    private Integer clickId;

    public ClickData(String appId, String placementTag, String subId, String crtId, CreativeType cType)
    {
        super(appId, placementTag, subId, crtId, cType);
        clickId = generateClickId();
    }

    public Integer getClickId()
    {
        return clickId;
    }

    private Integer generateClickId()
    {
        // Draws a fresh random non-negative 256-bit number. intValue keeps only its low 32 bits,
        // so the id can be any int value.
        return new BigInteger( 256,  new Random()).abs().intValue();
    }

}

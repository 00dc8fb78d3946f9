/*
 * Provides empty callback methods for ad availability, server failure and the interstitial's
 * display, click and close events; a caller subclasses it and overrides only the events it needs,
 * since every method here does nothing.
 */
package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

public class TapdaqCallbacks
{
    /**
     * Deprecated form keyed by creative type; the native forms take an aspect ratio and size
     * instead.
     */
    @Deprecated
    public void hasAdsAvailable(CreativeType creativeType)
    {

    }

    @Deprecated
    public void hasNoAdsAvailable(CreativeType creativeType)
    {

    }

    public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size)
    {
    }

    public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size)
    {

    }

    public void didFailToReachServer()
    {

    }

    public void hasPortraitInterstitialAvailable()
    {

    }

    public void hasNoPortraitInterstitialAvailable()
    {

    }

    public void hasLandscapeInterstitialAvailable()
    {

    }

    public void hasNoLandscapeInterstitialAvailable()
    {

    }

    public void willDisplayInterstitial()
    {

    }

    public void didDisplayInterstitial()
    {

    }

    public void didFailToDisplayInterstitial()
    {

    }

    public void didCloseInterstitial()
    {

    }

    public void didClickInterstitial() { }
}

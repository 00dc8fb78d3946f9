/*
 * Extends the base ad with a show method that builds a runnable and posts it to the main looper,
 * so showing can be requested from any thread while the runnable itself runs on the UI thread.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.analytics.TDStatsManager;

public class InterstitialAd extends Ad {
    public InterstitialAd(String applicationId, String targetingId, String subscriptionId, String format, String clickURL, boolean trackDisplays, Integer frequencyCap, Integer frequencyCapDurationInDays, String[] tags) {
        super(applicationId, targetingId, subscriptionId, format, clickURL, trackDisplays, frequencyCap, frequencyCapDurationInDays, tags);
    }

    private Runnable createShowRunnable(final Context context, final InterstitialAd ad, final TDStatsManager s )
    {
        return new ShowInterstitialRunnable(this, context, s, ad);
    }

    InterstitialDialog createDialog(Context context, TDStatsManager s, InterstitialAd ad)
    {
        return new InterstitialDialog(context, s, ad);
    }

    /**
     * Returns at once; the posted runnable runs later on the main thread, not during this call.
     */
    public void show(Context context, TDStatsManager s)
    {
        Runnable showRunnable = createShowRunnable(context, this, s);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(showRunnable);
    }
}

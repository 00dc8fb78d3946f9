/*
 * Keeps per-creative impression counts for a frequency cap and forwards analytics records for
 * sending. Counts live in an in-memory ConcurrentHashMap that is loaded lazily from Storage and
 * written back under "ImpressionCounter;<creativeId>" keys on each increment. The cap's expiry
 * time is kept both in a field and under "frequencyCapExpiration". Reading a count first checks
 * the expiry; once it has passed, a new expiry is set and all counts, in memory and stored, are
 * wiped. Records handed to sendStats go into one shared AnalyticsStatsStore, and a StatsSendTask
 * is queued to deliver them.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.helpers.TDDate;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.tasks.TDTaskManager;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TDStatsManager
{

    /**
     * Starts as the creation time, then the constructor replaces it with the stored value.
     */
    private       Date                   frequencyCapExpiration = new Date();
    /**
     * Raw map of creative id to Integer count; null until first read, then filled from Storage.
     */
    private       ConcurrentHashMap      impressionCounters;
    private       AnalyticsStatsStore    analyticsStatsStore;
    private final String                 applicationId;
    private final String                 targetingId;

    public TDStatsManager(
            final Context context,
            final String applicationId,
            final String targetingId)
    {
        this.applicationId = applicationId;
        this.targetingId = targetingId;

        // Restores the expiry saved by an earlier instance so the cap window survives restarts,
        // then writes it back under the same key.
        Storage storage = new Storage(context);
        frequencyCapExpiration
                .setTime(storage
                                 .getLong("frequencyCapExpiration"));

        new Storage(context).putLong("frequencyCapExpiration", frequencyCapExpiration.getTime());
    }

    /**
     * Created once on first use and reused, so every queued StatsSendTask gets the same store.
     */
    private AnalyticsStatsStore getAnalyticsStatsStore()
    {
        if (analyticsStatsStore == null)
        {
            analyticsStatsStore = new AnalyticsStatsStore();
        }

        return analyticsStatsStore;
    }

    private void resetFrequencyCapIfExpired(final Context context,
                                            final TapdaqConfig config)
    {
        // Only a time strictly after the expiry resets; at exactly the expiry instant the old
        // counts still apply.
        if (new Date().compareTo(frequencyCapExpiration) > 0)
        {
                /* Frequency cap has expired */
            TLog.info("Resetting frequency cap.");
            updateFrequencyCap(context, config);
            // Clearing memory and storage together keeps a later reload from bringing back counts
            // from the old window.
            getImpressionCounters(context).clear();

            clearImpressionCounterSharedPreferences(context);
        }
    }

    private void incrementImpressionCounter(
            final Context context,
            final String creativeId)
    {
        int impressionCount;
        // A creative seen for the first time starts at 1; otherwise the count goes up by one, e.g.
        // 2 becomes 3, and the new value is also persisted.
        if (!getImpressionCounters(context).containsKey(creativeId))
        {
            getImpressionCounters(context).put(creativeId, 1);
            impressionCount = 1;
        }
        else
        {
            impressionCount = (Integer) getImpressionCounters(context)
                    .get(creativeId) + 1;

            getImpressionCounters(context).put(creativeId, impressionCount);
        }

        updateImpressionCounterSharedPreferences(
                creativeId, impressionCount, context);
    }

    private void updateFrequencyCap(final Context context,
                                    final TapdaqConfig config)
    {
        Storage storage = new Storage(context);
        int frequencyCapDurationInDays = config.getFrequencyCapDurationInDays();
        final long daysInMilliseconds = TDDate
                .getDaysInMilliseconds(frequencyCapDurationInDays);

        // The new expiry is the current time plus the configured number of days in milliseconds,
        // so the window starts at the reset, not at the old expiry.
        long frequencyCap = new Date().getTime();
        frequencyCap += daysInMilliseconds;

        setFrequencyCapExpiration(new Date(frequencyCap));
        storage.putLong("frequencyCapExpiration", frequencyCap);
    }

    ConcurrentHashMap getImpressionCounters(final Context context)
    {
        if (impressionCounters == null)
        {
            impressionCounters = loadImpressionCounterMapFromSharedPreferences(
                    context);
        }

        return impressionCounters;
    }

    /**
     * WARNING: This method will clear all sharedpreference with "ImpressionCounter" in its key
     *
     * @param context to access getSharedPreferences
     */
    public void clearImpressionCounterSharedPreferences(final Context context)
    {
        Storage storage = new Storage(context);
        Map<String, ?> preferences = storage.getAll();

        // Matches any key that contains "ImpressionCounter" anywhere, not only at its start.
        for (String key : preferences.keySet())
        {
            if (key.contains("ImpressionCounter"))
            {
                storage.remove(key);
            }
        }
    }

    public int getNumberOfImpressionsSinceLastExpiry(final Context context, final TapdaqConfig config, final String creativeId)
    {
        int impressions = 0;
        // A null creative id returns 0 without checking or resetting the cap.
        if (creativeId != null)
        {
            resetFrequencyCapIfExpired(context, config);
            if (getImpressionCounters(context).containsKey(creativeId))
            {
                impressions = (Integer) getImpressionCounters(context).get(creativeId);
            }
        }

        return impressions;
    }

    public ConcurrentHashMap loadImpressionCounterMapFromSharedPreferences(final Context context)
    {
        Storage storage = new Storage(context);
        Map<String, ?> preferences = storage.getAll();
        ConcurrentHashMap<String, Integer> hashMap = new ConcurrentHashMap<>();

        for (String key : preferences.keySet())
        {
            if (key.contains("ImpressionCounter"))
            {
                // Keys have the form "ImpressionCounter;<creativeId>", so "ImpressionCounter;abc"
                // yields "abc"; a creative id containing a semicolon is cut at it. Each matching
                // value must be stored as an Integer for the cast to succeed.
                String creativeId = key.split(";")[1];
                int impressions = (Integer) preferences.get(key);
                hashMap.put(creativeId, impressions);
            }
        }
        return hashMap;
    }

    public void sendStats(final AnalyticsData analyticsData,
                          final Context context)
    {
        getAnalyticsStatsStore().addStats(analyticsData, context);

        StatsSendTask sendStatsTask
                = new StatsSendTask(context,
                                    getAnalyticsStatsStore(),
                                    applicationId,
                                    targetingId);

        TDTaskManager.getInstance().executeInQueue(sendStatsTask);
    }

    public void setFrequencyCapExpiration(Date frequencyCapExpiration)
    {
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    public void updateImpressionCounter(
            Ad ad,
            final Context context,
            final AdSettings adSettings)
    {
        // Records the display in AdSettings and saves it before counting; this needs a non-null
        // adSettings and an ad with a creative.
        adSettings.trackNewDisplay(ad);
        adSettings.saveUpdatedAdSettings(context);
        incrementImpressionCounter(context, ad.getCreative().getCreativeId());
    }

    public void updateImpressionCounterSharedPreferences(final String creativeId,
                                                         final int impressions,
                                                         final Context context)
    {
        final Storage storage = new Storage(context);
        StringBuilder stringBuilder = new StringBuilder("ImpressionCounter");
        stringBuilder.append(";");
        stringBuilder.append(creativeId);
        storage.putInt(stringBuilder.toString(), impressions);
    }
}

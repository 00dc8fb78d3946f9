/*
 * Keeps per-ad display trackers in memory and persists them to key-value storage so frequency caps
 * carry across restarts. On construction it loads each stored entry whose key starts with the cap
 * prefix, removing entries whose expiry is past. trackNewDisplay counts a display and queues the
 * ad's tracking id; saveUpdatedAdSettings later drains that queue and writes each queued tracker
 * back. hasReachedFrequencyCap combines the ad's tracking flag, the stored entry and the tracker's
 * own check.
 */
package com.tapdaq.sdk.ads;

import android.content.Context;

import com.tapdaq.sdk.DisplayTracker;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.storage.StorageBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdSettings
{
    /**
     * Keyed by tracking id, which is the storage key with the prefix stripped.
     */
    private final Map displayTrackers;
    /**
     * Ids displayed since the last save; an id repeats if that ad was shown more than once.
     */
    private final List pendingIdsForUpdate;

    public AdSettings(Context context)
    {
        displayTrackers = loadDisplayTrackers(context);
        pendingIdsForUpdate = new ArrayList();
    }

    private String serializeTracker(DisplayTracker tracker)
    {
        // Field order must match the indexes read in loadDisplayTrackers: cap 3, a 1-day duration
        // and 2 displays serialize as 3;1;2; followed by the expiry in milliseconds.
        return tracker.getDisplayCap() + ";" + tracker.getDurationInDays() + ";" + tracker.getDisplayCount() + ";" + tracker.getExpirationOfCapping().getTime();
    }

    private Map loadDisplayTrackers(Context context)
    {
        Storage storage = new Storage(context);
        Map displayTrackers = new ConcurrentHashMap();
        Set allStorageKeys = storage.getAll().keySet();
        Date now = new Date();

        for (String key : (Set<String>) allStorageKeys)
        {
            if (key.startsWith("subscriptionFrequencyCapData"))
            {
                String savedData = storage.getString(key);
                String[] split = savedData.split(";");

                // Entries with fewer than four fields are skipped and left in storage.
                if (split.length > 3)
                {
                    Date expiration = new Date(Long.valueOf(split[3]));

                    // Expired entries are deleted from storage rather than loaded.
                    if (now.after(expiration))
                    {
                        storage.remove(key);
                    }
                    else
                    {
                        DisplayTracker tracker = new DisplayTracker(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]), expiration);
                        displayTrackers.put(key.replace("subscriptionFrequencyCapData", ""), tracker);
                    }
                }
            }
        }

        return displayTrackers;
    }

    /**
     * Returns a copy and clears the queue, so a queued id is handed out by only one call.
     */
    public List extractIdsForUpdate()
    {
        ArrayList ids = new ArrayList(pendingIdsForUpdate);
        pendingIdsForUpdate.clear();
        return ids;
    }

    public DisplayTracker getDisplayTracker(String id)
    {
        return displayTrackers.containsKey(id) ? ((DisplayTracker) displayTrackers.get(id)) : null;
    }

    public boolean hasReachedFrequencyCap(Context context, Ad ad)
    {
        StorageBase storage = new Storage(context);
        return ad.isTrackingDisplays()
                && storage.contains("subscriptionFrequencyCapData" + ad.getTrackingId())
                && !((DisplayTracker) displayTrackers.get(ad.getTrackingId())).isAllowedToDisplay();
    }

    public void saveUpdatedAdSettings(Context context)
    {
        StorageBase storage = new Storage(context);
        for (String id : (List<String>) extractIdsForUpdate())
        {
            DisplayTracker displayTracker = getDisplayTracker(id);
            storage.putString("subscriptionFrequencyCapData" + id, serializeTracker(displayTracker));
        }
    }

    public void trackNewDisplay(Ad ad)
    {
        if (!ad.isTrackingDisplays())
        {
            return;
        }

        DisplayTracker tracker;
        String id = ad.getTrackingId();

        if (!displayTrackers.containsKey(id))
        {
            tracker = new DisplayTracker(ad.getFrequencyCap(), ad.getFrequencyCapDurationInDays());
            displayTrackers.put(id, tracker);
        }
        else
        {
            tracker = ((DisplayTracker) displayTrackers.get(id));
        }

        tracker.addDisplayAndUpdate(ad);
        pendingIdsForUpdate.add(id);
    }
}

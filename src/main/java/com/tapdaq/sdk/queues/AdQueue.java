/*
 * Ad pipeline for one creative type that moves each ad between several collections. load() fills
 * pendingAds and schedules FillCacheTask. selectNextAd() picks candidates round-robin, giving
 * priority ads first, and sets aside frequency-capped and deferred ads. fillCache() downloads
 * images until the configured maximum is reached, and fetchAdForDisplay() hands out a ready ad,
 * keeps it in fetchedAds for reuse and schedules another fill. Images live in this queue's own
 * reference-counted cache, and each newly cached ad releases the images of one fetched ad.
 */
package com.tapdaq.sdk.queues;

import android.content.Context;
import android.graphics.Bitmap;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.cache.CacheIntegrationServiceImpl;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.tasks.TDTaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdQueue
{
    private final CacheIntegrationServiceImpl cacheService;
    private final AdValidator adValidator;

    // all ads for that Type
    private final List<Ad> pendingAds;
    // ready to display
    private final Queue<Ad> readyAds;
    // have been fetched from the queue
    private final Queue<Ad> fetchedAds;
    // deferred, to be tried again later
    private final Queue<Ad> deferredAds;
    // past frequency cap
    private final Queue<Ad> cappedAds;
    //need to be img-cache'd
    private final Queue<Ad> uncachedAds;
    // priority queue

    private final Queue<Ad> priorityAds;

    final CreativeType creativeType;
    /**
     * Round-robin position in pendingAds. It wraps to 0 once past the end and advances only on
     * non-priority picks.
     */
    private int currentIndex;
    /**
     * Null until setQueueId is called.
     */
    private String queueId;

    AdQueue(CreativeType creativeType)
    {
        this.adValidator = new AdValidator();
        this.cacheService = new CacheIntegrationServiceImpl();
        this.pendingAds = new ArrayList<>();
        this.readyAds = new ConcurrentLinkedQueue<>();
        this.fetchedAds = new ConcurrentLinkedQueue<>();
        this.deferredAds = new ConcurrentLinkedQueue<>();
        this.cappedAds = new ConcurrentLinkedQueue<>();
        this.uncachedAds = new ConcurrentLinkedQueue<>();
        this.priorityAds = new ConcurrentLinkedQueue<>();

        this.creativeType = creativeType;
        currentIndex = 0;
    }

    private void cacheUncachedAds(Context context)
    {
        // Iterates over a snapshot because cacheAd re-adds failures to uncachedAds. Each ad
        // therefore gets one attempt per call, rather than the live queue feeding retries back
        // into this pass.
        Iterator<Ad> uncachedAdsIter = new ArrayList<>(uncachedAds).iterator();
        while (uncachedAdsIter.hasNext())
        {
            Ad uncachedAd = uncachedAdsIter.next();
            uncachedAds.remove(uncachedAd);
            cacheAd(context, uncachedAd);
        }
    }

    /**
     * On failure the ad waits in uncachedAds for the next fillCache. On success it becomes ready,
     * the availability callbacks fire, and one fetched ad's images are released if any fetched ads
     * exist.
     */
    private void cacheAd(Context context, Ad ad)
    {
        boolean imageCached = cacheService.cache(context, ad);
        if (!imageCached)
        {
            uncachedAds.add(ad);
        } else
        {
            readyAds.add(ad);
            notifyAdsAvailable(context);
            if (!fetchedAds.isEmpty())
                evictLastFetched();
        }
    }

    /**
     * Attaches the cached bitmaps to the ad. If the LRU evicted the creative image, or the icon of
     * a native ad, the ad is reinserted into pendingAds at currentIndex so it is selected next,
     * and false is returned. The creative image may already be set on the ad when the icon check
     * fails.
     */
    private boolean prepareForDisplay(Ad ad)
    {
        Bitmap adImage = cacheService.fetchCachedImage(ad.getCreative().getImageUrl());
        if (adImage != null)
        {
            ad.getCreative().setImage(adImage);
            if (ad instanceof NativeAd)
            {
                NativeAd nativeAd = (NativeAd) ad;
                Bitmap adIconImage = cacheService.fetchCachedImage(nativeAd.getIconUrl());
                if (adIconImage == null)
                {
                    TLog.warning("Android has trashed cached icon image.");
                    pendingAds.add(currentIndex, ad);
                    return false;
                } else
                {
                    nativeAd.setIconImage(adIconImage);
                }
            }
            return true;
        }
        TLog.warning("Android has trashed cached creative image.");
        pendingAds.add(currentIndex, ad);
        return false;
    }

    private void evictLastFetched()
    {
        // Works on an array snapshot. Its last element is the one most recently added to
        // fetchedAds, and its images are released once through removeFromCache.
        Object[] alreadyFetchedAds = fetchedAds.toArray();
        if (alreadyFetchedAds.length > 0)
        {
            Ad oldestFetchedAd = (Ad) alreadyFetchedAds[alreadyFetchedAds.length - 1];
            fetchedAds.remove(oldestFetchedAd);
            cacheService.removeFromCache(oldestFetchedAd);
        }
    }

    private void notifyAdsAvailable(Context context)
    {
        // The generic callback always fires first. Then exactly one type-specific callback
        // follows: portrait interstitial, landscape interstitial, or aspect ratio with size for
        // every other type.
        Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType);
 
        if(creativeType == CreativeType.INTERSTITIAL_PORTRAIT)
        {
            Tapdaq.tapdaq().callbacks().hasPortraitInterstitialAvailable();
        }
        else if(creativeType == CreativeType.INTERSTITIAL_LANDSCAPE)
        {
            Tapdaq.tapdaq().callbacks().hasLandscapeInterstitialAvailable();
        }
        else
        {
            Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType.getAspectRatio(),creativeType.getSize());
        }

    }

    final void fillCache(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings settings)
    {
        if (!uncachedAds.isEmpty()) cacheUncachedAds(context);

        Ad nextAd;
        // Counted after the uncached retries above. For example, a maximum of 5 with 2 ready and 1
        // still uncached gives 2 more selections. A zero or negative result skips the loop.
        int maxAdsToObtain =
                config.getMaxNumberOfCachedAdverts() - readyAds.size() - uncachedAds.size();
        List<Ad> newReadyCache = new ArrayList<>();

        for (int i = 0; i < maxAdsToObtain; i++)
        {
            nextAd = selectNextAd(context, config, statsManager, settings);
            if (nextAd != null)
            {
                newReadyCache.add(nextAd);
                cacheAd(context, nextAd);
            } else
            {
                TLog.info("No more valid ads available to cache.");
                break;
            }
        }
        // Drops the selections whose caching failed. The rest are moved to the tail of readyAds in
        // selection order, and removeAll also clears any earlier occurrence of the same ad.
        newReadyCache.retainAll(readyAds);
        readyAds.removeAll(newReadyCache);
        readyAds.addAll(newReadyCache);
    }

    private void notifyNoAdsAvailable(Context context)
    {
        Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType);
        if(creativeType == CreativeType.INTERSTITIAL_PORTRAIT)
        {
            Tapdaq.tapdaq().callbacks().hasNoPortraitInterstitialAvailable();
        }
        else if(creativeType == CreativeType.INTERSTITIAL_LANDSCAPE)
        {
            Tapdaq.tapdaq().callbacks().hasNoLandscapeInterstitialAvailable();
        }
        else
        {
            Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType.getAspectRatio(),creativeType.getSize());
        }
    }

    /**
     * Ads whose cap has lifted go back to pendingAds. Removing inside the for-each is allowed
     * because a ConcurrentLinkedQueue iterator never throws ConcurrentModificationException.
     */
    private void restoreCappedAds(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings settings)
    {
        for (Ad cappedAd : cappedAds)
        {
            if (!adValidator.hasReachedFrequencyCap(context, config, cappedAd, statsManager, settings))
            {
                pendingAds.add(cappedAd);
                cappedAds.remove(cappedAd);
            }
        }
    }

    /**
     * The returned ad stays in pendingAds, so later rounds can pick it again.
     */
    Ad selectNextAd(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings settings)
    {
        // 1. check if any capped ads are now uncapped and add them to the pendingList
        // 2. obtain the next ad from the pending list; if nothing remains, get from deferred queue.
        // if queue is still empty return null
        Ad nextValidAd = null;

        restoreCappedAds(context, config, statsManager, settings);

        while (!pendingAds.isEmpty())
        {
            // Removals below shrink the list, so the index may point past its end.
            if (currentIndex >= pendingAds.size())
                currentIndex = 0;

            boolean isPriority = false;
            Ad nextAd;
            if (!priorityAds.isEmpty())
            {
                nextAd = priorityAds.poll();
                // A polled priority ad is used only while it is still pending. Otherwise the
                // round-robin ad is taken and the polled one is discarded.
                if (pendingAds.contains(nextAd))
                {
                    isPriority = true;
                } else
                {
                    nextAd = pendingAds.get(currentIndex);
                    isPriority = false;
                }
            } else
            {
                nextAd = pendingAds.get(currentIndex);
            }

            // Capped and deferred ads leave pendingAds without advancing currentIndex, because the
            // removal shifts the next ad into that slot. For example, with [A, B, C], index 1 and
            // B deferred, the list becomes [A, C] and index 1 now holds C.
            if (adValidator.hasReachedFrequencyCap(context, config, nextAd, statsManager, settings))
            {
                TLog.info("Won't cache, creativeId=" + nextAd.getCreative().getCreativeId() + " has reached frequency cap.");
                cappedAds.add(nextAd);
                pendingAds.remove(nextAd);
                continue;
            }


            if (adValidator.shouldDefer(context, config, nextAd, statsManager))
            {
                deferredAds.add(nextAd);
                pendingAds.remove(nextAd);
                continue;
            }

            // Priority picks leave the round-robin position where it is.
            if (!isPriority)
                currentIndex = currentIndex + 1;

            nextValidAd = nextAd;
            break;

        }

        if (nextValidAd == null && !deferredAds.isEmpty())
        {
            // The head of deferredAds is returned and added back to the end of pendingAds. It
            // skips the cap and defer checks in this call.
            nextValidAd = deferredAds.remove();
            pendingAds.add(nextValidAd);
        }

        return nextValidAd;
    }

    String getQueueId()
    {
        return queueId;
    }

    /**
     * Clears every list except cappedAds and priorityAds, and resets currentIndex to 0. Null
     * or empty input only triggers the no-ads callbacks. Otherwise caching runs on the task queue.
     */
    void load(Context context, TapdaqConfig config, List<Ad> ads, TDStatsManager statsManager, AdSettings adSettings)
    {
        readyAds.clear();
        fetchedAds.clear();
        deferredAds.clear();
        uncachedAds.clear();
        pendingAds.clear();
        currentIndex = 0;

        if(ads == null || ads.isEmpty())
        {
            notifyNoAdsAvailable(context);
            return;
        }

        this.pendingAds.addAll(ads);
        // Caching runs on the task manager's queue, so this returns before any image is
        // downloaded.
        TDTaskManager.getInstance().executeInQueue(new FillCacheTask(this, context, config, statsManager, adSettings));
    }

    void setQueueId(String id)
    {
        queueId = id;
    }

    /**
     * Takes from readyAds first, then reuses the head of fetchedAds. An ad that fails
     * isValidForDisplay is dropped and the method recurses. Each recursion removes one ad, so it
     * ends once both queues are empty and then returns null. Every call, including each recursive
     * one, schedules another FillCacheTask.
     */
    public Ad fetchAdForDisplay(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings settings)
    {
        Ad nextAd = null;
        if (!readyAds.isEmpty())
        {
            nextAd = readyAds.remove();
            if (!adValidator.isValidForDisplay(context, config, nextAd, statsManager, settings))
                return fetchAdForDisplay(context, config, statsManager, settings);
        } else if (!fetchedAds.isEmpty())
        {
            nextAd = fetchedAds.remove();
            if (!adValidator.isValidForDisplay(context, config, nextAd, statsManager, settings))
                return fetchAdForDisplay(context, config, statsManager, settings);
        }

        TDTaskManager.getInstance().executeInQueue(new FillCacheTask(this, context, config, statsManager, settings));

        // attach the cached images; if they were evicted, requeue the ad with priority and try the next one
        if (nextAd != null)
        {
            if (!prepareForDisplay(nextAd))
            {
                // prepareForDisplay has already put the ad back in pendingAds. Queuing it as
                // priority makes the next selection re-cache it first. The recursion then tries
                // the next ready or fetched ad.
                priorityAds.add(nextAd);
                nextAd = fetchAdForDisplay(context, config, statsManager, settings);
            } else
            {
                // A shown ad goes to the tail of fetchedAds. From there it can be served again
                // when readyAds runs dry, or have its images released by evictLastFetched.
                fetchedAds.add(nextAd);
            }
        }

        return nextAd;
    }

    @Override
    public String toString()
    {
        return "AdQueue{" +
                "total number of ads=" + pendingAds.size() +
                ", number of cached ads=" + (readyAds.size() + fetchedAds.size()) +
                '}';
    }
}

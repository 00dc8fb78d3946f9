/*
 * Downloads ad images synchronously and keeps them in a memory-bounded LRU cache keyed by URL: the
 * creative image for every ad, plus the icon for native ads. Each entry pairs the bitmap with a
 * count of cached ads using that URL, so a shared image survives until its last user is released.
 * cache() downloads and stores, fetchCachedImage() reads without changing counts, and
 * removeFromCache() releases the same URLs that cache() stored. The LRU can still evict any entry
 * under memory pressure, whatever its count. Downloads block with retries, so cache() must run off
 * the main thread.
 */
package com.tapdaq.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.network.HttpClient;

public final class CacheIntegrationServiceImpl implements CacheIntegrationService
{
    // Capacity is 1/8th of the maximum heap size, in kilobytes.
    private LruCache imageCache = new LruCache<String, Pair<Bitmap, Integer>>((int) Runtime.getRuntime().maxMemory() / 1024 / 8)
    {
        @Override
        protected int sizeOf(String key, Pair<Bitmap, Integer> value)
        {
            // Sized in kilobytes to match the capacity's unit. For example, a 512×512 ARGB_8888
            // bitmap is 1,048,576 bytes and counts as 1024. Integer division makes a bitmap under
            // 1 KB count as 0.
            return value.first.getByteCount() / 1024;
        }
    };


    /**
     * A missing entry, either never stored or already evicted by the LRU, is ignored. A count of 1
     * or less removes the entry; otherwise the pair is replaced with the count lowered by one, so
     * 3 becomes 2.
     */
    private void releaseImage(String imageUrl)
    {
        Pair<Bitmap, Integer> imageAndRefCount = (Pair<Bitmap, Integer>) imageCache.get(imageUrl);
        if (imageAndRefCount != null)
        {
            if (imageAndRefCount.second <= 1)
            {
                imageCache.remove(imageUrl);
            } else
            {
                imageCache.put(imageUrl, new Pair(imageAndRefCount.first, (imageAndRefCount.second - 1)));
            }
        }
    }

    @Override
    public boolean cache(Context context, Ad ad)
    {
        boolean isCached = false;

        // The && short-circuits, so the icon is downloaded only after the creative image
        // succeeded. A creative image stored before a failed icon download stays cached with its
        // count raised.
        if (cacheCreativeImage(context, ad.getCreative()) && cacheIconImage(context, ad))
            isCached = true;

        if (isCached)
            TLog.info("Ad image was cached successfully. creativeId=" + ad.getCreative().getCreativeId());

        return isCached;
    }

    private boolean cacheCreativeImage(Context context, Creative creative)
    {
        String creativeImage = creative.getImageUrl();
        HttpClient httpClient = HttpClient.getInstance(context);
        Bitmap image = httpClient.executeSyncImageGET(creativeImage);
        // Null means every retry in executeSyncImageGET failed. Listeners are told the server
        // could not be reached.
        if (image == null)
        {
            TLog.error("Caching of creative image failed. creativeId=" + creative.getCreativeId());
            Tapdaq.tapdaq().callbacks().didFailToReachServer();
            return false;
        } else
        {
            storeImage(creativeImage, image);
            return true;
        }
    }

    private boolean cacheIconImage(Context context, Ad ad)
    {
        // Non-native ads have no icon, so they fall through as a success.
        if (ad instanceof NativeAd)
        {
            NativeAd nativeAd = (NativeAd) ad;
            String iconImageUrl = nativeAd.getIconUrl();
            HttpClient httpClient = HttpClient.getInstance(context);
            Bitmap iconImage = httpClient.executeSyncImageGET(iconImageUrl);
            if (iconImage == null)
            {
                TLog.error("Caching of icon and hence the native ad failed. creativeId=" + nativeAd.getCreative().getCreativeId());
                Tapdaq.tapdaq().callbacks().didFailToReachServer();
                return false;
            } else
            {
                storeImage(iconImageUrl, iconImage);
                return true;
            }
        }
        return true;
    }

    void storeImage(String imageUrl, Bitmap image)
    {
        // The imageCache holds the image and the number of ads in the cache that use this image in a Pair object
        // This reference is incremented each time an image is stored and decremented each time it is released.
        Pair<Bitmap, Integer> imageAndRefCount = (Pair<Bitmap, Integer>) imageCache.get(imageUrl);
        // The first store starts the count at 1. A repeat store replaces the bitmap with the
        // newest download and adds one, so a second ad with the same URL brings it to 2.
        if (imageAndRefCount == null)
            imageCache.put(imageUrl, new Pair(image, 1));
        else
            imageCache.put(imageUrl, new Pair(image, imageAndRefCount.second + 1));
    }

    @SuppressWarnings("unchecked")
    public Bitmap fetchCachedImage(String imageUrl)
    {
        // Returns null when the URL was never stored or was evicted. The lookup also marks the
        // entry as recently used in the LRU order.
        Pair<Bitmap, Integer> imageAndRefCount = (Pair<Bitmap, Integer>) imageCache.get(imageUrl);
        return (imageAndRefCount != null) ? imageAndRefCount.first : null;
    }

    public void removeFromCache(Ad ad)
    {
        // Mirrors cache(): it releases the creative URL and, for native ads, the icon URL, each
        // exactly once.
        releaseImage(ad.getCreative().getImageUrl());
        if (ad instanceof NativeAd)
            releaseImage(((NativeAd) ad).getIconUrl());
    }
}

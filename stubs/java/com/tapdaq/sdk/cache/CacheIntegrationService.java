// Stand-in for the Tapdaq SDK: caches an advert's images before it is shown.
package com.tapdaq.sdk.cache;

import android.content.Context;

import com.tapdaq.sdk.ads.Ad;

public interface CacheIntegrationService
{
	boolean cache(Context context, Ad ad);
}

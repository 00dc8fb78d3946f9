// Stand-in for the Tapdaq SDK: decides whether an advert may still be shown under its frequency cap.
package com.tapdaq.sdk.queues;

import android.content.Context;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;

class AdValidator
{
	boolean hasReachedFrequencyCap(Context context, TapdaqConfig config, Ad ad, TDStatsManager statsManager, AdSettings settings)
	{
		return settings.hasReachedFrequencyCap(context, ad);
	}

	boolean shouldDefer(Context context, TapdaqConfig config, Ad ad, TDStatsManager statsManager)
	{
		return false;
	}

	boolean isValidForDisplay(Context context, TapdaqConfig config, Ad ad, TDStatsManager statsManager, AdSettings settings)
	{
		return !hasReachedFrequencyCap(context, config, ad, statsManager, settings);
	}
}

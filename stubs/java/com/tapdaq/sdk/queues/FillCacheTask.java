// Stand-in for the Tapdaq SDK: fills an advert queue's cache in the background.
package com.tapdaq.sdk.queues;

import android.content.Context;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;

class FillCacheTask implements Runnable
{
	private final AdQueue queue;
	private final Context context;
	private final TapdaqConfig config;
	private final TDStatsManager statsManager;
	private final AdSettings settings;

	FillCacheTask(AdQueue queue, Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings settings)
	{
		this.queue = queue;
		this.context = context;
		this.config = config;
		this.statsManager = statsManager;
		this.settings = settings;
	}

	@Override
	public void run()
	{
		queue.fillCache(context, config, statsManager, settings);
	}
}

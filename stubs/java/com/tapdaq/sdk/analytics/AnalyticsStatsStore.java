// Stand-in for the Tapdaq SDK: holds click and impression stats until a send task takes them.
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.AnalyticsData;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class AnalyticsStatsStore
{
	private final Queue<AnalyticsData> pending = new ConcurrentLinkedQueue<>();

	void addStats(AnalyticsData data, Context context)
	{
		pending.add(data);
	}

	AnalyticsData poll()
	{
		return pending.poll();
	}
}

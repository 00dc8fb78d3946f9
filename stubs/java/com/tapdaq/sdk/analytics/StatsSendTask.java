// Stand-in for the Tapdaq SDK: hands the stored stats to the analytics service.
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

class StatsSendTask implements Runnable
{
	private final Context context;
	private final AnalyticsStatsStore store;
	private final TapdaqAnalyticsService service;

	StatsSendTask(Context context, AnalyticsStatsStore store, String applicationId, String targetingId)
	{
		this.context = context;
		this.store = store;
		this.service = new TapdaqAnalyticsServiceImpl(context, applicationId, targetingId);
	}

	@Override
	public void run()
	{
		AnalyticsData data;
		while((data = store.poll()) != null)
		{
			if(data instanceof ClickData)
				service.click(context, (ClickData) data);
			else if(data instanceof ImpressionData)
				service.sendImpression(context, (ImpressionData) data);
		}
	}
}

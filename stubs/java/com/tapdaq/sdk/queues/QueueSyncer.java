// Stand-in for the Tapdaq SDK: syncs advert queues with the ad server; none is reached, so every queue gets no ads.
package com.tapdaq.sdk.queues;

import android.content.Context;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;

import java.util.Collections;
import java.util.Map;

class QueueSyncer
{
	QueueSyncer(String advertServerUrl, String tapdaqClientId)
	{
	}

	void syncQueue(Context context, TapdaqConfig config, TDStatsManager statsManager, TDQueueManager queueManager, AdQueue queue, AdSettings adSettings)
	{
		queue.load(context, config, Collections.<Ad>emptyList(), statsManager, adSettings);
	}

	void syncQueues(Context context, TDStatsManager statsManager, TDQueueManager queueManager, Map<CreativeType, AdQueue> queuesByType, TapdaqConfig config, AdSettings adSettings)
	{
		for(CreativeType creativeType : config.getCreativeTypes())
		{
			AdQueue queue = queuesByType.get(creativeType);
			if(queue == null)
			{
				queue = new AdQueue(creativeType);
				queuesByType.put(creativeType, queue);
			}
			syncQueue(context, config, statsManager, queueManager, queue, adSettings);
		}
	}
}

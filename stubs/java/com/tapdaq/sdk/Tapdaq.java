// Stand-in for the Tapdaq SDK: sets up the SDK's queues, which the server stand-in (QueueSyncer) leaves without ads.
package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.AdUrls;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.queues.AdQueue;
import com.tapdaq.sdk.queues.TDQueueManager;

public class Tapdaq
{
	private static final String DEFAULT_PLACEMENT_TAG = "default";

	private static final Tapdaq instance = new Tapdaq();

	private TapdaqCallbacks callbacks = new TapdaqCallbacks();
	private TapdaqConfig config;
	private TDStatsManager statsManager;
	private AdSettings adSettings;
	private TDQueueManager queueManager;

	private Tapdaq()
	{
	}

	public static Tapdaq tapdaq()
	{
		return instance;
	}

	public TapdaqCallbacks callbacks()
	{
		return callbacks;
	}

	public void initialize(Activity activity, String applicationId, String clientKey, TapdaqCallbacks callbacks, TapdaqConfig config)
	{
		this.callbacks = callbacks;
		this.config = config;
		statsManager = new TDStatsManager(activity, applicationId, DEFAULT_PLACEMENT_TAG);
		adSettings = new AdSettings(activity);
		queueManager = new TDQueueManager(AdUrls.BASE.toString(), clientKey);
		queueManager.initiateQueues(activity, config, statsManager, adSettings);
	}

	public NativeAd fetchNativeAd(Context context, NativeAspectRatio aspectRatio, NativeSize size, TapdaqCallbacks callbacks)
	{
		CreativeType creativeType = CreativeType.get(aspectRatio, size);
		AdQueue queue = (queueManager == null) ? null : queueManager.getQueue(creativeType);
		Ad ad = (queue == null) ? null : queue.fetchAdForDisplay(context, config, statsManager, adSettings);

		if(ad == null)
		{
			callbacks.hasNoAdsAvailable(aspectRatio, size);
			return null;
		}

		NativeAd nativeAd = (NativeAd) ad;
		nativeAd.setStatsManager(statsManager);
		nativeAd.setAdSettings(adSettings);
		nativeAd.setCreativeType(creativeType);
		callbacks.hasAdsAvailable(aspectRatio, size);
		return nativeAd;
	}
}

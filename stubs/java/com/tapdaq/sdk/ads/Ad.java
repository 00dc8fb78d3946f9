// Stand-in for the Tapdaq SDK: an advert's identifiers, click target, frequency cap and placement tags.
package com.tapdaq.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapdaq.sdk.Creative;

public abstract class Ad
{
	protected final String applicationId;
	protected final String targetingId;
	protected final String subscriptionId;
	private final String clickUrl;
	private final boolean trackingDisplays;
	private final Integer frequencyCap;
	private final Integer frequencyCapDurationInDays;
	private final String[] placementTags;
	private Creative creative;

	protected Ad(String applicationId, String targetingId, String subscriptionId, String format, String clickUrl, boolean trackingDisplays, Integer frequencyCap, Integer frequencyCapDurationInDays, String[] placementTags)
	{
		this.applicationId = applicationId;
		this.targetingId = targetingId;
		this.subscriptionId = subscriptionId;
		this.clickUrl = clickUrl;
		this.trackingDisplays = trackingDisplays;
		this.frequencyCap = frequencyCap;
		this.frequencyCapDurationInDays = frequencyCapDurationInDays;
		this.placementTags = placementTags;
	}

	public String getApplicationId()
	{
		return applicationId;
	}

	public String getTargetingId()
	{
		return targetingId;
	}

	public String getSubscriptionId()
	{
		return subscriptionId;
	}

	public String getTrackingId()
	{
		return subscriptionId;
	}

	public boolean isTrackingDisplays()
	{
		return trackingDisplays;
	}

	public int getFrequencyCap()
	{
		return frequencyCap;
	}

	public int getFrequencyCapDurationInDays()
	{
		return frequencyCapDurationInDays;
	}

	public String[] getPlacementTags()
	{
		return placementTags;
	}

	public Creative getCreative()
	{
		return creative;
	}

	public Intent getClickIntent(Context context)
	{
		if(clickUrl == null)
			return null;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

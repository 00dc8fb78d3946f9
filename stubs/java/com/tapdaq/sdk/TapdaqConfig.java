// Stand-in for the Tapdaq SDK: which creative types the app shows, and the caching and frequency cap settings.
package com.tapdaq.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TapdaqConfig
{
	private static final int FREQUENCY_CAP_DURATION_IN_DAYS = 1;
	private static final int MAX_NUMBER_OF_CACHED_ADVERTS = 3;

	private final List<CreativeType> creativeTypes = new ArrayList<>();

	public TapdaqConfig(Activity activity)
	{
	}

	public TapdaqConfig withCreativeTypesSupport(CreativeType creativeType)
	{
		creativeTypes.add(creativeType);
		return this;
	}

	public List<CreativeType> getCreativeTypes()
	{
		return creativeTypes;
	}

	public int getFrequencyCapDurationInDays()
	{
		return FREQUENCY_CAP_DURATION_IN_DAYS;
	}

	public int getMaxNumberOfCachedAdverts()
	{
		return MAX_NUMBER_OF_CACHED_ADVERTS;
	}
}

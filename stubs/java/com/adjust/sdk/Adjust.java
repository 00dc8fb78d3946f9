// Stand-in for the Adjust SDK: attribution and event tracking, which here send nothing to any host.
package com.adjust.sdk;

public final class Adjust
{
	private Adjust()
	{
	}

	public static void onCreate(AdjustConfig adjustConfig)
	{
	}

	public static void onResume()
	{
	}

	public static void onPause()
	{
	}

	public static void trackEvent(AdjustEvent event)
	{
	}
}

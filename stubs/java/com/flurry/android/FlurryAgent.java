// Stand-in for Flurry analytics: the agent's calls do nothing and record nothing remote.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void setLogEnabled(boolean enabled)
	{
	}

	public static void init(Context context, String apiKey)
	{
	}

	public static void setCaptureUncaughtExceptions(boolean capture)
	{
	}

	public static void logEvent(String eventName)
	{
	}

	public static void logEvent(String eventName, Map<String, String> parameters)
	{
	}

	public static void onStartSession(Context context)
	{
	}

	public static void onEndSession(Context context)
	{
	}
}

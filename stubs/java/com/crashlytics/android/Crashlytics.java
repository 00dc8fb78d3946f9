// Stand-in for Crashlytics: crash reports and logs go to the device log instead of a server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable)
	{
		Log.w(TAG, "logException", throwable);
	}

	public static void log(String message)
	{
		Log.i(TAG, message);
	}

	public static void log(int priority, String tag, String message)
	{
		Log.println(priority, tag, message);
	}

	public static void setUserIdentifier(String identifier)
	{
	}

	public static void setUserName(String name)
	{
	}
}

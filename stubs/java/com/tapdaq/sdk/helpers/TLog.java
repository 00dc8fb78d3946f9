// Stand-in for the Tapdaq SDK: its log, written to the device log.
package com.tapdaq.sdk.helpers;

import android.util.Log;

public final class TLog
{
	private static final String TAG = "Tapdaq";

	private TLog()
	{
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void warning(String message)
	{
		Log.w(TAG, message);
	}

	public static void error(String message)
	{
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable throwable)
	{
		Log.e(TAG, message, throwable);
	}
}

// Stand-in for the Tapdaq SDK: facts about the device and its screen, read from Android.
package com.tapdaq.sdk.helpers;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class TDDeviceInfo
{
	private TDDeviceInfo()
	{
	}

	/**
	 * Slim screens are at least 3:2 (long side to short side).
	 */
	public static boolean getIsSlim(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		return longSide * 2 >= shortSide * 3;
	}

	/**
	 * No advertising id service is reached, so there is none.
	 */
	public static String getAdvertisementId(Context context)
	{
		return null;
	}

	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static int getAspectRatioWidth(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels / greatestCommonDivisor(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getAspectRatioHeight(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels / greatestCommonDivisor(metrics.widthPixels, metrics.heightPixels);
	}

	public static String getCountry(Context context)
	{
		return locale(context).getCountry();
	}

	public static String getLocale(Context context)
	{
		return locale(context).toString();
	}

	public static String getResolution(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	private static Locale locale(Context context)
	{
		return context.getResources().getConfiguration().locale;
	}

	private static int greatestCommonDivisor(int a, int b)
	{
		return (b == 0) ? Math.max(a, 1) : greatestCommonDivisor(b, a % b);
	}
}

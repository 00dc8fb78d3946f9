// Stand-in for the Tapdaq SDK: date arithmetic for frequency caps.
package com.tapdaq.sdk.helpers;

import java.util.concurrent.TimeUnit;

public final class TDDate
{
	private TDDate()
	{
	}

	public static long getDaysInMilliseconds(int days)
	{
		return TimeUnit.DAYS.toMillis(days);
	}
}

// Stand-in for Tango's internal ad utility: what an advertising id helper answers.
package com.prisatro.adutil;

import android.content.Context;

public interface IAdvertisingHelper
{
	String getAndroidAdvertisingID(Context context);

	boolean isLimitAdTrackingEnabled(Context context);
}

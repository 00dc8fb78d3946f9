// Stand-in for the Tapdaq SDK: the analytics events the SDK reports.
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

public interface TapdaqAnalyticsService
{
	boolean bootUp(Context context);

	boolean click(Context context, ClickData data);

	boolean sendImpression(Context context, ImpressionData data);
}

// Stand-in for the Tapdaq SDK: the analytics client; it reaches no analytics host, so nothing is sent (status 0).
package com.tapdaq.sdk.analytics;

import android.content.Context;

import org.json.JSONObject;

public class HttpAnalyticsClient implements AnalyticsClient
{
	private static final int NOT_SENT = 0;

	public HttpAnalyticsClient(Context context, String applicationId, String targetingId)
	{
	}

	@Override
	public int sendBootUp(JSONObject data)
	{
		return NOT_SENT;
	}

	@Override
	public int sendClick(JSONObject data)
	{
		return NOT_SENT;
	}

	@Override
	public int sendImpression(JSONObject data)
	{
		return NOT_SENT;
	}
}

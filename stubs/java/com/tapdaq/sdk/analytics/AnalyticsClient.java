// Stand-in for the Tapdaq SDK: sends analytics JSON and answers with an HTTP status code.
package com.tapdaq.sdk.analytics;

import org.json.JSONObject;

public interface AnalyticsClient
{
	int sendBootUp(JSONObject data);

	int sendClick(JSONObject data);

	int sendImpression(JSONObject data);
}

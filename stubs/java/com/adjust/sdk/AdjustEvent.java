// Stand-in for the Adjust SDK: an event to track, which is not sent anywhere.
package com.adjust.sdk;

public class AdjustEvent
{
	public AdjustEvent(String eventToken)
	{
	}

	public void setRevenue(double revenue, String currency)
	{
	}
}

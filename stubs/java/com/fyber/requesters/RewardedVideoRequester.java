// Stand-in for the Fyber SDK: requests a rewarded video, which is available only when a test says so.
package com.fyber.requesters;

import android.app.Activity;
import android.content.Intent;

import com.fyber.ads.AdFormat;

import java.util.Map;

public class RewardedVideoRequester
{
	/** Set by tests only: a request then finds a video, whose screen reports it watched to the end. */
	public static boolean available;

	private final RequestCallback callback;

	private RewardedVideoRequester(RequestCallback callback)
	{
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback)
	{
		return new RewardedVideoRequester(callback);
	}

	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester virtualCurrencyRequester)
	{
		return this;
	}

	public RewardedVideoRequester addParameters(Map<String, String> parameters)
	{
		return this;
	}

	public RewardedVideoRequester notifyUserOnCompletion(boolean notifyUser)
	{
		return this;
	}

	public void request(Activity activity)
	{
		if (available)
		{
			callback.onAdAvailable(new Intent("com.fyber.ads.REWARDED_VIDEO").putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		}
		else
		{
			callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
		}
	}
}

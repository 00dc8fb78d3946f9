// Stand-in for the Fyber SDK: requests a rewarded video, which is never available.
package com.fyber.requesters;

import android.app.Activity;

import com.fyber.ads.AdFormat;

import java.util.Map;

public class RewardedVideoRequester
{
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
		callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
	}
}

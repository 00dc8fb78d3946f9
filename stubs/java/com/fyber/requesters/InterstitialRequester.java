// Stand-in for the Fyber SDK: requests an interstitial, which is never available.
package com.fyber.requesters;

import android.app.Activity;

import com.fyber.ads.AdFormat;

public class InterstitialRequester
{
	private final RequestCallback callback;

	private InterstitialRequester(RequestCallback callback)
	{
		this.callback = callback;
	}

	public static InterstitialRequester create(RequestCallback callback)
	{
		return new InterstitialRequester(callback);
	}

	public void request(Activity activity)
	{
		callback.onAdNotAvailable(AdFormat.INTERSTITIAL);
	}
}

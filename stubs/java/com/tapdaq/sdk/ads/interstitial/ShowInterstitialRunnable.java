// Stand-in for the Tapdaq SDK: shows an interstitial's dialog on the main thread.
package com.tapdaq.sdk.ads.interstitial;

import android.content.Context;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;

class ShowInterstitialRunnable implements Runnable
{
	private final InterstitialAd interstitialAd;
	private final Context context;
	private final TDStatsManager statsManager;
	private final InterstitialAd ad;

	ShowInterstitialRunnable(InterstitialAd interstitialAd, Context context, TDStatsManager statsManager, InterstitialAd ad)
	{
		this.interstitialAd = interstitialAd;
		this.context = context;
		this.statsManager = statsManager;
		this.ad = ad;
	}

	@Override
	public void run()
	{
		Tapdaq.tapdaq().callbacks().willDisplayInterstitial();
		interstitialAd.createDialog(context, statsManager, ad).show();
		Tapdaq.tapdaq().callbacks().didDisplayInterstitial();
	}
}

// Stand-in for the Fyber SDK: a banner view that never has an ad to load.
package com.fyber.ads.banners;

import android.app.Activity;
import android.view.View;

import com.fyber.mediation.admob.banner.AdMobNetworkBannerSizes;

public class BannerAdView extends View
{
	private BannerAdListener listener;

	public BannerAdView(Activity activity)
	{
		super(activity);
	}

	public BannerAdView withListener(BannerAdListener listener)
	{
		this.listener = listener;
		return this;
	}

	public BannerAdView withNetworkSize(AdMobNetworkBannerSizes size)
	{
		return this;
	}

	public void load()
	{
		if(listener != null)
			listener.onAdError(new BannerAd(), "No ad available");
	}

	public void destroy()
	{
	}
}

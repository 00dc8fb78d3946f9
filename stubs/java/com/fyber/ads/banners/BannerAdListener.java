// Stand-in for the Fyber SDK: banner ad events.
package com.fyber.ads.banners;

public interface BannerAdListener
{
	void onAdError(BannerAd ad, String errorMessage);

	void onAdLoaded(BannerAd ad);

	void onAdClicked(BannerAd ad);

	void onAdLeftApplication(BannerAd ad);
}

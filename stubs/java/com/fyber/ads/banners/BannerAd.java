// Stand-in for the Fyber SDK: the banner ad handed to banner listeners.
package com.fyber.ads.banners;

public class BannerAd
{
	BannerAd()
	{
	}
}

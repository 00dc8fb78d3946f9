// Stand-in for Google Play services ads: the ad listener base class, every callback empty.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdLoaded()
	{
	}
}

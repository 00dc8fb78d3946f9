// Stand-in for the Fyber SDK: why an interstitial closed, as put in the result intent.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason
{
	ReasonError
}

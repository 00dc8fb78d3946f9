// Stand-in for the Fyber AdMob mediation: the banner sizes a banner view can ask for.
package com.fyber.mediation.admob.banner;

public enum AdMobNetworkBannerSizes
{
	BANNER
}

// Stand-in for the Tapdaq SDK: native ad sizes.
package com.tapdaq.sdk.ads.nativead;

public enum NativeSize
{
	SMALL,
	MEDIUM,
	LARGE
}

// Stand-in for the Tapdaq SDK: native ad aspect ratios (width X height).
package com.tapdaq.sdk.ads.nativead;

public enum NativeAspectRatio
{
	_1X1,
	_1X2,
	_2X1,
	_2X3,
	_3X2,
	_1X5,
	_5X1
}

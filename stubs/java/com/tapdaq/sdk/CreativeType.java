// Stand-in for the Tapdaq SDK: the kinds of creative, each a native aspect ratio and size, or an interstitial.
package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

public enum CreativeType
{
	SQUARE_SMALL(NativeAspectRatio._1X1, NativeSize.SMALL),
	SQUARE_MEDIUM(NativeAspectRatio._1X1, NativeSize.MEDIUM),
	SQUARE_LARGE(NativeAspectRatio._1X1, NativeSize.LARGE),
	NEWSFEED_TALL_SMALL(NativeAspectRatio._1X2, NativeSize.SMALL),
	NEWSFEED_TALL_MEDIUM(NativeAspectRatio._1X2, NativeSize.MEDIUM),
	NEWSFEED_TALL_LARGE(NativeAspectRatio._1X2, NativeSize.LARGE),
	NEWSFEED_WIDE_SMALL(NativeAspectRatio._2X1, NativeSize.SMALL),
	NEWSFEED_WIDE_MEDIUM(NativeAspectRatio._2X1, NativeSize.MEDIUM),
	NEWSFEED_WIDE_LARGE(NativeAspectRatio._2X1, NativeSize.LARGE),
	FULLSCREEN_TALL_SMALL(NativeAspectRatio._2X3, NativeSize.SMALL),
	FULLSCREEN_TALL_MEDIUM(NativeAspectRatio._2X3, NativeSize.MEDIUM),
	FULLSCREEN_TALL_LARGE(NativeAspectRatio._2X3, NativeSize.LARGE),
	FULLSCREEN_WIDE_SMALL(NativeAspectRatio._3X2, NativeSize.SMALL),
	FULLSCREEN_WIDE_MEDIUM(NativeAspectRatio._3X2, NativeSize.MEDIUM),
	FULLSCREEN_WIDE_LARGE(NativeAspectRatio._3X2, NativeSize.LARGE),
	STRIP_TALL_SMALL(NativeAspectRatio._1X5, NativeSize.SMALL),
	STRIP_TALL_MEDIUM(NativeAspectRatio._1X5, NativeSize.MEDIUM),
	STRIP_TALL_LARGE(NativeAspectRatio._1X5, NativeSize.LARGE),
	STRIP_WIDE_SMALL(NativeAspectRatio._5X1, NativeSize.SMALL),
	STRIP_WIDE_MEDIUM(NativeAspectRatio._5X1, NativeSize.MEDIUM),
	STRIP_WIDE_LARGE(NativeAspectRatio._5X1, NativeSize.LARGE),
	INTERSTITIAL_PORTRAIT(null, null),
	INTERSTITIAL_LANDSCAPE(null, null);

	private final NativeAspectRatio aspectRatio;
	private final NativeSize size;

	CreativeType(NativeAspectRatio aspectRatio, NativeSize size)
	{
		this.aspectRatio = aspectRatio;
		this.size = size;
	}

	public static CreativeType get(NativeAspectRatio aspectRatio, NativeSize size)
	{
		for(CreativeType creativeType : values())
		{
			if(creativeType.aspectRatio == aspectRatio && creativeType.size == size)
				return creativeType;
		}
		return null;
	}

	public static CreativeType toEnum(String name)
	{
		return valueOf(name);
	}

	public NativeAspectRatio getAspectRatio()
	{
		return aspectRatio;
	}

	public NativeSize getSize()
	{
		return size;
	}
}

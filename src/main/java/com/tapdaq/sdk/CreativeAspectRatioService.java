/*
 * Maps each creative type to the width and height terms of its aspect ratio, using two parallel
 * switches that must stay in step: for a given type, the width from the first and the height from
 * the second form the pair. For example, a tall fullscreen is 2:3, a wide strip 5:1 and a tall
 * newsfeed 1:2. Interstitial types ask the device helper whether the screen is slim and give 2:3
 * if so, else 3:4. Types not listed give 0 for both terms.
 */
package com.tapdaq.sdk;

import android.content.Context;

import com.tapdaq.sdk.helpers.TDDeviceInfo;

public class CreativeAspectRatioService
{
    /**
     * Returns the width term; the context is only read in the interstitial cases.
     */
    public static int getAspectRatioWidth(Context context, CreativeType creativeType)
    {
        switch (creativeType)
        {
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
            {
                return 2;
            }
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
            {
                return 3;
            }
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
            {
                return 1;
            }
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
            {
                return 5;
            }
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
            {
                // 3x4 ratio, 2x3 on slim screens
                boolean isSlim = TDDeviceInfo.getIsSlim(context);
                return isSlim ? 2 : 3;
            }
            // Squares are 1:1, so both switches return 1 for them.
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
            {
                return 1;
            }
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
            {
                return 1;
            }
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
            {
                return 2;
            }
            // Any type not named above yields 0, paired with a height of 0 from the other method.
            default:
            {
                return 0;
            }
        }
    }

    /**
     * Returns the height term matching getAspectRatioWidth; changing a case here without the same
     * case there changes that type's ratio.
     */
    public static int getAspectRatioHeight(Context context, CreativeType creativeType)
    {
        switch (creativeType)
        {
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
            {
                return 3;
            }
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
            {
                return 2;
            }
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
            {
                return 5;
            }
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
            {
                return 1;
            }
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
            {
                boolean isSlim = TDDeviceInfo.getIsSlim(context);
                // A slim screen gives 3 to pair with width 2; otherwise 4 pairs with width 3.
                return isSlim ? 3 : 4;
            }
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
            {
                return 1;
            }
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
            {
                return 2;
            }
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
            {
                return 1;
            }
            default:
            {
                return 0;
            }
        }
    }
}

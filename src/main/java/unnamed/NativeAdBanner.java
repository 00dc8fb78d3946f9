/*
 * Shows one Tapdaq native ad as an image inside a banner ImageView, only for certain game builds
 * on API 16 or later, and only when the server response enables cross ads. initialize checks those
 * conditions, starts the SDK with fetchCallbacks and forwards banner clicks to the ad. When the
 * SDK reports ads, fetchCallbacks fetches the first ad with displayCallbacks, which sizes the view
 * to the ad's aspect ratio, scales the bitmap, records a display and fades the view in on the UI
 * thread. refreshAd, called by the owner, hides the ad when the server turns cross ads off, or
 * fetches a new one after an hour. nativeAd, adShown and lastRefreshMillis are shared by these
 * three paths.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.crashlytics.android.Crashlytics;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

public class NativeAdBanner {

    /**
     * Static, so every instance shares this flag and the last initialize call decides it.
     */
    private static boolean tapdaqEnabled= false;

    /**
     * Same object as activity, kept as a Context for resource lookups and for reporting ad clicks
     * and displays.
     */
    private Context context;
    private Activity activity;
    private NativeSize size;
    private NativeAd nativeAd;
    private LinearLayout container;
    /**
     * True once the current ad is on screen; it stops displayCallbacks from showing the ad again,
     * and it is reset whenever a new ad should be shown.
     */
    private boolean adShown=false;
    private ImageView imageView;
    /**
     * SystemClock.elapsedRealtime of the last fetch, or of initialize; refreshAd refetches only
     * when more than an hour has passed since this value.
     */
    private long lastRefreshMillis;

    /**
     * Gates only the logs in initialize; the callbacks and refreshAd log regardless.
     */
    private  static boolean debugLogging= false;
    private static String TAG = "TapDaq";

    /**
     * Must run before refreshAd or any callback, since they use the views and context stored here.
     * When any condition below fails, the SDK is never started and the banner's visibility is left
     * as the layout set it.
     */
    public void initialize(final Activity activity, final ImageView banner, final LinearLayout container) {
        this.context= activity;
        this.activity= activity;
        this.imageView= banner;
        this.container= container;
        lastRefreshMillis = SystemClock.elapsedRealtime();
        // The same size is used for the supported creative type and for every fetch, so the two
        // stay consistent.
        this.size= NativeSize.SMALL;

        // MED ADS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
            (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID ||
             Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC ||
             Constants.GAME_SUB_ID == GameSubId.TANGO)
        ) {
            try {
                // Requires the server flag to be exactly 1 and the app id resource to be longer
                // than two characters. Any exception here, for example while reading the server
                // response or a resource, lands in the catch and disables Tapdaq.
                if (CommonApplication.getInstance().mainResponse.cross_ads_enabled == 1 &&
                     context.getResources().getString(R.string.tapdaq_appid).length() > 2) {

                    tapdaqEnabled = true;

                    final TapdaqConfig tpConfig = new TapdaqConfig(activity);
                    tpConfig.withCreativeTypesSupport(CreativeType.get(NativeAspectRatio._2X1, this.size));

                    Tapdaq.tapdaq().initialize(activity,
                            context.getResources().getString(R.string.tapdaq_appid),
                            context.getResources().getString(R.string.tapdaq_clientkey),
                            fetchCallbacks, tpConfig);

                    // Clicks before an ad has been fetched do nothing.
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nativeAd != null) nativeAd.triggerClick(context);
                        }
                    });

                    if (debugLogging) Logger.debug(TAG, "isTapDaqEnabled: true");
                }
                else {
                    tapdaqEnabled = false;
                    if (debugLogging) Logger.debug(TAG, "isTapDaqEnabled: false");
                }

            } catch (Exception ex) {
                tapdaqEnabled = false;
                if (debugLogging) Logger.debug(TAG, "isTapDaqEnabled: false -- EXCEPTION " + ex);
            }
        }
    }

    /**
     * Passed to Tapdaq.initialize. It fetches only while no ad is held, so later availability
     * reports are ignored until refreshAd clears nativeAd; hourly refetches come from refreshAd
     * instead.
     */
    TapdaqCallbacks fetchCallbacks = new TapdaqCallbacks() {
        @Override
        public void hasAdsAvailable(NativeAspectRatio _2X1, NativeSize size) {
            super.hasAdsAvailable(_2X1, size);
            if (nativeAd == null) {
                Logger.verbose(TAG, "initCallBacks.hasAdsAvailable");
                lastRefreshMillis = SystemClock.elapsedRealtime();
                nativeAd = Tapdaq.tapdaq().fetchNativeAd(context, NativeAspectRatio._2X1, NativeAdBanner.this.size, displayCallbacks);
            }
        }

    };

    /**
     * Passed to each fetchNativeAd call. It shows the held ad once, when the ad is available and
     * not yet shown.
     */
    TapdaqCallbacks displayCallbacks = new TapdaqCallbacks() {
        @Override
        public void hasAdsAvailable(NativeAspectRatio _2X1, NativeSize size) {
            super.hasAdsAvailable(_2X1, size);
            if (nativeAd != null && !adShown) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: a container 100 px high gives newHeight 105 and a left
                            // margin of 16; a 600x300 ad image then gives newWidth 600/300*105 =
                            // 210.
                            int height = container.getHeight();
                            int newHeight = (int)(height * 1.05f);
                            // A zero-width image is treated as a failed ad; adShown stays false,
                            // so a later availability report can try again.
                            if (nativeAd.getImage().getWidth() > 0) {
                                // The float cast avoids integer division of width by height.
                                int newWidth = (int)((float)nativeAd.getImage().getWidth() / nativeAd.getImage().getHeight() * newHeight);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
                                params.setMargins((int)(height * 0.16f), 0, 0, 0);
                                imageView.setLayoutParams(params);

                                Bitmap bitmap = DrawUtils.scaleBitmap(nativeAd.getImage(), newWidth, newHeight);
                                imageView.setImageBitmap(bitmap);
                                if (nativeAd != null) nativeAd.triggerDisplay(context);

                                Logger.debug(TAG, "adCallbacks.nativeAd = OK, width=" + nativeAd.getImage().getWidth() + " height=" + nativeAd.getImage().getHeight());
                                Logger.debug(TAG, "adCallbacks.nativeAd = OK, scale to width="+ bitmap.getWidth() + " height="+bitmap.getHeight() + " / imageView.getWidth: " + imageView.getWidth());

                                // Alpha is set to 0 before the view becomes visible, so the view
                                // does not appear at full opacity; it then fades to 1 over 333 ms.
                                PropertyAnimator.ofFloat(imageView, "alpha", new float[]{0.0f}).setDuration(0).start();
                                imageView.setVisibility(View.VISIBLE);
                                PropertyAnimator.ofFloat(imageView, "alpha", new float[]{0.0f, 1.0f}).setDuration(333).start();
                                adShown = true;

                            } else {
                                Logger.error(TAG,"adCallbacks.nativeAd = NOK, width=0! Error");
                                adShown = false;
                            }
                        }
                        catch (Exception ex) {
                            // Any failure is reported to Crashlytics and leaves adShown false,
                            // which allows a retry.
                            Crashlytics.logException(ex);
                            adShown = false;
                            Logger.error(TAG,"Ex: " + ex);
                        }
                    }
                });
            }
        }
    };

    /**
     * Has no effect unless initialize enabled Tapdaq. A server value of 0 hides the banner and
     * drops the ad, so the next fetchCallbacks report fetches again. Any other value only
     * refetches once more than an hour has passed.
     */
    public void refreshAd() {
        // MED ADS
        if (tapdaqEnabled) {
            if (CommonApplication.getInstance().mainResponse.cross_ads_enabled == 0) {
                imageView.setVisibility(View.GONE);
                nativeAd = null;
                adShown = false;
            }
            else {
                if (SystemClock.elapsedRealtime() - lastRefreshMillis > 3600000L) {// 1h = 3600000ms
                    Logger.verbose(TAG, "updMainResponse.TapDaq.getNewAdd");
                    lastRefreshMillis = SystemClock.elapsedRealtime();
                    // Resetting adShown lets displayCallbacks show the new ad when it arrives; the
                    // previous image stays on screen until then.
                    nativeAd = Tapdaq.tapdaq().fetchNativeAd(context, NativeAspectRatio._2X1, this.size, displayCallbacks);
                    adShown = false;
                }
            }
        }
    }
}

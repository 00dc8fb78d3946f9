/*
 * Fetches the device advertising ID and limit-ad-tracking flag from Google Play Services through
 * reflection, and keeps them in one shared singleton. A caller starts the fetch with
 * asyncGetAdvertisingInfo, which runs it on a new thread. The two getters then return whatever has
 * been stored so far, without waiting.
 */
package com.cydefen.sdk;

import android.content.Context;
import android.util.Log;

import com.prisatro.adutil.IAdvertisingHelper;

import java.lang.reflect.Method;

public class AndroidAdvertisingIdHelper implements IAdvertisingHelper {
    private static final String TAG = "AndroidAdvertisingIdHelper";

    private final static AndroidAdvertisingIdHelper mHelper = new AndroidAdvertisingIdHelper();

    class AdInfo {
        /**
         * Volatile because the fetch thread writes these fields and other threads read them; until
         * a fetch completes, readers see the not-ready marker with tracking treated as limited.
         */
        volatile String mAndroidAdvertisingID = "ADVERTISING_ID_NOT_READY";
        volatile boolean mIsLimitAdTrackingEnabled = true;

        private AdInfo() {
        }
    };

    private final AdInfo mInfo = new AdInfo();

    private AndroidAdvertisingIdHelper() {
    }

    public static AndroidAdvertisingIdHelper getInstance() {
        return mHelper;
    }

    public void asyncGetAdvertisingInfo(final Context c) {
        try {
            // Google Play Services is looked up by reflection so it stays an optional dependency
            final Class<?> cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            final Class clsAdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            final Method mtdGetAdvertisingIdInfo = cls.getMethod("getAdvertisingIdInfo", Context.class);
            final Method mtdGetId = clsAdClientInfo.getMethod("getId");
            final Method mtdIsLimitAdTrackingEnabled = clsAdClientInfo.getMethod("isLimitAdTrackingEnabled");

            // Each call starts another thread; the reflection lookups above run on the caller's
            // thread, and a failure there sets the not-available marker before any thread exists.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Object o = mtdGetAdvertisingIdInfo.invoke(null, c);
                        // The flag is stored before the ID, so a reader may briefly see tracking
                        // off while the ID still holds the not-ready marker.
                        mInfo.mIsLimitAdTrackingEnabled = (Boolean) mtdIsLimitAdTrackingEnabled.invoke(clsAdClientInfo.cast(o));
                        if (mInfo.mIsLimitAdTrackingEnabled) {
                            // When tracking is limited the real ID is never read; the limited
                            // marker is stored instead.
                            mInfo.mAndroidAdvertisingID = ADVERTISING_ID_LIMITED;
                        } else {
                            mInfo.mAndroidAdvertisingID = (String) mtdGetId.invoke(clsAdClientInfo.cast(o));
                        }
                    } catch (Exception e) {
                        // If the flag was stored before the failure, it keeps that value while the
                        // ID becomes not-available.
                        mInfo.mAndroidAdvertisingID = ADVERTISING_ID_NOT_AVAILABLE;
                        e.printStackTrace();
                    }
                }});
            thread.start();
        } catch (Exception e) {
            Log.e(TAG, "Google Play Service is not setup properly");
            mInfo.mAndroidAdvertisingID = ADVERTISING_ID_NOT_AVAILABLE;
            e.printStackTrace();
        }
    }

    @Override
    public String getAndroidAdvertisingID(Context context) {
        return mInfo.mAndroidAdvertisingID;
    }

    @Override
    public boolean isLimitAdTrackingEnabled(Context context) {
        return mInfo.mIsLimitAdTrackingEnabled;
    }


    private static final String ADVERTISING_ID_NOT_AVAILABLE = "ADVERTISING_ID_NOT_AVAILABLE";
    private static final String ADVERTISING_ID_NOT_READY = "ADVERTISING_ID_NOT_READY";
    private static final String ADVERTISING_ID_LIMITED = "ADVERTISING_ID_LIMITED";
}

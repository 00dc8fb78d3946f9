/*
 * Keeps one process-wide cached location and fetches a fresh fix through a pluggable provider when
 * the cached one is too old for the caller. Callers wait either as a single client or as keyed
 * callbacks, and both are held only weakly. A request goes from getLocationWithClient or
 * getLocationWithCallback to checkProviderMode, then is posted to the main looper, where
 * doGetLocation starts a provider session tagged with a time-based id and a 5-second timeout.
 * Success, failure and timeout all pass through mProviderCallback, which drops stale sessions,
 * clears session state, stores and persists any new fix, then notifies the waiters. updateContext
 * must be called before requests can fetch anything.
 */
package com.prisatro.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.prisatro.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationService {
    private static final String TAG = "LocationService";
    private static LocationService sInstance;
    /**
     * Storage key for the persisted fix, built from the class's canonical name plus ".lastKnown".
     */
    private static final String LAST_KNOW_LOCATION_KEY = LocationService.class.getCanonicalName() + ".lastKnown";

    /**
     * Negative codes handed to LocationServiceClient.onGetLocationFailed; a timeout reaches the
     * client through the provider callback path.
     */
    private static final int ERROR_TIME_OUT = -1;
    private static final int ERROR_CANCELED = -2;
    private static final int ERROR_NOT_INITIALIZED = -3;

    private LocationService() {}

    /**
     * Synchronized, so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized LocationService getInstance() {
        if (sInstance == null) {
            sInstance = new LocationService();
        }
        return sInstance;
    }
    
    /**
     * Static, so it can run before any instance method; settings lookups, storage and provider
     * calls all read this context.
     */
    public static synchronized void updateContext(Context context) {
        getInstance().mContext = context;
    }

    /**
     * If no provider is ever set, initProvider creates a LocationProviderImplAndroid on first use.
     */
    public synchronized void setProvider(LocationProvider provider) {
        mProvider = provider;
    }

    /**
     * Only consults storage and then the provider while the cache is invalid, and each candidate
     * is adopted only if it is newer; the cached object is returned even if it is still invalid.
     */
    public Location getLastKnownLocation() {
        if (!mLastLocation.isValid()) {
            updateLastLocationFromLocalStorage();
            updateLastLocationFromProvider();
        }
        return mLastLocation;
    }

    private void updateLastLocationFromLocalStorage() {
        // The flag is set only when a context exists, so storage is read once per process, but
        // that read is retried later if no context was set yet.
        if (!mLastLocationLoaded && mContext != null) {
            mLastLocationLoaded = true;
            updatLastLocation(Location.retrieveLocation(mContext, LAST_KNOW_LOCATION_KEY));
        }
    }

    private void updateLastLocationFromProvider() {
        if (mContext != null) {
            // initProvider guarantees mProvider is non-null before it is asked for its last known
            // fix.
            initProvider();
            updatLastLocation(mProvider.getLastKnownLocation(mContext));
        }
    }

    private void updatLastLocation(Location location) {
        // Accepts only a valid candidate that is strictly newer: with a cache time of 1000, a
        // candidate at 900 or 1000 is ignored and one at 1200 replaces it; an invalid cache is
        // replaced by any valid candidate.
        if (location != null && location.isValid()
                && (!mLastLocation.isValid() || mLastLocation.getTime() < location.getTime())) {
            mLastLocation = location;
        }
    }

    public boolean isLocationAccessEnabled() {
        // getSystemLocationMode falls back to per-provider flags when the secure setting cannot be
        // read.
        return getSystemLocationMode() != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Always returns the cached location; the client is answered synchronously when the cache is
     * fresh, otherwise later from the provider callback.
     */
    public Location getLocationWithClient(WeakReference<LocationServiceClient> clientRef,
            long expiredTime) {
        getLastKnownLocation();
        LocationService.LocationServiceClient client = clientRef.get();

        if (mContext == null) {
            Log.e(TAG, "LocationService has not been initialized! call updateContext!");
            client.onGetLocationFailed(ERROR_NOT_INITIALIZED);
        } else {
            Log.i(TAG, "getLocationWithClient " + client + " expireTime: " + expiredTime);
            LocationServiceClient cur = mGetLocationClientRef.get();
            // Only one client can wait at a time, so a different pending client is told
            // ERROR_CANCELED before it is dropped.
            if (cur != null && cur != client) {
                Log.w(TAG, "old location client " + cur +
                        " is not cleaned! new client " + client);
                // Notify previous client that the request for location has been canceled
                cur.onGetLocationFailed(ERROR_CANCELED);
            }
            // The slot is cleared unconditionally and filled again only if a fetch is needed.
            mGetLocationClientRef.clear();

            if (!mLastLocation.isExpired(expiredTime)) {
                Log.v(TAG, "getLocationWithClient return last location " + mLastLocation);
                client.onLocationGot(mLastLocation);
            } else {
                // Held weakly so the service does not keep the client alive; if the client is
                // collected before the result, nobody is notified.
                mGetLocationClientRef = new WeakReference<LocationServiceClient>(client);
                checkProviderMode();
            }
        }

        return mLastLocation;
    }

    /**
     * Each key holds at most one callback, and registering the same key again replaces the earlier
     * one.
     */
    public Location getLocationWithCallback(String key, WeakReference<LocationServiceCallback> callbackRef,
            long expiredTime) {
        getLastKnownLocation();
        LocationService.LocationServiceCallback callback = callbackRef.get();

        if (mContext == null) {
            Log.e(TAG, "LocationService has not been initialized! call updateContext!");
            callback.onLocationGot(mLastLocation);
        }
        else {
            Log.v(TAG, "getLocationWithCallback " + key + " expireTime: " + expiredTime);
            if (!mLastLocation.isExpired(expiredTime)) {
                Log.v(TAG, "getLocationWithCallback return last location " + mLastLocation);
                callback.onLocationGot(mLastLocation);
                // Locked because notifyCallbacks snapshots and clears the same map under this
                // lock.
                synchronized (this) {
                    mCallbacksRef.remove(key);
                }
            } else {
                synchronized (this) {
                    mCallbacksRef.put(key, new WeakReference<LocationServiceCallback>(callback));
                }
                checkProviderMode();
            }
        }

        return mLastLocation;
    }
    
    /**
     * Fetches in high-accuracy mode; when location is off, it tells the client and answers
     * callbacks with the cached fix; in any other mode it fetches, unless the device supports the
     * secure mode setting and the client returns true from onHighAccuracyOff. Java matches cases
     * by value, so default sitting before LOCATION_MODE_OFF changes nothing, and each branch ends
     * in break.
     */
    private void checkProviderMode() {
        int locationMode = getSystemLocationMode();
        LocationServiceClient client = mGetLocationClientRef.get();
        switch (locationMode) {
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY: 
                doGetLocationInMainLoop();
                break;
            default: 
                // Without a waiting client, a lower-accuracy mode always proceeds to fetch.
                if (supportHighAccuracyMode() && client != null && client.onHighAccuracyOff()) {
                    notifyCallbacks();
                    mGetLocationClientRef.clear();
                    break;
                }
                doGetLocationInMainLoop();
                break;
            case Settings.Secure.LOCATION_MODE_OFF:
                if (client != null) {
                    client.onLocationOff();
                    mGetLocationClientRef.clear();
                }
                notifyCallbacks();
                break;
        }         
    }    

    private void doGetLocationInMainLoop() {
        // Running on the main looper makes the no-argument Handler in doGetLocation bind to the
        // main thread's looper, so the timeout has a looper to run on.
        m_mainHandler = new Handler(Looper.getMainLooper());
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doGetLocation();
            }
        });
    }

    private void doGetLocation() {
        Log.i(TAG, "doGetLocation");
        // Zero means idle, and a nonzero id is the start time in milliseconds of the session in
        // flight. A second request during a session starts nothing new; its waiter was already
        // stored and is notified when that session ends.
        if (mSessionId == 0) {
            // use current time as session id
            mSessionId = new Date().getTime();

            // start a new request
            initProvider();
            mProvider.getCurrentLocation(mContext, mProviderCallback, mSessionId);

            // timeout timer for the request
            mTimeoutHandler = new Handler();

            // Captured in a final local so the timeout can tell whether its own session is still
            // current.
            final long sessionId = mSessionId;
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "location request " + sessionId + " timeout!");
                    // A timeout for a session that already ended must not cancel a newer session.
                    if (sessionId != mSessionId) {
                        Log.v(TAG, "timeout not for current request, discard");
                        return;
                    }

                    if (mProvider != null) {
                        // cancel the pending request, then report the timeout
                        mProvider.cancel(sessionId);
                        mProviderCallback.onGetLocationFailed(ERROR_TIME_OUT, sessionId);
                        clearRequest();
                    }
                }
            };
            // GET_LOCATION_TIME_OUT is 5000 ms.
            mTimeoutHandler.postDelayed(mTimeoutRunnable, GET_LOCATION_TIME_OUT);
        } else {
            Log.i(TAG, "getting location in process");
        }
    }

    /**
     * One callback object is handed to the provider for every session, and the session id keeps
     * each result tied to its request.
     */
    private LocationProvider.LocationProviderCallback mProviderCallback
            = new LocationProvider.LocationProviderCallback() {
        @Override
        public void onGetLocationDone(Location location, long sessionId) {
            // Once a session ends, mSessionId is 0 or a newer id, so late results from cancelled
            // or timed-out sessions are dropped here.
            if (sessionId != mSessionId) {
                Log.i(TAG, "discard onGetLocationDone for " + sessionId + " discard, current session " + mSessionId);
                return;
            }

            // clear activity state
            clearRequest();

            if (location != null) {
                Log.v(TAG, "onGetLocationDone " + location);
                // Unlike updatLastLocation, a fresh fix replaces the cache without comparing times
                // and is persisted under the same key that getLastKnownLocation reloads.
                mLastLocation = location;
    
                // save to local storage
                mLastLocation.persistLocation(mContext, LAST_KNOW_LOCATION_KEY);
            }
            else {
                Log.v(TAG, "onGetLocationDone cannot get location!");
            }

            // notify callbacks
            LocationServiceClient clientActivity = (LocationServiceClient) mGetLocationClientRef.get();
            if (clientActivity != null) {
                // Also runs when the provider returned null, so the client then receives the
                // previous cached location.
                clientActivity.onLocationGot(mLastLocation);
                mGetLocationClientRef.clear();
            }

            notifyCallbacks();
        }

        @Override
        public void onGetLocationFailed(int error, long sessionId) {
            Log.i(TAG, "onGetLocationFailed for " + sessionId);
            if (sessionId != mSessionId) {
                Log.i(TAG, "discard onGetLocationFailed current session " + mSessionId);
                return;
            }

            // Clear activity state
            clearRequest();

            // Notify callbacks
            LocationServiceClient clientActivity = (LocationServiceClient) mGetLocationClientRef.get();
            if (clientActivity != null) {
                // Only the client learns the error code; callbacks get the cached location,
                // because their interface has no failure method.
                clientActivity.onGetLocationFailed(error);
                mGetLocationClientRef.clear();
            }
            
            notifyCallbacks();
        }
    };

    /**
     * Returns the service to idle: the provider is reset, the session id is set to 0 so the next
     * doGetLocation starts a new session, and the pending timeout is removed.
     */
    private void clearRequest() {
        resetProvider();
        mSessionId = 0;
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler = null;
            mTimeoutRunnable = null;
        }

    }

    private void resetProvider() {
        mProvider.reset();
    }

    private void initProvider() {
        Log.d(TAG, "initProvider");
        if (mProvider == null) {
            Log.e(TAG, "create provider");
            mProvider = new LocationProviderImplAndroid();
        }
    }
    
    private void notifyCallbacks() {
        HashMap<String, WeakReference<LocationServiceCallback>> map;
        synchronized (this) {
            // Snapshot and clear under the lock, then invoke outside it, so callbacks can register
            // again while being notified; each registration is answered at most once, and
            // collected referents are skipped.
            map = new HashMap<String, WeakReference<LocationServiceCallback>>(mCallbacksRef);
            mCallbacksRef.clear();
        }
        
        Set<Map.Entry<String, WeakReference<LocationServiceCallback>>> s = map.entrySet();
        Iterator<Map.Entry<String, WeakReference<LocationServiceCallback>>> i = s.iterator();
        while(i.hasNext()) {
           Map.Entry<String, WeakReference<LocationServiceCallback>> entry = i.next();
           LocationServiceCallback callback = (LocationServiceCallback) entry.getValue().get();
           if (callback != null) {
               Log.v(TAG, "notifyCallbacks  " + entry.getKey());
               callback.onLocationGot(mLastLocation);
           }
        }
    }
    
    public boolean supportHighAccuracyMode() {
        Log.v(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        // The secure LOCATION_MODE setting exists from API 19 on.
        return Build.VERSION.SDK_INT >= 19;
    }
    
    public int getSystemLocationMode() {
        int locationMode;
        try {
            // When the setting cannot be read, the mode is derived from which providers are
            // enabled instead.
            locationMode = Settings.Secure.getInt(mContext.getContentResolver()
                    , Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            locationMode = getSystemLocationModeFromProvider();
        }
        
        Log.v(TAG, "getSystemLocationMode " + locationMode);
        return locationMode;
    }

    /**
     * GPS plus network gives HIGH_ACCURACY, GPS alone gives SENSORS_ONLY, any other enabled
     * non-passive provider gives BATTERY_SAVING, and none gives OFF. For example, if only network
     * is enabled, the result is BATTERY_SAVING.
     */
    private int getSystemLocationModeFromProvider() {
        boolean isGpsEnabled = false;
        boolean isNetEnabled = false;
        boolean isProviderEnabled = false;
        LocationManager locationManager = (LocationManager)mContext
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            Log.v(TAG, "provider " + provider
                    + " " + locationManager.isProviderEnabled(provider));
            // The passive provider is skipped, so being enabled alone never counts as location
            // being on.
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                continue;
            }
            if (locationManager.isProviderEnabled(provider) == true) {
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    isGpsEnabled = true;
                }
                if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    isNetEnabled = true;
                    isProviderEnabled = true;
                } else {
                    isProviderEnabled = true;
                }
            }
        }
        
        if (isGpsEnabled && isNetEnabled) {
            return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else if (isGpsEnabled) {
            return Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        } else if (isProviderEnabled) {
            return Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
        } else {
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    private Context mContext;

    private LocationProvider mProvider;

    private long mSessionId;
    // Mapping between Callbacks and their IDs
    private HashMap<String, WeakReference<LocationServiceCallback>> mCallbacksRef
            = new HashMap<String, WeakReference<LocationServiceCallback>>();
    /**
     * Starts as an empty weak reference, so get() returns null instead of the field itself being
     * null.
     */
    private WeakReference<LocationServiceClient> mGetLocationClientRef = new WeakReference<LocationServiceClient>(null);

    Handler m_mainHandler;
    Handler mTimeoutHandler;
    Runnable mTimeoutRunnable;
    /**
     * Starts as a fresh Location, and getLastKnownLocation keeps loading from storage and the
     * provider while it is invalid.
     */
    private Location mLastLocation = new Location();
    private boolean mLastLocationLoaded = false;

    private static final long GET_LOCATION_TIME_OUT = 5000; // 5 seconds

    /**
     * Implementations tag every result with the session id they were given; the service ignores
     * results whose id is not current.
     */
    public interface LocationProvider {
        /**
         * getCurrentLocation, callback when the location is available
         *
         * @param context
         * @param callback
         * @param sessionId
         */
        void getCurrentLocation(Context context, LocationProviderCallback callback, long sessionId);

        /**
         * cancel the pending getCurrentLocation request.
         * It is called when the request has not been finished in timely manner.
         */
        void cancel(long sessionId);

        /**
         * reset provider resource related to last get-location session,
         * at the end of each get-location session (get-success, get-failure, get-timeout)
         */
        void reset();

        Location getLastKnownLocation(Context context);

        public interface LocationProviderCallback {
            void onGetLocationDone(Location result, long sessionId);
            void onGetLocationFailed(int error, long sessionId);
        }
    }

    /**
     * Keyed waiter that receives only a location, fresh or cached, whether the fetch succeeds,
     * fails or is skipped.
     */
    public interface LocationServiceCallback {
        public void onLocationGot(Location location);
    }

    /**
     * Single waiter that also hears about failures, location being off, and lower-accuracy modes.
     */
    public interface LocationServiceClient {
        public void onLocationGot(Location location);
        public void onGetLocationFailed(int error);
        /**
         * Called when high accuracy is not available (e.g. low accuracy, GPS off, google location accuracy off)
         * @return false to allow user to continue in low accuracy mode.
         * @return true to stop to wait for asynchronous getting location
         */
        public boolean onHighAccuracyOff();

        /**
         * This method is triggered when location service is OFF.
         * At this point, you can either start an activity to enable location service,
         * or simply ignore the service being inactive.
         */
        public void onLocationOff();
    };
};

/*
 * Supplies locations to LocationService from the platform LocationManager, one session at a time.
 * getLastKnownLocation answers at once with the best cached fix from all providers, or an invalid
 * sentinel Location. getCurrentLocation stores a callback and session id, seeds m_location with
 * that cached fix and asks every enabled provider for updates. The first non-null fix is merged
 * with the seed, delivered once through callBackIfNeeded, and ends all updates. reset and cancel
 * drop the callback and the updates so nothing is delivered afterwards; cancel does so only for
 * the session that is still current.
 */
package com.prisatro.location;

import android.content.Context;
import android.os.Bundle;

import com.prisatro.util.Log;

import java.util.Date;
import java.util.List;

public class LocationProviderImplAndroid implements android.location.LocationListener, LocationService.LocationProvider  {
    private static final String TAG = "LocationProviderImplAndroid";
    
    /**
     * Fetched lazily from the Context by either get method; reset skips removal while it is null,
     * and cancel relies on one of those methods having run.
     */
    android.location.LocationManager m_locationManager;
    /**
     * Best fix seen so far for the current session, kept as a platform Location and copied into
     * the app's Location type on delivery.
     */
    android.location.Location m_location = null;
    
    LocationProviderCallback mCallback;
    /**
     * Echoed back to the callback so LocationService can match a result to its request; a later
     * getCurrentLocation overwrites it along with the callback.
     */
    long mSessionId;

    @Override
    public Location getLastKnownLocation(Context context) {
        if (m_locationManager == null)
        {
            m_locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        
        
        // get the last known location in shortest time
        m_location = LocationProviderImplAndroid.getLastBestLocation(m_locationManager);
        
        // Never null: with no cached fix the caller gets the -1000/-1000 sentinel that
        // Location.isValid rejects.
        Location loc = new Location();
        if (m_location != null) {
            loc = new Location(m_location);
        }
        
        return loc;
    }

    @Override
    public void getCurrentLocation(Context context, LocationProviderCallback callback,
            long sessionId) {
        mCallback = callback;
        mSessionId = sessionId;
        
        if (m_locationManager == null)
        {
            m_locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        
        // get the last known location in shortest time
        m_location = LocationProviderImplAndroid.getLastBestLocation(m_locationManager);
        
        // now start the listener to wait for accurate location
        final List<String> temptProviders = m_locationManager.getProviders(true);
        
        // With no enabled provider no update will come, so the cached fix, possibly null, is
        // delivered at once.
        if (temptProviders.isEmpty()) {
            Log.d(TAG, "No available location providers");
            callBackIfNeeded();
        }
        else {
            for (String providerStr : temptProviders) 
            {
                if (providerStr != null) {
                    Log.d(TAG, "requestLocationUpdates " + providerStr + "/" + m_locationManager.isProviderEnabled(providerStr));
                    // Zero time and zero distance ask for the first fix as soon as possible;
                    // onLocationChanged removes the listener after it.
                    m_locationManager.requestLocationUpdates(providerStr, 0, 0, LocationProviderImplAndroid.this);
                }
            }
        }
    }

    @Override
    public void reset() {
        mCallback = null;
        mSessionId = 0;
        if (m_locationManager != null)
        {
            m_locationManager.removeUpdates(this);
        }
    }
    
    @Override
    public void cancel(long sessionId) {
        // An id from an earlier session does nothing, so it cannot cancel a newer request.
        if (sessionId == mSessionId) {
            mCallback = null;
            mSessionId = 0;
            m_locationManager.removeUpdates(this);
        }
    }
    
    /**
     * Compute the evaluate score for the location which should take the following into account
     * 1. Timestamp
     * 2. Accuracy
     */
    private static float evaluateLocationResult(android.location.Location l) 
    {
        long nowTime = (new Date()).getTime();
        long lastUpdateUsedTimeInSeconds = nowTime - l.getTime();
        lastUpdateUsedTimeInSeconds = (lastUpdateUsedTimeInSeconds >= 0 ? lastUpdateUsedTimeInSeconds:0);
        // weighted and sum them up together: every 6 seconds of age costs as much as 1 meter of accuracy
        final float score = -(float)lastUpdateUsedTimeInSeconds / 6000.0F - l.getAccuracy(); 
        return score;
    }
    
    /**
     * Compare two different locations, return the one which has a better state. Better state means:
     * 1. more accurate.
     * 2. in smaller delay
     */
    private static android.location.Location getBetterResult(android.location.Location l1, android.location.Location l2) 
    {
        android.location.Location retval = null;
        if (l1 == null) {
            retval = l2;
        }
        else if (l2 == null) {
            retval = l1;
        }
        else {
            float score1 = evaluateLocationResult(l1);
            float score2 = evaluateLocationResult(l2);
            // On a tie the second argument is kept, which in onLocationChanged is the new fix.
            if (score1 > score2) {
                retval = l1;
            }
            else{
                retval = l2;
            }
        }
        return retval;
    }
    
    @Override
    public void onLocationChanged(android.location.Location location) 
    {
        if (location == null) 
        {
            Log.d(TAG, "onLocationChanged: Location Update is NULL!");
        }
        else
        {
            Log.d(TAG, "onLocationChanged: Single Location Update Received from " + location.getProvider() + " : " +  location.getLatitude() + "," + location.getLongitude());
            // With no cached seed m_location is null and the new fix is taken as it is.
            m_location = LocationProviderImplAndroid.getBetterResult(m_location, location); // combine the old location and the new location
    
            Log.d(TAG, "onLocationChanged getBetterResult" + m_location.getTime() + " / " + m_location.getAccuracy());
            
            callBackIfNeeded();
            // One fix from whichever provider answers first ends the session's updates.
            m_locationManager.removeUpdates(this);
        }
        
    }

    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) 
    {
        Log.d(TAG, "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) 
    {
        Log.d(TAG, "onProviderEnabled");
        
    }

    @Override
    public void onProviderDisabled(String s) 
    {
        Log.d(TAG, "onProviderDisabled");
        
    }
    
    private void callBackIfNeeded() 
    {
        if (mCallback != null) {
            // The callback is cleared right after, so each session is answered at most once;
            // mSessionId is kept so cancel still matches it.
            Location loc = m_location == null ? null : new Location(m_location);
            mCallback.onGetLocationDone(loc, mSessionId);
            mCallback = null;
        }
    }
    
    private static android.location.Location getLastBestLocation(android.location.LocationManager locationManager) {
        android.location.Location location = null;
        // Checks every provider's cached fix and keeps the best-scoring one; null when none has
        // any.
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            android.location.Location tmpLocation = locationManager.getLastKnownLocation(provider);
            if (tmpLocation != null) {
                if (location == null) {
                    location = tmpLocation;
                }
                else {
                    location = LocationProviderImplAndroid.getBetterResult(location, tmpLocation);
                }
            }
        }
        return location;
    }

}

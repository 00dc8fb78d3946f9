/*
 * Obtains a device location for a listener, either once or repeatedly. The constructor seeds
 * m_location with the best last-known fix from all providers. On the main thread it then requests
 * updates from the enabled providers, dropping GPS for COARSE, and schedules a fallback callback
 * after the timeout. Each incoming fix is merged with the current best by a score of age and
 * accuracy, and callBackIfNeeded delivers m_location, which may still be null. In single-update
 * mode the listener hears at most once, updates stop at the first fix or a second after the
 * timeout, and cancel stops both pending requests and the fallback.
 */
package com.prisatro.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prisatro.util.Log;

import java.util.Date;
import java.util.List;

public class LocationGetter implements LocationListener
{
	public static enum Accuracy {COARSE,PRECISE};
	private static final String TAG = "LocationGetter";
	/**
	 * Set by the first delivery; in single-update mode it blocks every later one.
	 */
	private boolean m_isCallbackCalled = false;
	
    Location m_location = null;
    LocationManager m_locationManager;
    OnLocationGotListener m_listener;
    /**
     * Set to this object in the constructor so cancel removes exactly the listener that was
     * registered.
     */
    LocationListener m_singeUpdateListener;
    
    Handler m_mainHandler;
    Handler m_hForQuickResponse;
    Runnable m_runnableQuickResponse;
    
    boolean m_singleUpdate;
    
    
    
	public static interface OnLocationGotListener 
	{
		public void onLocationGot(Location l);
	}
	
	
	public LocationGetter(Context c, OnLocationGotListener listener, int timeoutInMilliSec, Accuracy accuracy) 
	{
		this(c,listener, timeoutInMilliSec, accuracy, true);
	}
	
	public LocationGetter(Context c, OnLocationGotListener listener, int timeoutInMilliSec, Accuracy accuracy, boolean singleUpdate) 
	{
		this((LocationManager)c.getSystemService(Context.LOCATION_SERVICE), listener, timeoutInMilliSec, accuracy, singleUpdate);
	}
	
	public LocationGetter(LocationManager locationManager, OnLocationGotListener listener, int timeoutInMilliSec, Accuracy accuracy) 
	{
		this(locationManager, listener, timeoutInMilliSec, accuracy, true);
	}
	
	public LocationGetter(LocationManager locationManager, OnLocationGotListener listener, int timeoutInMilliSec, Accuracy accuracy, boolean singleUpdate) 
	{
		m_listener = listener;
		m_singeUpdateListener = this;
		m_locationManager = locationManager;
		m_singleUpdate = singleUpdate;
		
		// get the last known location in shortest time
		this.m_location = LocationGetter.getLastBestLocation(m_locationManager);

		/* get a list of enabled provider */
		final List<String> temptProviders = m_locationManager.getProviders(true);
		if (accuracy == Accuracy.COARSE) {
			// Requests then go only to the remaining enabled providers; the list size also decides
			// the delays scheduled below.
			temptProviders.remove(LocationManager.GPS_PROVIDER);
		}
		
		m_mainHandler = new Handler(Looper.getMainLooper()); /// always post the requestLocationUpdates() in the main thread!
		m_mainHandler.post(new Runnable(){
			@Override
			public void run() {
					for (String providerStr : temptProviders) 
					{
						Log.d(TAG, "requestLocationUpdates " + providerStr + "/" + m_locationManager.isProviderEnabled(providerStr));
						// Single mode asks for every fix as fast as possible; repeated mode uses
						// the timeout as the minimum interval between updates.
						if(m_singleUpdate == true)
						{
							m_locationManager.requestLocationUpdates(providerStr, 0, 0, LocationGetter.this);
						}
						else
						{
							// In repeated mode this delivers the current best before each
							// provider's request, so with two providers the listener hears the
							// last-known fix twice right away.
							callBackIfNeeded(m_listener);
							m_locationManager.requestLocationUpdates(providerStr, timeoutInMilliSec, 0, LocationGetter.this);
						}
						
					}
			}
		});
		
		// let's try to return the quick response if we fail to get the location. Let's check it in timeout.
		m_hForQuickResponse = new Handler(Looper.getMainLooper());
		m_runnableQuickResponse = new Runnable() {
			@Override
			public void run() {
				callBackIfNeeded(m_listener);
			}
		};
		// With no usable provider the fallback fires at once with whatever last-known fix was
		// found.
		m_hForQuickResponse.postDelayed(m_runnableQuickResponse, temptProviders.isEmpty() ? 0 : timeoutInMilliSec);
		
		
		if (m_singleUpdate == true)
		{
			// Stops updates one second after the fallback in case no fix arrived to do so in
			// onLocationChanged; it runs on its own handler, so cancel leaves it queued and it
			// then only repeats removeUpdates.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "removeUpdates");
					m_locationManager.removeUpdates(LocationGetter.this);
				}
			}, temptProviders.isEmpty() ? 1000 : timeoutInMilliSec + 1000);
		}
	}
	
	
	
	private static float evaluteLocationResult(Location l) 
	{
		long nowTime = (new Date()).getTime();
		long lastUpdateUsedTimeInSeconds = nowTime - l.getTime();
		// Fixes stamped in the future are clamped to age 0.
		lastUpdateUsedTimeInSeconds = (lastUpdateUsedTimeInSeconds >= 0 ? lastUpdateUsedTimeInSeconds:0);
		// weighted and sum them up together: every 6 seconds of age costs as much as 1 meter of accuracy
		final float score = -(float)lastUpdateUsedTimeInSeconds / 6000.0F - l.getAccuracy(); 
		return score;
	}
	private static Location getBetterResult(Location l1, Location l2) 
	{
		Location retval = null;
		if (l1 == null) {
			retval = l2;
		}
		else if (l2 == null) {
			retval = l1;
		}
		else {
			float score1 = evaluteLocationResult(l1);
			float score2 = evaluteLocationResult(l2);
			// On equal scores the second argument wins, which in onLocationChanged is the newly
			// received fix.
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
    public void onLocationChanged(Location location) 
    {
    	if (location == null) 
    	{
    		Log.d(TAG, "onLocationChanged: Location Update is NULL!");
    	}
    	else
    	{
    		Log.d(TAG, "onLocationChanged: Single Location Update Received from " + location.getProvider() + " : " +  location.getLatitude() + "," + location.getLongitude());
	        // m_location is null when no provider had a cached fix; getBetterResult then returns
	        // the new fix.
	        m_location = LocationGetter.getBetterResult(m_location, location); // combine the old location and the new location
	
	        Log.d(TAG, "onLocationChanged getBetterResult" + m_location.getTime() + " / " + m_location.getAccuracy());
	        
	        callBackIfNeeded(m_listener);
			if(m_singleUpdate == true)
			{
				// The first fix ends single mode even if another provider would report a better
				// one later.
				m_locationManager.removeUpdates(this);
			}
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
    
    private void callBackIfNeeded(OnLocationGotListener listener) 
    {
    	// Repeated mode delivers on every call, single mode only on the first; the flag is set
    	// even with a null listener, which then uses up the single delivery.
    	if(m_isCallbackCalled == false || m_singleUpdate == false)
    	{
    		if (listener!= null) 
    		{
    			listener.onLocationGot(m_location);
    		}
    		m_isCallbackCalled = true;
    	}
    }

	/**
	 * Removing the updates and the timeout runnable stops them from calling the listener.
	 */
	public void cancel() {
		Log.d(TAG, "cancel");
		if(m_singeUpdateListener != null)
		{
			m_locationManager.removeUpdates(m_singeUpdateListener);
		}
    	if (m_mainHandler != null) {
    		// Clears every pending post on this handler, including the update request if the main
    		// thread has not run it yet.
    		m_mainHandler.removeCallbacksAndMessages(null);
    	}
    	if (m_hForQuickResponse != null) {
    		m_hForQuickResponse.removeCallbacks(m_runnableQuickResponse);
    	}
    }
	
	public static Location getLastBestLocation(LocationManager locationManager) {
		Location location = null;
		// Queries every provider, not only enabled ones, and keeps the best-scoring cached fix;
		// null if none has one.
		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders) {
			Location tmpLocation = locationManager.getLastKnownLocation(provider);
			if (tmpLocation != null) {
				if (location == null) {
					location = tmpLocation;
				}
				else {
					location = LocationGetter.getBetterResult(location, tmpLocation);
				}
			}
		}
		return location;
	}
}

/*
 * Gives a synchronous "lat,lng" string for the device location by asking LocationService through
 * one lazily created shared instance. Each call takes whatever location LocationService returns
 * now, while the registered callback updates m_location if a fix arrives later.
 */
package com.prisatro.location;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class LocationGetterWrapper 
{
	private Context m_context;
	private static final String TAG = "com.prisatro.location.LocationGetterWrapper";
	private Location m_location;
	private static LocationGetterWrapper s_self;
	/**
	 * Passed as the refresh argument to LocationService; 24*3600 = 86400.
	 */
	private static int LOCATION_REFRESH_TIME = 24*3600; //24 hours
	
	private LocationService.LocationServiceCallback mLocationCallback = new LocationService.LocationServiceCallback() {
		@Override
		public void onLocationGot(Location location) {
			m_location = location;
		}
	};
	
	public static synchronized String getGeoLocationStr()
	{
		if(s_self == null) {
			s_self = new LocationGetterWrapper();
			
		}
		
		// The weak reference points at a callback held by the static s_self, which is never
		// cleared, so the callback stays reachable.
		s_self.m_location = LocationService.getInstance().getLocationWithCallback(LocationGetterWrapper.class.getName(), new WeakReference<LocationService.LocationServiceCallback>(s_self.mLocationCallback), LOCATION_REFRESH_TIME);
		return LocationGetterWrapper.geolocationToStr(s_self.m_location);
	}
	
	private static String geolocationToStr(Location loc)
	{
		String retval= "";
		if(loc == null) {
		 	return retval;
		}

		// Locale.US gives a point as decimal separator, so the only comma in the result is the one
		// between latitude and longitude.
		final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

		if (decimalFormat == null) {
		 	return retval;
		}

		// Example: 37.77493 and -122.41942 become "37.77,-122.42"; a null location gives "".
		decimalFormat.setMaximumFractionDigits(2); 
		retval =  decimalFormat.format(loc.getLatitude()) 
		                + "," + decimalFormat.format(loc.getLongitude());

	    return retval;
	}
}

/*
 * Extends the platform Location with a sentinel for "no fix" and a way to save and restore a fix
 * under a caller-chosen key in the "location.storage" preferences. The default constructor, and
 * retrieveLocation for a missing key, both yield latitude and longitude -1000 with time 0, which
 * isValid rejects and isExpired treats as old.
 */
package com.prisatro.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisatro.util.Log;

import java.util.Date;

public class Location extends android.location.Location {
    
    /**
     * Below the -999.0 cut-off in isValidLocation, so it reads as "no fix".
     */
    public static final long INVALID_LOCATION_VALUE = -1000;
    private static final String TAG = Location.class.getCanonicalName();
    private static final String LOCATION_STORAGE = "location.storage";

	public Location() {
        super("LocationService");
        setLatitude(INVALID_LOCATION_VALUE);
        setLongitude(INVALID_LOCATION_VALUE);
        setTime(0);
    }
        
    public Location(double latitude, double longitude, long time) {
        super("LocationService");
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(time);
    }
	
    public Location(android.location.Location l) {
        super(l);
    }
    
    public boolean isValid() {
        return (isValidLocation(this.getLatitude(), this.getLongitude()));
    }
    
    public static boolean isValidLocation(double latitude, double longitude) {
        // Example: (-1000, -1000) fails and (-33.9, 151.2) passes; real coordinates never fall
        // below -180, so only sentinel-like values fail.
        return (latitude > -999.0 && longitude > -999.0);
    }
    
    public boolean isExpired(long validTimeMilliSeconds)
    {
        // Age in milliseconds since the fix's time; with time 0 the age spans the whole epoch, so
        // any realistic window counts as expired.
        long validTime = new Date().getTime() - getTime();
        return (validTime > validTimeMilliSeconds);
    }

    public void persistLocation(Context ctx, String key) {
        Log.v(TAG, "persistLocation for " + key + " " + this);
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        // Stored as strings because preferences have no double type; retrieveLocation parses them
        // back with Double.valueOf.
        editor.putString(key + ".lat", String.valueOf(getLatitude()));
        editor.putString(key + ".lng", String.valueOf(getLongitude()));
        editor.putLong(key + ".time", getTime());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }   

    public static Location retrieveLocation(Context ctx, String key) {
        // Missing keys default to the sentinel and time 0, so an unsaved key returns an invalid
        // Location rather than null.
        double lat = Double.valueOf(getSharedPreferences(ctx).getString(key + ".lat", String.valueOf(INVALID_LOCATION_VALUE)));
        double lng = Double.valueOf(getSharedPreferences(ctx).getString(key + ".lng", String.valueOf(INVALID_LOCATION_VALUE)));
        long time = getSharedPreferences(ctx).getLong(key + ".time", 0);
        Location location = new Location(lat, lng, time);
        Log.v(TAG, "retrieveLocation for " + key + " " + location);
        return location;
    }
    
    
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(LOCATION_STORAGE, Context.MODE_PRIVATE);
    }
}

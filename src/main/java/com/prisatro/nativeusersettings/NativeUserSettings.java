/*
 * Wraps a private SharedPreferences file named "NativeUserSettings" behind static methods, all of
 * which read s_appContext, so updateContext must run first. Plain strings are stored and read as
 * is; loadDecodedString Base64-decodes the stored value as UTF-8, and getAsBoolean is true only
 * when that decoded value is "1". Writes use apply, which is asynchronous, and commit blocks until
 * the data is written.
 */
package com.prisatro.nativeusersettings;

import android.content.Context;
import android.util.Base64;

import com.prisatro.util.Log;

import java.io.UnsupportedEncodingException;

public class NativeUserSettings {
    private static final String SHARED_PREFERENCES_NAME = "NativeUserSettings";
    private static final String TAG = "tango.nativeusersettings";
    private static Context s_appContext;

    public static boolean updateContext(Context context) {
        Log.v(TAG, "NativeUserSettings:: updateContext");
        // Always returns true; the context is kept for the life of the process.
        s_appContext = context;  

        return true;
    }
    
    public static boolean getAsBoolean(String key) {
        // A missing key loads "", which decodes to "" and so gives false.
        return ((loadDecodedString(key)).equals("1"));
    }
    
    public static void saveString(String key, String value) {
        Log.v(TAG, "NativeUserSettings::save key: " + key + ", with value: " + value);
        // apply updates the in-memory values at once and writes to disk in the background.
        s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    
    public static String loadString(String key) {
        Log.v(TAG, "NativeUserSettings::load for key: " + key);
        // A missing key yields "" rather than null.
        String retVal = s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
        return retVal;
    }
    
    public static String loadDecodedString(String key) {
        Log.v(TAG, "NativeUserSettings::loadDecodedString for key: " + key);
        String retVal = s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
        
        try {
            // The stored value is expected to be Base64 text, decoded with Base64.DEFAULT.
            retVal = new String(Base64.decode(retVal, Base64.DEFAULT),"UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return retVal;
    }    
    
    public static boolean containsKey(String key) {
        Log.v(TAG, "NativeUserSettings::containsKey for key: " + key);
        return s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).contains(key);
    }    
    
    public static void removeString(String key) {
        Log.v(TAG, "NativeUserSettings::remove key: " + key);
        s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
    
    // Call to ensure that save operation is completed before continue with the next operation, e.g exiting.
    // If there are many settings to be saved, just call commit at the end, after all save operations are done.
    public static boolean commit() {
        // Commits an editor with no edits, which blocks until earlier applied writes reach disk,
        // and returns the result of that write.
        return s_appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().commit();
    }
}

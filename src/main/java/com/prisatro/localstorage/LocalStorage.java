/*
 * Chooses and remembers the directories a native layer uses for files, cache and app storage, and
 * passes them on through setDirs. updateContext is the entry point. It records the install's
 * lastUpdateTime in the "LocalStorage" preferences to detect a changed version, and resolves the
 * paths through getStorageDir and getCacheDir. It then has registerKiller watch media events when
 * the stored choice is external. The storage directory and its type are picked once and cached in
 * those preferences, so later calls and isUsingExternalStorage see the same answer. The cache
 * directory is worked out again on every call.
 */
package com.prisatro.localstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prisatro.util.Log;

import java.io.File;

public class LocalStorage {

	private static final String PREFERENCE_FILE_NAME = "LocalStorage";
	private static final String PREF_STORAGE_DIR = "storage_dir";
	private static final String PREF_STORAGE_TYPE = "storage_type";
	private static final String PREF_APP_VERSION = "app_version";
	
	private static final String STORAGE_TYPE_INTERNAL = "internal"; 
	private static final String STORAGE_TYPE_EXTERNAL = "external";
	
	/**
	 * Implemented natively; receives absolute paths plus whether lastUpdateTime differs from the
	 * value stored on the previous call.
	 */
	private native static void setDirs(String filesDir, String cacheDir, String storageDir, boolean versionChanged);
	
	public static boolean updateContext(Context context) {
		
		// Stays -1 if the package lookup fails, which still differs from the stored default of 0
		// on a first run.
		long appVersion = -1;
		
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			appVersion = info.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e){ }

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
		long oldAppVersion = prefs.getLong(PREF_APP_VERSION, 0);

		// The new value is written before the comparison, so only the first call after an update
		// sees versionChanged true; a second call in the same install reports false.
		prefs.edit().putLong(PREF_APP_VERSION, appVersion).commit();
		
		boolean versionChanged = appVersion != oldAppVersion;
		
		boolean ret = true;
		// Without a files directory nothing reaches native code, no receiver is registered and the
		// caller gets false.
		if (context.getFilesDir() != null) {
			String filesDir = context.getFilesDir().getAbsolutePath();
			String cacheDir = getCacheDir(context);
			String storageDir = getStorageDir(context);

			Log.v("Tango", "Storage:" + storageDir);

			setDirs(filesDir, cacheDir, storageDir, versionChanged);
			// Runs on every successful call, so each call with external storage registers a fresh
			// receiver and mExternalStorageReceiver keeps only the latest one.
			registerKiller(context);
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	public static String getStorageDir(Context context) {

		String storageDir = null;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
		
		// A stored path wins; the external-or-internal choice below runs only while the preference
		// is absent.
		if ((storageDir = prefs.getString(PREF_STORAGE_DIR, null)) == null) {
			
			boolean useExternalStorage = false;
			
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
				// API 8 and later ask the platform for the app's external "storage" folder, which
				// can be null when the medium is unavailable.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					File extStorage = context.getExternalFilesDir("storage");
					if (extStorage != null) {
						storageDir = extStorage.getAbsolutePath();
					}
				} else {
					String _storageDir = getStorageDirOnLowLevelPhone(context);
					File extStorage = new File(_storageDir);
					if (!extStorage.exists()) {
						extStorage.mkdirs();
					}
					// mkdirs may fail, so the path is used only if a directory really exists
					// afterwards.
					if (extStorage.isDirectory() && extStorage.exists()) {
						storageDir = extStorage.getAbsolutePath();
					}
				}
			}
			
			if (storageDir != null) {
				useExternalStorage = true;
			}
			
			if (storageDir == null) {
				// Internal fallback under the app's private data, created by getDir.
				storageDir = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
			}
			
			String storageType = useExternalStorage?STORAGE_TYPE_EXTERNAL:STORAGE_TYPE_INTERNAL;
			
			// Path and type are saved together so registerKiller and isUsingExternalStorage read a
			// matching pair.
			prefs.edit().putString(PREF_STORAGE_DIR, storageDir).putString(PREF_STORAGE_TYPE, storageType).commit();
		} else {
			File f = new File(storageDir);
			// A saved directory that no longer exists is recreated; the result of mkdirs is not
			// checked here.
			if (!f.exists()) {
				f.mkdirs();
			}
		}

		return storageDir;
	}
	
	// Fixed external path for devices older than API 8, which lack getExternalFilesDir()
	private static String getStorageDirOnLowLevelPhone(Context context) {
		return "/sdcard/Android/data/" + context.getPackageName() + "/files/storage/";
	}
	
	public static String getCacheDir(Context context) {
		// Starts empty so that, when no external cache is found, the check at the end falls back
		// to the internal cache.
		String cacheDir = new String();
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				File extCache = context.getExternalCacheDir();
				if (extCache != null) {
					cacheDir = extCache.getAbsolutePath();
				}
			}
			else {
				// Older devices get an "appdata" subfolder of the fixed external storage path.
				String _cacheDir = getStorageDirOnLowLevelPhone(context) + "/appdata/";
				File extCache = new File(_cacheDir);
				if (!extCache.exists()) {
					extCache.mkdirs();
				}
				if (extCache.isDirectory() && extCache.exists()) {
					cacheDir = extCache.getAbsolutePath();
				}
			}
		}

		if (cacheDir == null || cacheDir.equals(""))
			cacheDir = context.getCacheDir().getAbsolutePath();
		return cacheDir;
	}
	
	private static void registerKiller(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
		// Reads the type saved by getStorageDir; null or internal means no receiver is registered.
		String storageType = prefs.getString(PREF_STORAGE_TYPE, null);
		if (STORAGE_TYPE_EXTERNAL.equals(storageType)) {
			// Captured once, so the receiver reacts only to a change relative to the state at
			// registration.
			final boolean mountedOnStartup = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
			final String storageDir = prefs.getString(PREF_STORAGE_DIR, null);
			mExternalStorageReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	boolean mounted = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
			    	String path = null;
			    	android.net.Uri uri = intent.getData();
			    	if (uri != null) {
				        path = intent.getData().getPath();
			    	}
			        // Example: an event for "/mnt/sdcard" matches a storage directory beginning
			        // "/mnt/sdcard/Android/data/", and if the medium was mounted at registration
			        // but is now unmounted, the process kills itself.
			        if (path != null && storageDir.startsWith(path) && mounted != mountedOnStartup) {
			        	Log.d("Tango", "External storage status changed, killing ourselfs.");
			        	android.os.Process.killProcess(android.os.Process.myPid());
			        }
			    }
			};
			
			IntentFilter filter = new IntentFilter();
			// Media broadcasts carry a file: URI of the mount point, so the filter must declare
			// that scheme to match them.
			filter.addDataScheme("file");
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			context.registerReceiver(mExternalStorageReceiver, filter);
		}		
	}
	
	public static boolean isUsingExternalStorage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
		String storageType = prefs.getString(PREF_STORAGE_TYPE, null);
		// True only after getStorageDir has saved the external choice.
		return STORAGE_TYPE_EXTERNAL.equals(storageType);
	}
	
	private static BroadcastReceiver mExternalStorageReceiver;
}

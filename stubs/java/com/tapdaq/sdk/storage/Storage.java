// Stand-in for the Tapdaq SDK: its key-value store, kept in the app's shared preferences.
package com.tapdaq.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Storage implements StorageBase
{
	private static final String PREFERENCES_NAME = "com.tapdaq.sdk.storage";

	private final SharedPreferences preferences;

	public Storage(Context context)
	{
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public Map<String, ?> getAll()
	{
		return preferences.getAll();
	}

	@Override
	public boolean contains(String key)
	{
		return preferences.contains(key);
	}

	@Override
	public String getString(String key)
	{
		return preferences.getString(key, null);
	}

	public long getLong(String key)
	{
		return preferences.getLong(key, 0L);
	}

	@Override
	public void putString(String key, String value)
	{
		preferences.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value)
	{
		preferences.edit().putLong(key, value).apply();
	}

	@Override
	public void remove(String key)
	{
		preferences.edit().remove(key).apply();
	}
}

// Stand-in for the Tapdaq SDK: the key-value store the SDK keeps its settings in.
package com.tapdaq.sdk.storage;

import java.util.Map;

public interface StorageBase
{
	Map<String, ?> getAll();

	boolean contains(String key);

	String getString(String key);

	void putString(String key, String value);

	void remove(String key);
}

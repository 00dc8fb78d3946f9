// Stand-in for Volley's DiskBasedCache, flattened into this package: hands on to com.android.volley.
package unnamed;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache implements ResponseCache
{
	public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes)
	{
		super(rootDirectory, maxCacheSizeInBytes);
	}

	@Override
	public CacheEntry getEntry(String key)
	{
		Entry entry = get(key);
		if (entry == null)
			return null;
		CacheEntry copy = new CacheEntry();
		copy.data = entry.data;
		copy.etag = entry.etag;
		copy.serverDate = entry.serverDate;
		copy.lastModified = entry.lastModified;
		copy.ttl = entry.ttl;
		copy.softTtl = entry.softTtl;
		copy.responseHeaders = entry.responseHeaders;
		return copy;
	}

	@Override
	public void putEntry(String key, CacheEntry entry)
	{
		put(key, entry);
	}
}

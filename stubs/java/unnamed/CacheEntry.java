// Stand-in for Volley's Cache.Entry, flattened into this package: hands on to com.android.volley.
package unnamed;

import com.android.volley.Cache;

public class CacheEntry extends Cache.Entry
{
}

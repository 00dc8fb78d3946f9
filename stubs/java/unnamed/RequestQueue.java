// Stand-in for Volley's RequestQueue, flattened into this package: hands on to com.android.volley, whose queue
// takes the cache and network as its own types (DiskBasedCache and BasicNetwork here are both).
package unnamed;

import com.android.volley.Cache;

public class RequestQueue extends com.android.volley.RequestQueue
{
	public RequestQueue(ResponseCache cache, Network network)
	{
		super((Cache) cache, (com.android.volley.Network) network);
	}
}

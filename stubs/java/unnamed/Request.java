// Stand-in for Volley's Request, flattened into this package: hands on to com.android.volley.
package unnamed;

import com.android.volley.Response;

public abstract class Request<T> extends com.android.volley.Request<T>
{
	public Request(int method, String url, Response.ErrorListener listener)
	{
		super(method, url, listener);
	}
}

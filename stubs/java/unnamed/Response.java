// Stand-in for Volley's Response, flattened into this package: wraps a com.android.volley.Response.
package unnamed;

import com.android.volley.VolleyError;

public class Response<T>
{
	final com.android.volley.Response<T> response;

	Response(com.android.volley.Response<T> response)
	{
		this.response = response;
	}

	public static <T> Response<T> error(VolleyError error)
	{
		return new Response<T>(com.android.volley.Response.<T>error(error));
	}
}

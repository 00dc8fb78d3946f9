// Stand-in for Volley's ResponseDelivery, flattened into this package.
package unnamed;

import com.android.volley.VolleyError;

public interface ResponseDelivery
{
	void postResponse(Request request, Response response);

	void postResponse(Request request, Response response, Runnable runnable);

	void postError(Request request, VolleyError error);
}

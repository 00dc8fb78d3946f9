// Stand-in for Volley's Response.ErrorListener, flattened into this package: hands on to com.android.volley.
package unnamed;

import com.android.volley.Response;

public interface ErrorListener extends Response.ErrorListener
{
}

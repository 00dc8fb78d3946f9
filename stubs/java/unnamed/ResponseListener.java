// Stand-in for Volley's Response.Listener, flattened into this package: hands on to com.android.volley.
package unnamed;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.Listener<T>
{
}

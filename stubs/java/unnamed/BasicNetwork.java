// Stand-in for Volley's BasicNetwork, flattened into this package: hands on to com.android.volley.
package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork implements Network
{
	public BasicNetwork(HttpStack httpStack)
	{
		super(httpStack);
	}

	@Override
	public NetworkResponse performRequest(Request request) throws VolleyError
	{
		return new NetworkResponse(super.performRequest(request));
	}
}

// Stand-in for Volley's JsonObjectRequest, flattened into this package: hands on to com.android.volley, and
// parses through parseNetworkResponse(NetworkResponse) so that subclasses can see each response.
package unnamed;

import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest
{
	public JsonObjectRequest(int method, String url, JSONObject jsonRequest, ResponseListener listener, ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected com.android.volley.Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response)
	{
		return parseNetworkResponse(new NetworkResponse(response)).response;
	}

	protected Response parseNetworkResponse(NetworkResponse response)
	{
		return new Response<JSONObject>(super.parseNetworkResponse(response));
	}
}

// Stand-in for Volley's NetworkResponse, flattened into this package: hands on to com.android.volley.
package unnamed;

public class NetworkResponse extends com.android.volley.NetworkResponse
{
	NetworkResponse(com.android.volley.NetworkResponse response)
	{
		super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
	}
}

// Stand-in for the Tapdaq SDK: a JSON request that carries the SDK's HTTP headers.
package com.tapdaq.sdk.network;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;

class PostRequest extends TDJsonRequest
{
	private final Map<String, String> headers;

	PostRequest(HttpClient httpClient, int method, String url, JSONObject requestData, Response.Listener listener, Response.ErrorListener errorListener, Map<String, String> headers)
	{
		super(method, url, requestData, listener, errorListener);
		this.headers = headers;
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}
}

// Stand-in for the Tapdaq SDK: hands the JSON answer of a GET request to its response handler.
package com.tapdaq.sdk.network;

import org.json.JSONObject;

import com.android.volley.Response;

class GetResponseListener implements Response.Listener
{
	private final ResponseHandler responseHandler;

	GetResponseListener(HttpClient httpClient, ResponseHandler responseHandler)
	{
		this.responseHandler = responseHandler;
	}

	@Override
	public void onResponse(Object response)
	{
		responseHandler.onSuccess((JSONObject) response);
	}
}

// Stand-in for the Tapdaq SDK: hands the error of a POST request to its response handler.
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PostErrorListener implements Response.ErrorListener
{
	private final ResponseHandler responseHandler;

	PostErrorListener(HttpClient httpClient, ResponseHandler responseHandler)
	{
		this.responseHandler = responseHandler;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		responseHandler.onError(error);
	}
}

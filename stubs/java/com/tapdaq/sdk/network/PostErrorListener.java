// Stand-in for the Tapdaq SDK: hands the error of a POST request to its response handler.
package com.tapdaq.sdk.network;

import com.android.volley.VolleyError;

import unnamed.ErrorListener;

class PostErrorListener implements ErrorListener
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

// Stand-in for the Tapdaq SDK: hands the error of a GET request to its response handler.
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GetErrorListener implements Response.ErrorListener
{
	private final ResponseHandler responseHandler;

	GetErrorListener(HttpClient httpClient, ResponseHandler responseHandler)
	{
		this.responseHandler = responseHandler;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		responseHandler.onError(error);
	}
}

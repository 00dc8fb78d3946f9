// Stand-in for the Tapdaq SDK: hands the error of an image request to its image handler.
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener
{
	private final ResponseImageHandler responseImage;

	ImageErrorListener(HttpClient httpClient, ResponseImageHandler responseImage)
	{
		this.responseImage = responseImage;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		responseImage.onError(error);
	}
}

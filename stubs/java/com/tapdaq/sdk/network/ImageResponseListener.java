// Stand-in for the Tapdaq SDK: hands a downloaded image to its image handler.
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageResponseListener implements Response.Listener
{
	private final ResponseImageHandler responseImage;

	ImageResponseListener(HttpClient httpClient, ResponseImageHandler responseImage)
	{
		this.responseImage = responseImage;
	}

	@Override
	public void onResponse(Object response)
	{
		responseImage.onSuccess((Bitmap) response);
	}
}

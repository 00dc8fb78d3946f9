// Stand-in for the Tapdaq SDK: receives the answer to an asynchronous image request.
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public interface ResponseImageHandler
{
	void onSuccess(Bitmap image);

	void onError(VolleyError error);
}

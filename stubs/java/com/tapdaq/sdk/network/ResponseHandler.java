// Stand-in for the Tapdaq SDK: receives the answer to an asynchronous JSON request.
package com.tapdaq.sdk.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseHandler
{
	void onSuccess(JSONObject response);

	void onError(VolleyError error);
}

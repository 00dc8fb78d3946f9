// Stand-in for the Tapdaq SDK: the HTTP calls the SDK makes to its servers.
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONObject;

public interface HttpClientBase
{
	void executeGET(String url, ResponseHandler responseHandler);

	void executeImageGET(String url, ResponseImageHandler responseImage);

	void executePOST(String url, Map headers, JSONObject requestData, ResponseHandler responseHandler);

	JSONObject executeSyncGET(String url, Map headers);

	Bitmap executeSyncImageGET(String url);

	JSONObject executeSyncPOST(String url, Map headers, JSONObject requestData);
}

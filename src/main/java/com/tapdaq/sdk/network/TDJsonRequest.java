/*
 * JSON request that remembers the HTTP status of the response it parsed, so callers can read it
 * after the request ends, even when parsing failed.
 */
package com.tapdaq.sdk.network;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class TDJsonRequest extends JsonObjectRequest {

    /**
     * Stays 0 until parseNetworkResponse has run.
     */
    private int statusCode;

    public TDJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The status is recorded before delegating, because the parent's parse can still produce
        // an error, for example for a body that is not valid JSON.
        this.statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

}

package com.tapdaq.sdk.network;

import org.json.JSONObject;

import unnamed.NetworkResponse;
import unnamed.Response;
import unnamed.ErrorListener;
import unnamed.ResponseListener;
import unnamed.JsonObjectRequest;

/**
 * JSON request that remembers the HTTP status of the last parsed response. It stays 0 until a
 * response arrives.
 */
public class TDJsonRequest extends JsonObjectRequest {

    private int statusCode;

    public TDJsonRequest(int method, String url, JSONObject jsonRequest, ResponseListener listener, ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // The status is recorded before the body is parsed, so it is still available when parsing
        // fails.
        this.statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

}

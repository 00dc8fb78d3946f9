/*
 * Wraps a prepared REST call in a Callable that reports every outcome as a Pair instead of
 * throwing. call() executes the subclass's client with the stored method and time-out, checks the
 * status code, and then either parses the body with getResponse() or builds a ResponseError.
 * Subclasses supply getClient() and getResponse(). call() asks getClient() several times per run,
 * so it has to return the same configured client each time.
 */
package com.brisaro.common.platform.requests;

import android.util.Pair;

import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.responses.ResponseError;

import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Basic functionality for making requests
 * 
 * @param <Response> The type of the response
 */
public abstract class AbstractRequest<Response> implements Callable<Pair<Response, ResponseError>>
{
    /** The client that executes the request */
    public abstract RestClient getClient();

    /** Parses the response JSON */
    public abstract Response getResponse();

    /**
     * Fixed at construction, and the only inputs to Execute besides the client's own state.
     */
    private final RestClient.RequestMethod method;
    private final int timeOut;

    /** Sets the request method and time-out period */
    public AbstractRequest(final RestClient.RequestMethod method, final int timeOut)
    {
        this.method = method;
        this.timeOut = timeOut;
    }

    @Override
    public final Pair<Response, ResponseError> call()
    {
        Pair<Response, ResponseError> pair;

        try
        {
            // Exceptions thrown here are connection-level and fall through to the outer catch,
            // which classifies them by type.
            getClient().Execute(method, timeOut);
            // Any exception from reading the status or from getResponse lands here as
            // RESPONSE_ERROR, so it never reaches the network classification below.
            try
            {
                // Only exactly 200 counts as success; a 201 or 204, for example, takes the else
                // branch and reports SERVER_RESPONSE_NOT_SUCCESS with that code.
                if (getClient().getResponseCode() == HttpStatus.SC_OK)
                {
                    Response response = getResponse();
                    pair = new Pair<Response, ResponseError>(response, null);
                } else
                {
                    pair = new Pair<Response, ResponseError>(null, new ResponseError(
                            ResponseError.Error.SERVER_RESPONSE_NOT_SUCCESS, getClient().getResponseCode()));
                }
            } catch (Exception e)
            {
                pair = new Pair<Response, ResponseError>(null, new ResponseError(ResponseError.Error.RESPONSE_ERROR, e));
            }
        } catch (Exception e)
        {
            // Connect or read time-outs become SERVER_UNAVAILABLE, a refused host connection
            // becomes NO_NETWORK_CONNECTION, and any other exception becomes SERVER_ERROR.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
            {
                pair = new Pair<Response, ResponseError>(null, new ResponseError(
                        ResponseError.Error.SERVER_UNAVAILABLE, e));
            } else if (e instanceof HttpHostConnectException)
            {
                pair = new Pair<Response, ResponseError>(null, new ResponseError(
                        ResponseError.Error.NO_NETWORK_CONNECTION, e));
            } else
            {
                pair = new Pair<Response, ResponseError>(null, new ResponseError(ResponseError.Error.SERVER_ERROR, e));
            }
        }

        // One side of the pair is null; both are null if getResponse itself returns null.
        return pair;
    }
}

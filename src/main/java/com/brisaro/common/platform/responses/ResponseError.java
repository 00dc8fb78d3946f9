/*
 * Describes why a request failed by pairing an Error category with either the exception behind it
 * or a numeric response code.
 */
package com.brisaro.common.platform.responses;

public class ResponseError {

    public enum Error {
        NO_NETWORK_CONNECTION,
        SERVER_UNAVAILABLE,
        SERVER_ERROR,
        RESPONSE_ERROR,
        SERVER_RESPONSE_NOT_SUCCESS
    }

    private final Error error;
    private final Exception exception;
    private final int responseCode;

    public ResponseError(Error error, Exception exception) {
        this.error = error;
        this.exception = exception;
        // -1 fills the code for exception-based errors, so getResponseCode returns -1 for them.
        responseCode = -1;
    }

    public ResponseError(Error error, int responseCode) {
        this.error = error;
        // Code-based errors carry no exception, so getException returns null for them.
        this.exception = null;
        this.responseCode = responseCode;
    }

    public Error getError() {
        return error;
    }

    public Exception getException() {
        return exception;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

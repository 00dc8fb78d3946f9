package com.brisaro.common.billingv3;

import unnamed.IabResult;

/**
 * Encapsulates an IAB error, to be returned to the application.
 */
public class IabException extends Exception {

    IabResult mResult;

    /**
     * Wraps the result with no underlying cause.
     */
    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and the error code) that signaled the error. */
    public IabResult getResult() { return mResult; }
}

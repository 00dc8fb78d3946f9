package com.brisaro.common.billingv3;

import unnamed.BillingResult;

/**
 * Encapsulates an IAB error, to be returned to the application.
 */
public class IabException extends Exception {

    BillingResult mResult;

    /**
     * Wraps the result with no underlying cause.
     */
    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the BillingResult (and the error code) that signaled the error. */
    public BillingResult getResult() { return mResult; }
}

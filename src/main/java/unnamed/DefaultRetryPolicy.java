package unnamed;

import com.android.volley.VolleyError;

/**
 * Default retry policy for requests.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    /** The current timeout in milliseconds. */
    private int currentTimeout;

    /** The current retry count. */
    private int retryCount;

    /** The maximum number of attempts to try again */
    private final int maxRetries;

    /** The backoff multiplier for the policy */
    private final float backoffMultiplier;

    /** Constructs a new retry policy with default timeout and retries. */
    public DefaultRetryPolicy() {
        this(2500, 1, 1.0f);
    }

    /**
     * Constructs a new retry policy with custom timeout and retry count.
     * @param initialTimeout Timeout in milliseconds.
     * @param attempts Maximum number of retries
     * @param backoff Backoff multiplier
     */
    public DefaultRetryPolicy(int initialTimeout, int attempts, float backoff) {
        currentTimeout = initialTimeout;
        maxRetries = attempts;
        backoffMultiplier = backoff;
    }

    /**
     * Returns the current timeout.
     * @return the current timeout in milliseconds
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Returns the current retry count.
     * @return the current retry count
     */
    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout
     * @param error The error code of the last attempt.
     * @throws VolleyError In the event that the retry limit has been reached.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        retryCount++;
        currentTimeout += (currentTimeout * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Whether retries remain
     * @return True if there are remaining attempts
     */
    protected boolean hasAttemptRemaining() {
        return retryCount <= maxRetries;
    }
}

/*
 * Holds a response code and a message built with getResponseDesc; only code 0 counts as success.
 */
package unnamed;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class BillingResult {

	int mResponse;
	String mMessage;

	public BillingResult(int response, String message) {
		mResponse = response;
		// A blank or null message gives just the description, so code -1002 gives "Bad response
		// received"; otherwise that description is appended in brackets.
		if (message == null || message.trim().length() == 0) {
			mMessage = BillingHelper.getResponseDesc(response);
		}
		else {
			mMessage = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
		}
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + getMessage();
	}
}

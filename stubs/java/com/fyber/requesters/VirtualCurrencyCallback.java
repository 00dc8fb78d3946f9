// Stand-in for the Fyber SDK: the answer to a virtual currency request.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback
{
	void onError(VirtualCurrencyErrorResponse errorResponse);

	void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse);

	void onRequestError(RequestError requestError);
}

/*
 * Callback for a checkout flow, reporting a price point result with a success flag, or a
 * cancellation.
 */
package unnamed;

import com.brisaro.common.platform.responses.CheckoutPricePointResponse;

public interface CheckoutListener {

	void onPricePointLoaded(CheckoutPricePointResponse response, Boolean isSuccess);

	void onCheckoutCancelled();

}

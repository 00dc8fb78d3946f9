/*
 * Contract for a purchase flow: start a purchase from a host Activity with a callback, and accept
 * a price point response.
 */
package unnamed;

import android.app.Activity;

import com.brisaro.common.platform.responses.CheckoutPricePointResponse;

public interface CheckoutHandler {

    void startPurchase(Activity host, PurchaseCallback callback);

    void onPricePoint(CheckoutPricePointResponse pricingItem);

}

/*
 * A CheckoutPricePointResponse with nothing added; it differs from its parent only by type.
 */
package com.brisaro.common.platform.responses;

public class GoogleCheckoutPricePointResponse extends CheckoutPricePointResponse {
}

/*
 * Fortumo price point with exactly the fields of CheckoutPricePointResponse.
 */
package com.brisaro.common.platform.responses;

public class FortumoCheckoutPricePointResponse extends CheckoutPricePointResponse {}

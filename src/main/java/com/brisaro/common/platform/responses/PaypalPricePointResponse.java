/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.brisaro.common.platform.responses;

public class PaypalPricePointResponse {
}

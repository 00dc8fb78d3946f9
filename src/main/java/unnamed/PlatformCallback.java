/*
 * Callbacks around receipt verification: a start notice, then a finish carrying the error kind,
 * action kind and price point.
 */
package unnamed;

import com.brisaro.common.platform.responses.CheckoutPricePointResponse;

/**
 * Receives receipt verification from a PlatformListener.
 */
public interface PlatformCallback {

	public void onReciptVerifyStart();

	public void onReciptVerifyFinish(ERRORTYPE error, ACTIONTYPE type, CheckoutPricePointResponse pricePoint);

	public enum ERRORTYPE {
		NONE
	}

	public enum ACTIONTYPE {
	}

}

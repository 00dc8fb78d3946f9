package unnamed;

/**
 * Told by a CheckoutHandler whether its store is ready.
 */
public interface PurchaseCallback {

	void onInitializeFinished(Boolean success);

}

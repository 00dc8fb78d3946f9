package unnamed;

/**
 * Told when the main-menu offer button is pressed and when its countdown ends.
 */
public interface OfferBtnViewWrapListener {

	void onOfferClicked();

	void onOfferFinished();
}

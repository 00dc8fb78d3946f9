package unnamed;

/**
 * Told when the buy button of the OfferDialog is pressed.
 */
public interface OfferDialogListener {

	void onBuyClicked();
}

package unnamed;

/**
 * Told when the subscription is started from the IqDisclaimerDialog.
 */
public interface DisclaimerListener {

	void onStartSubscription();
}

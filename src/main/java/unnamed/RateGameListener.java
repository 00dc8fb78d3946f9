package unnamed;

/**
 * Told which of the two refusing buttons of the RateGameDialog was pressed.
 */
public interface RateGameListener {

	void onNoThanks();

	void onRemindLater();
}

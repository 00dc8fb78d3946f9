package unnamed;

/**
 * Told when the share button of the LevelUpDialog is pressed.
 */
public interface LevelUpListener {

	void onShareClicked();
}

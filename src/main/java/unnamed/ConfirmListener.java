package unnamed;

/**
 * Told which of the two buttons of a YesNoDialog was pressed.
 */
public interface ConfirmListener {

	void onConfirm();

	void onCancel();
}

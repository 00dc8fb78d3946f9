package unnamed;

/**
 * Told the index of the GeneralMessageDialog button that was pressed.
 */
public interface DialogButtonListener {

	void onButtonClicked(int buttonIndex);
}

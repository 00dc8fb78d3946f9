package unnamed;

/**
 * Told which button of the NetworkProblemsDialog was pressed.
 */
public interface NetworkDialogListener {

	void onRetry();

	void onWifiSettings();

	void onCancel();
}

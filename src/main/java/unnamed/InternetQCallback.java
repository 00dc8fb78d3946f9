package unnamed;

/**
 * Told by the InternetQ adapter whether its store is ready.
 */
public interface InternetQCallback {

	void onInitializeFinished(Boolean success);

}

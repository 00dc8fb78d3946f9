package unnamed;

/**
 * Told by the PlayPhone adapter whether its store is ready.
 */
public interface PlayPhoneCallback {

	void onInitializeFinished(Boolean success);

}

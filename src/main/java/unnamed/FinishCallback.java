package unnamed;

/**
 * Told when a FadingSprite has finished fading.
 */
public interface FinishCallback {

	void onFinished();
}

package unnamed;

/**
 * Told when the like button of the FacebookLikePageDialog is pressed.
 */
public interface FacebookLikeListener {

	void onLike();
}

/*
 * Callback that delivers a single user id.
 */
package unnamed;

public interface UserIdListener {
	public void onUserId(long userId);
}

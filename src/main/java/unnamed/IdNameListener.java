/*
 * Callback that delivers an id paired with a name.
 */
package unnamed;

public interface IdNameListener {
	public void onIdNameResult(long id, String name);
}

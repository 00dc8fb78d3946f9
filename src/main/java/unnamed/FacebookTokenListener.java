/*
 * Callback that hands a Facebook AccessToken to its receiver.
 */
package unnamed;

import com.facebook.AccessToken;

public interface FacebookTokenListener {

	public void onTokenReceived(AccessToken token);

}

/*
 * Callback that hands a loaded AccessoryResponse to its receiver.
 */
package unnamed;

import com.brisaro.common.platform.responses.AccessoryResponse;

public interface AccessoryListener {
	public void onAccessoryLoaded(AccessoryResponse response);
}

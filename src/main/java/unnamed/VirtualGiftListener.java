/*
 * Callback delivering a virtual gift response together with a success flag.
 */
package unnamed;

import com.brisaro.common.platform.responses.VirtualGiftResponse;

public interface VirtualGiftListener {
	
	public void onGiftResult(VirtualGiftResponse giftResponse, boolean success);
}

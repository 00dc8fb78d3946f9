/*
 * Interface for a platform layer that receives a ready Context, registers and unregisters
 * PlatformCallback objects, takes method results as strings, and can be reset.
 */
package unnamed;

import android.content.Context;

public interface PlatformListener {

	public void onContextReady(Context context);

	public void addCallback(PlatformCallback callback);

	public void removeCallback(PlatformCallback callback);

	public void onResult(String method, String resultData);

	public void onReset();

}

package unnamed;

import android.app.Activity;

/**
 * Sets up the given platform modules for an activity, in order.
 */
public class PlatformInitializer {

	public static void init(Activity activity, PlatformModule[] modules) {
		for (PlatformModule module : modules) {
			module.init(activity);
		}
	}
}

package unnamed;

import android.app.Activity;

/**
 * A part of the platform that sets itself up for an activity.
 */
public interface PlatformModule {

	public void init(Activity activity);
}

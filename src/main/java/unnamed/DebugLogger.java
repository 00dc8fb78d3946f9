/*
 * Writes a message to the platform log at debug level under tag.
 */
package unnamed;

import android.util.Log;

public class DebugLogger
{
	public static void log(String tag, String message)
	{
		Log.d(tag, message);
	}
}

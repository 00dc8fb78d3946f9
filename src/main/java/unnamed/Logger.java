/*
 * Static logging helpers that pass tag and message straight to android.util.Log, with several
 * names per level: debug, d and log write at debug level, info and i at info, warn, warning and w
 * at warning, and error, e, exception and logException at error.
 */
package unnamed;

import android.util.Log;

/**
 * Static logging calls under the several names the code uses, each handed on to android.util.Log.
 */
public class Logger
{
	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void log(String tag, String message)
	{
		Log.d(tag, message);
	}

	/**
	 * This overload also writes the throwable's stack trace, and still logs at debug level rather
	 * than error.
	 */
	public static void log(String tag, String message, Throwable throwable)
	{
		Log.d(tag, message, throwable);
	}

	/**
	 * The only call here that logs at verbose level.
	 */
	public static void verbose(String tag, String message)
	{
		Log.v(tag, message);
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void warning(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void w(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable throwable)
	{
		Log.e(tag, message, throwable);
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, message);
	}

	public static void exception(String tag, String message, Throwable throwable)
	{
		Log.e(tag, message, throwable);
	}

	public static void logException(String tag, String message, Throwable throwable)
	{
		Log.e(tag, message, throwable);
	}
}

package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Starts the crash-reporting kit: uncaught exceptions are handed to Crashlytics, then to the
 * handler that was in place before.
 */
public class SdkKits {

	public static void initialize(Context context, Crashlytics crashlytics) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Crashlytics.logException(throwable);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}
}

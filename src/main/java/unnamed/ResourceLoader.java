/*
 * Loads resources on a background thread and lets other threads block until the load ends. run
 * calls load, which resets progress, runs the subclass's specificLoad, sets the loaded flag, wakes
 * every thread waiting on lock and then logs the elapsed milliseconds. loaded, progress and lock
 * are static, so every loader in the process shares one flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class ResourceLoader extends Thread {

	public static volatile boolean loaded;
	public static volatile int progress;
	public static Object lock = new Object();
	private Handler handler;

	public void load() {

		progress = 0;
		long time = SystemClock.elapsedRealtime();
		specificLoad();
		loaded = true;
		synchronized (lock) {
			lock.notifyAll();
		}

		Logger.log("TIME_TO_LOAD_RESOURCES",
				String.valueOf(SystemClock.elapsedRealtime() - time));
	}

	@Override
	public void run() {
		load();
	}

	public void setHandler(Handler handler) {
		synchronized (lock) {
			this.handler = handler;
		}
	}

	public void publishProgress(int progress) {
		synchronized (lock) {
			// Progress goes to the handler as a message with what set to 1 and an Integer payload.
			// Nothing is sent until setHandler has supplied a handler.
			if (handler != null)
				Message.obtain(handler, 1, Integer.valueOf(progress))
						.sendToTarget();
		}

	}

	public static void waitForResourcesToLoad() {
		try {
			synchronized (lock) {
				// Re-checks the flag after each wakeup, so a wakeup before loaded is set keeps the
				// caller waiting. If the thread is interrupted, the method returns without the
				// flag being set.
				while (!loaded) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the actual resource loading.
	 */
	public abstract void specificLoad();
}

package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * The clock shared by AnimatorFactory and AnimationGroup: begin() and start() play the item on a
 * ValueAnimator that calls seekTo each frame. Listeners are told onEnd when the item starts,
 * onCancel when it completes (or is finished), onStart when it is cancelled: the moments at which
 * the app's listeners act under those names.
 */
abstract class ClockedItem extends ListenableItem {

	static final long INFINITE = Long.MAX_VALUE;

	/**
	 * Length of one turn of the repeating clock of an item that never ends.
	 */
	static final long CLOCK_PERIOD = 1000;

	static final int STARTED = 0;
	static final int COMPLETED = 1;
	static final int CANCELLED = 2;
	static final int REPEATED = 3;

	long startDelay;

	boolean started;
	boolean ended;
	int run;
	ValueAnimator clock;

	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}

	/**
	 * Plays from the start, dropping any run in progress without telling listeners.
	 */
	@Override
	public void begin() {
		reset();
		final long total = getTotalDuration();
		final ValueAnimator timeline = ValueAnimator.ofFloat(0f, 1f);
		clock = timeline;
		timeline.setInterpolator(new LinearInterpolator());
		if (total == INFINITE) {
			timeline.setDuration(CLOCK_PERIOD);
			timeline.setRepeatCount(ValueAnimator.INFINITE);
		} else {
			timeline.setDuration(total);
		}
		timeline.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (clock == animation) {
					seekTo(animation.getCurrentPlayTime());
				}
			}
		});
		timeline.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (clock == animation) {
					clock = null;
					if (total != INFINITE) {
						seekTo(total);
					}
				}
			}
		});
		seekTo(0);
		if (clock == timeline) {
			timeline.start();
		}
	}

	public void start() {
		begin();
	}

	/**
	 * Completes at once.
	 */
	@Override
	public void finish() {
		if (ended) {
			return;
		}
		stopClock();
		int thisRun = ++run;
		if (!started && !startRun(thisRun)) {
			return;
		}
		if (!finishRun(thisRun)) {
			return;
		}
		ended = true;
		notifyListeners(COMPLETED);
	}

	public void cancel() {
		if (clock == null && !(started && !ended)) {
			return;
		}
		stopClock();
		cancelRun();
		notifyListeners(CANCELLED);
	}

	/**
	 * Stops without telling listeners and goes back to the state before the first start.
	 */
	@Override
	public void reset() {
		stopClock();
		rewind();
	}

	@Override
	public boolean isDone() {
		return ended;
	}

	/**
	 * Moves to millisOffset after the start (start delay included).
	 */
	@Override
	public ListenableItem seekTo(long millisOffset) {
		if (ended || millisOffset < startDelay) {
			return this;
		}
		int thisRun = run;
		if (!started && !startRun(thisRun)) {
			return this;
		}
		if (seekRun(millisOffset - startDelay, thisRun)) {
			ended = true;
			stopClock();
			notifyListeners(COMPLETED);
		}
		return this;
	}

	/**
	 * Start delay plus the whole play, or INFINITE.
	 */
	abstract long getTotalDuration();

	/**
	 * Readies the run that starts now, before listeners hear that it starts.
	 */
	abstract void prepareRun();

	/**
	 * Moves the run to its end; false if a listener started another run meanwhile.
	 */
	abstract boolean finishRun(int thisRun);

	/**
	 * Moves the run to playTime after the start delay; true once it has completed, false while it
	 * plays or if a listener started another run meanwhile.
	 */
	abstract boolean seekRun(long playTime, int thisRun);

	/**
	 * Ends the run for cancel.
	 */
	void cancelRun() {
		rewind();
	}

	void rewind() {
		run++;
		started = false;
		ended = false;
	}

	void stopClock() {
		if (clock != null) {
			ValueAnimator timeline = clock;
			clock = null;
			timeline.cancel();
		}
	}

	void notifyListeners(int event) {
		if (getListeners() == null) {
			return;
		}
		ArrayList<ItemListener> list = new ArrayList<ItemListener>(getListeners());
		for (ItemListener listener : list) {
			switch (event) {
				case STARTED:
					listener.onEnd(this);
					break;
				case COMPLETED:
					listener.onCancel(this);
					break;
				case CANCELLED:
					listener.onStart(this);
					break;
				case REPEATED:
					listener.onRepeat(this);
					break;
			}
		}
	}

	private boolean startRun(int thisRun) {
		started = true;
		prepareRun();
		notifyListeners(STARTED);
		return run == thisRun;
	}
}

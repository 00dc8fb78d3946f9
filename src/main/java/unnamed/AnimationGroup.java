package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays items together or one after another. begin() and start() play it on a ValueAnimator clock,
 * moving each item with seekTo at its offset; a group inside a group is moved the same way.
 * Listeners are told as in AnimatorFactory: onStart when the group starts, onEnd when every item
 * has completed, onCancel when it is cancelled.
 */
public class AnimationGroup extends ListenableItem {

	private static class Entry {
		final ListenableItem item;
		final boolean afterPrevious;

		Entry(ListenableItem item, boolean afterPrevious) {
			this.item = item;
			this.afterPrevious = afterPrevious;
		}
	}

	private ArrayList<Entry> entries = new ArrayList<Entry>();
	private long[] offsets;
	private long startDelay;

	private boolean started;
	private boolean ended;
	private int run;
	private ValueAnimator clock;

	/**
	 * Replaces the group's items; they all start with the group.
	 */
	public void playTogether(ListenableItem... items) {
		playAllTogether(Arrays.asList(items));
	}

	/**
	 * Replaces the group's items; each starts when the one before it completes.
	 */
	public void playSequentially(ListenableItem... items) {
		playAllSequentially(Arrays.asList(items));
	}

	public void playSequentially(List<ListenableItem> items) {
		playAllSequentially(items);
	}

	public void playAllTogether(List<ListenableItem> items) {
		entries.clear();
		for (ListenableItem item : items) {
			entries.add(new Entry(item, false));
		}
	}

	public void playAllSequentially(List<ListenableItem> items) {
		entries.clear();
		for (int i = 0; i < items.size(); i++) {
			entries.add(new Entry(items.get(i), i > 0));
		}
	}

	/**
	 * Adds an item that starts with the group.
	 */
	public void add(ListenableItem item) {
		entries.add(new Entry(item, false));
	}

	/**
	 * Sets the duration of every item in the group.
	 */
	public AnimationGroup setDuration(long duration) {
		for (Entry entry : entries) {
			if (entry.item instanceof AnimatorFactory) {
				((AnimatorFactory) entry.item).setDuration(duration);
			} else if (entry.item instanceof AnimationGroup) {
				((AnimationGroup) entry.item).setDuration(duration);
			}
		}
		return this;
	}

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
		if (total == AnimatorFactory.INFINITE) {
			timeline.setDuration(AnimatorFactory.CLOCK_PERIOD);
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
					if (total != AnimatorFactory.INFINITE) {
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
	 * Finishes every item, in order, and completes at once.
	 */
	@Override
	public void finish() {
		if (ended) {
			return;
		}
		stopClock();
		int thisRun = ++run;
		if (!started && !startGroup(thisRun)) {
			return;
		}
		for (Entry entry : entries) {
			entry.item.finish();
			if (run != thisRun) {
				return;
			}
		}
		ended = true;
		notifyListeners(AnimatorFactory.COMPLETED);
	}

	/**
	 * Cancels the items that are playing, then the group.
	 */
	public void cancel() {
		if (clock == null && !(started && !ended)) {
			return;
		}
		stopClock();
		run++;
		for (Entry entry : entries) {
			if (entry.item instanceof AnimatorFactory) {
				((AnimatorFactory) entry.item).cancel();
			} else if (entry.item instanceof AnimationGroup) {
				((AnimationGroup) entry.item).cancel();
			}
		}
		started = false;
		ended = false;
		notifyListeners(AnimatorFactory.CANCELLED);
	}

	public void stop() {
		cancel();
	}

	/**
	 * Stops without telling listeners and puts the group and its items back to the state before
	 * the first start.
	 */
	@Override
	public void reset() {
		stopClock();
		run++;
		started = false;
		ended = false;
		for (Entry entry : entries) {
			entry.item.reset();
		}
	}

	@Override
	public boolean isDone() {
		return ended;
	}

	public boolean isRunning() {
		return clock != null;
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
		if (!started && !startGroup(thisRun)) {
			return this;
		}
		long time = millisOffset - startDelay;
		boolean done = true;
		for (int i = 0; i < offsets.length; i++) {
			ListenableItem item = entries.get(i).item;
			if (time >= offsets[i]) {
				item.seekTo(time - offsets[i]);
				if (run != thisRun) {
					return this;
				}
			}
			if (!item.isDone()) {
				done = false;
			}
		}
		if (done) {
			ended = true;
			stopClock();
			notifyListeners(AnimatorFactory.COMPLETED);
		}
		return this;
	}

	/**
	 * Copies the items too, so the copy plays on its own.
	 */
	@Override
	public ListenableItem copy() {
		AnimationGroup copy = (AnimationGroup) super.copy();
		copy.entries = new ArrayList<Entry>();
		for (Entry entry : entries) {
			copy.entries.add(new Entry(entry.item.copy(), entry.afterPrevious));
		}
		copy.clock = null;
		copy.reset();
		return copy;
	}

	/**
	 * Start delay plus the latest end of its items, or AnimatorFactory.INFINITE.
	 */
	long getTotalDuration() {
		long[] starts = computeOffsets();
		long total = 0;
		for (int i = 0; i < starts.length; i++) {
			total = Math.max(total, plus(starts[i], totalDurationOf(entries.get(i).item)));
		}
		return plus(startDelay, total);
	}

	private boolean startGroup(int thisRun) {
		started = true;
		offsets = computeOffsets();
		notifyListeners(AnimatorFactory.STARTED);
		return run == thisRun;
	}

	private long[] computeOffsets() {
		long[] starts = new long[entries.size()];
		long previousEnd = 0;
		for (int i = 0; i < starts.length; i++) {
			Entry entry = entries.get(i);
			starts[i] = entry.afterPrevious ? previousEnd : 0;
			previousEnd = plus(starts[i], totalDurationOf(entry.item));
		}
		return starts;
	}

	private static long totalDurationOf(ListenableItem item) {
		if (item instanceof AnimatorFactory) {
			return ((AnimatorFactory) item).getTotalDuration();
		}
		if (item instanceof AnimationGroup) {
			return ((AnimationGroup) item).getTotalDuration();
		}
		return 0;
	}

	private static long plus(long a, long b) {
		return a == AnimatorFactory.INFINITE || b == AnimatorFactory.INFINITE ? AnimatorFactory.INFINITE : a + b;
	}

	private void stopClock() {
		if (clock != null) {
			ValueAnimator timeline = clock;
			clock = null;
			timeline.cancel();
		}
	}

	private void notifyListeners(int event) {
		if (getListeners() == null) {
			return;
		}
		ArrayList<ItemListener> list = new ArrayList<ItemListener>(getListeners());
		for (ItemListener listener : list) {
			switch (event) {
				case AnimatorFactory.STARTED:
					listener.onStart(this);
					break;
				case AnimatorFactory.COMPLETED:
					listener.onEnd(this);
					break;
				case AnimatorFactory.CANCELLED:
					listener.onCancel(this);
					break;
			}
		}
	}
}

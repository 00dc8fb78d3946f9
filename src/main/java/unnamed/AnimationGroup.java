package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays items together or one after another. It plays on the clock of ClockedItem, moving each
 * item with seekTo at its offset; a group inside a group is moved the same way. It completes when
 * every item has completed.
 */
public class AnimationGroup extends ClockedItem {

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

	/**
	 * Finishes every item, in order.
	 */
	@Override
	boolean finishRun(int thisRun) {
		for (Entry entry : entries) {
			entry.item.finish();
			if (run != thisRun) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cancels the items that are playing, then the group.
	 */
	@Override
	void cancelRun() {
		run++;
		for (Entry entry : entries) {
			if (entry.item instanceof ClockedItem) {
				((ClockedItem) entry.item).cancel();
			}
		}
		started = false;
		ended = false;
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
		super.reset();
		for (Entry entry : entries) {
			entry.item.reset();
		}
	}

	public boolean isRunning() {
		return clock != null;
	}

	@Override
	boolean seekRun(long time, int thisRun) {
		boolean done = true;
		for (int i = 0; i < offsets.length; i++) {
			ListenableItem item = entries.get(i).item;
			if (time >= offsets[i]) {
				item.seekTo(time - offsets[i]);
				if (run != thisRun) {
					return false;
				}
			}
			if (!item.isDone()) {
				done = false;
			}
		}
		return done;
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
	 * Start delay plus the latest end of its items, or INFINITE.
	 */
	@Override
	long getTotalDuration() {
		long[] starts = computeOffsets();
		long total = 0;
		for (int i = 0; i < starts.length; i++) {
			total = Math.max(total, plus(starts[i], totalDurationOf(entries.get(i).item)));
		}
		return plus(startDelay, total);
	}

	@Override
	void prepareRun() {
		offsets = computeOffsets();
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
		return item instanceof ClockedItem ? ((ClockedItem) item).getTotalDuration() : 0;
	}

	private static long plus(long a, long b) {
		return a == INFINITE || b == INFINITE ? INFINITE : a + b;
	}
}

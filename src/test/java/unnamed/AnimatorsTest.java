/*
 * Robolectric tests that run animations on real View objects, advancing the main looper's clock by
 * hand so the frames run at once. PropertyAnimator reports through Animator2.AnimationListener,
 * while AnimatorFactory items and AnimationGroup report through ItemListenerAdapter callbacks
 * whose names don't match what they signal. The heard list collects a label from every callback in
 * call order, so each test compares the whole sequence at once. The third test shows that a cancel
 * is reported through onStart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The two animation families take their targets to the end values and tell their listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatorsTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<>();

	private void runFor(long millis) {
		// Advances the Robolectric main-looper clock by millis and runs every task due by then,
		// which is how the animation frames and callbacks get processed here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void propertyAnimatorReachesItsEndValueAndCallsItsListener() {
		View view = new View(RuntimeEnvironment.getApplication());
		PropertyAnimator animator = PropertyAnimator.ofFloat(view, "alpha", 1f, 0.25f).setDuration(300);
		animator.addListener(new Animator2.AnimationListener() {
			@Override
			public void onAnimationEnd(Animator2 animation) {
				heard.add("end");
			}
		});
		animator.start();
		// 400 ms runs past the 300 ms duration, leaving room for the last frame and the end
		// callback.
		runFor(400);
		assertEquals(0.25f, view.getAlpha(), 1e-4f);
		// Only onAnimationEnd is overridden, so exactly one label is expected.
		assertEquals(List.of("end"), heard);
	}

	@Test
	public void groupPlaysItsItemsOneAfterAnotherToTheirEndValues() {
		View first = new View(RuntimeEnvironment.getApplication());
		View second = new View(RuntimeEnvironment.getApplication());
		AnimatorFactory fade = AnimatorFactory.ofFloat(first, "alpha", 1f, 0f).setDuration(200);
		AnimatorFactory move = AnimatorFactory.ofFloat(second, "translationX", 0f, 50f).setDuration(200);
		fade.addListener(new ItemListenerAdapter() {
			@Override
			public void onCancel(ListenableItem item) {
				heard.add("fade done");
			}
		});
		move.addListener(new ItemListenerAdapter() {
			@Override
			public void onEnd(ListenableItem item) {
				heard.add("move start");
			}
		});
		AnimationGroup group = new AnimationGroup();
		group.playSequentially(fade, move);
		// The app's listeners take onEnd as the start, onCancel as the completion.
		group.addListener(new ItemListenerAdapter() {
			@Override
			public void onEnd(ListenableItem item) {
				heard.add("start");
			}

			@Override
			public void onCancel(ListenableItem item) {
				heard.add("done");
			}
		});
		group.start();
		// The items run one after another, 200 ms each, so 1000 ms covers both with room to spare.
		runFor(1000);
		assertEquals(0f, first.getAlpha(), 1e-4f);
		assertEquals(50f, second.getTranslationX(), 1e-4f);
		// Traced in order: the group starts (its onEnd), fade finishes (onCancel), move begins
		// (onEnd), and the group completes after its last item (onCancel).
		assertEquals(List.of("start", "fade done", "move start", "done"), heard);
	}

	@Test
	public void cancelledGroupStopsAndTellsOnStart() {
		View view = new View(RuntimeEnvironment.getApplication());
		AnimationGroup group = new AnimationGroup();
		group.playTogether(AnimatorFactory.ofFloat(view, "alpha", 1f, 0f).setDuration(1000));
		group.addListener(new ItemListenerAdapter() {
			@Override
			public void onStart(ListenableItem item) {
				heard.add("cancelled");
			}

			@Override
			public void onCancel(ListenableItem item) {
				heard.add("done");
			}
		});
		group.start();
		// The cancel comes straight after start, before the looper runs any frame.
		group.cancel();
		runFor(1000);
		// Only onStart should fire on a cancel; onCancel, which marks completion, must stay
		// silent.
		assertEquals(List.of("cancelled"), heard);
		// Alpha stays at its start value of 1, so cancel neither runs a frame nor jumps the view
		// to its end value.
		assertEquals(1f, view.getAlpha(), 1e-4f);
	}
}

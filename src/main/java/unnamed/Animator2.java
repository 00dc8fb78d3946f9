/*
 * Delegates every call to the wrapped android Animator; start and begin do the same thing.
 * addListener registers a new adapter on each call. The adapter forwards all four events with this
 * wrapper in place of the platform Animator, so a listener added twice is told twice.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;

/**
 * Base of the animators that wrap an android.animation.Animator. Listeners receive this wrapper.
 */
public abstract class Animator2 {

	/**
	 * Each method has an empty default, so an implementation overrides only the events it needs.
	 */
	public interface AnimationListener {
		public default void onAnimationStart(Animator2 animation) {
		}

		public default void onAnimationEnd(Animator2 animation) {
		}

		public default void onAnimationCancel(Animator2 animation) {
		}

		public default void onAnimationRepeat(Animator2 animation) {
		}
	}

	final Animator animator;

	/**
	 * Package-private: only subclasses in this package supply the Animator to wrap.
	 */
	Animator2(Animator animator) {
		this.animator = animator;
	}

	public void start() {
		animator.start();
	}

	public void begin() {
		animator.start();
	}

	/**
	 * Stops where it is, as Animator.cancel does, which also reports the end to listeners after
	 * the cancel.
	 */
	public void cancel() {
		animator.cancel();
	}

	/**
	 * Jumps to the end values and ends, as Animator.end does.
	 */
	public void finish() {
		animator.end();
	}

	public boolean isRunning() {
		return animator.isRunning();
	}

	public void setStartDelay(long startDelay) {
		animator.setStartDelay(startDelay);
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	public void addListener(final AnimationListener listener) {
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(Animator2.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(Animator2.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(Animator2.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(Animator2.this);
			}
		});
	}

	/**
	 * This clears every listener on the wrapped animator, including any added to it directly
	 * rather than through addListener.
	 */
	public void removeAllListeners() {
		animator.removeAllListeners();
	}
}

/*
 * Wraps an Android ValueAnimator under Animator2, passing duration, repeat and listener calls
 * through and reading back the current animated value; setDuration returns this so calls chain,
 * and PropertyAnimator overrides it.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Wraps a ValueAnimator.
 */
public class ValueAnimation extends Animator2 {

	public interface ValueUpdateListener {
		public void onValueUpdate(ValueAnimation animation);
	}

	final ValueAnimator valueAnimator;

	ValueAnimation(ValueAnimator valueAnimator) {
		super(valueAnimator);
		this.valueAnimator = valueAnimator;
	}

	public static ValueAnimation ofInt(int... values) {
		return new ValueAnimation(ValueAnimator.ofInt(values));
	}

	public ValueAnimation setDuration(long duration) {
		valueAnimator.setDuration(duration);
		return this;
	}

	/**
	 * Goes through setDuration, so PropertyAnimator's override also runs here.
	 */
	public ValueAnimation setAnimationDuration(long duration) {
		return setDuration(duration);
	}

	public void setRepeatCount(int repeatCount) {
		valueAnimator.setRepeatCount(repeatCount);
	}

	public void setRepeatMode(int repeatMode) {
		valueAnimator.setRepeatMode(repeatMode);
	}

	public void addUpdateListener(final ValueUpdateListener listener) {
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Hands over the wrapper rather than the raw animator, so listeners read the value
				// through getValue.
				listener.onValueUpdate(ValueAnimation.this);
			}
		});
	}

	public Object getValue() {
		return valueAnimator.getAnimatedValue();
	}

	public Object getAnimatedValue() {
		return valueAnimator.getAnimatedValue();
	}
}

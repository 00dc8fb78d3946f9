package unnamed;

import android.animation.TypeEvaluator;

/**
 * Gives the value at a fraction between two values, for PropertyAnimator.create.
 */
public interface TweenEvaluator<T> extends TypeEvaluator<T> {

	@Override
	public T evaluate(float fraction, T from, T to);
}

package unnamed;

import android.animation.ObjectAnimator;

/**
 * Wraps an ObjectAnimator: animates the property of the target that has a public "set" +
 * capitalised name setter. With a single value the start is read from the matching getter.
 */
public class PropertyAnimator extends ValueAnimation {

	final ObjectAnimator objectAnimator;

	PropertyAnimator(ObjectAnimator objectAnimator) {
		super(objectAnimator);
		this.objectAnimator = objectAnimator;
	}

	public static PropertyAnimator ofFloat(Object target, String propertyName, float... values) {
		return new PropertyAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
	}

	public static PropertyAnimator ofInt(Object target, String propertyName, int... values) {
		return new PropertyAnimator(ObjectAnimator.ofInt(target, propertyName, values));
	}

	public static PropertyAnimator create(Object target, String propertyName, float[] values) {
		return ofFloat(target, propertyName, values);
	}

	public static PropertyAnimator create(Object target, String propertyName, int[] values) {
		return ofInt(target, propertyName, values);
	}

	public static PropertyAnimator create(Object target, String propertyName, TweenEvaluator evaluator, Object[] values) {
		return new PropertyAnimator(ObjectAnimator.ofObject(target, propertyName, evaluator, values));
	}

	@Override
	public PropertyAnimator setDuration(long duration) {
		objectAnimator.setDuration(duration);
		return this;
	}

	public void setTarget(Object target) {
		objectAnimator.setTarget(target);
	}
}

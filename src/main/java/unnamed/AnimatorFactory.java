/*
 * Moves one reflected setter over time without a platform animator. ClockedItem calls prepareRun
 * before a run, then seekRun with the play time. seekRun works out the iteration, the fraction
 * within it, the reverse flip and the repeat notices. setFraction then maps the interpolated
 * fraction onto the keyframes and calls the setter. The setter is looked up once, in the
 * constructor. The start value of a single-value animation is read again at each prepareRun, so
 * each run begins from the property's current value.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.reflect.Method;

/**
 * Animates one property of a target through its "set" + capitalised name method (any visibility);
 * with a single value the start is read from the "get" or "is" method. It plays on the clock of
 * ClockedItem; inside an AnimationGroup the group calls seekTo. Listeners are also told onRepeat at
 * each repeat.
 */
public class AnimatorFactory extends ClockedItem {

	private static final ValueEvaluator<Number> floatEvaluator = new ValueEvaluator<Number>() {
		@Override
		public Number evaluate(float fraction, Number from, Number to) {
			return from.floatValue() + (to.floatValue() - from.floatValue()) * fraction;
		}
	};

	static final ValueEvaluator<Number> intEvaluator = new ValueEvaluator<Number>() {
		@Override
		public Number evaluate(float fraction, Number from, Number to) {
			// The result is truncated toward zero: from 0 to 10 at fraction 0.55 gives 5.
			return (int) (from.intValue() + fraction * (to.intValue() - from.intValue()));
		}
	};

	private final Object target;
	private final String propertyName;
	private final ValueEvaluator evaluator;
	private final Object[] values;
	private final Method setter;
	/**
	 * Set by prepareRun and read by setFraction, so prepareRun must come before any seek or
	 * finish.
	 */
	private Object[] keyframes;

	private long duration = 300;
	private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private int repeatCount;
	private int repeatMode = ValueAnimator.RESTART;
	/**
	 * Counts the repeats already reported in this run, so each REPEATED notice is sent once even
	 * when one seek skips several iterations.
	 */
	private long lastIteration;

	AnimatorFactory(Object target, String propertyName, ValueEvaluator evaluator, Class<?> valueType, Object[] values) {
		this.target = target;
		this.propertyName = propertyName;
		this.evaluator = evaluator;
		this.values = values;
		// With a null target, or no matching setter, the setter is null, and setFraction then
		// changes nothing.
		this.setter = target == null ? null : findMethod(target.getClass(), "set" + capitalised(propertyName), valueType);
	}

	public static AnimatorFactory ofFloat(Object target, String propertyName, float... values) {
		Object[] boxed = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return new AnimatorFactory(target, propertyName, floatEvaluator, Float.class, boxed);
	}

	public static AnimatorFactory ofInt(Object target, String propertyName, int... values) {
		Object[] boxed = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return new AnimatorFactory(target, propertyName, intEvaluator, Integer.class, boxed);
	}

	public static AnimatorFactory ofObject(Object target, String propertyName, ValueEvaluator evaluator, Object... values) {
		// The setter's parameter type comes from the first value's runtime class, so values must
		// not be empty.
		return new AnimatorFactory(target, propertyName, evaluator, values[0].getClass(), values);
	}

	public static AnimatorFactory create(Object target, String propertyName, ValueEvaluator evaluator, Object[] values) {
		return ofObject(target, propertyName, evaluator, values);
	}

	public static AnimatorFactory create(Object target, String propertyName, int[] values) {
		return ofInt(target, propertyName, values);
	}

	public AnimatorFactory setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * ValueAnimator.INFINITE (-1) repeats for ever.
	 */
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	/**
	 * ValueAnimator.RESTART (1) or ValueAnimator.REVERSE (2).
	 */
	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Sets the end value.
	 */
	@Override
	boolean finishRun(int thisRun) {
		// With REVERSE and an odd repeat count the last pass plays backwards, so the end is
		// fraction 0: repeatCount 1 plays forward, then back to the start.
		setFraction(repeatMode == ValueAnimator.REVERSE && repeatCount > 0 && repeatCount % 2 == 1 ? 0f : 1f);
		return true;
	}

	@Override
	boolean seekRun(long playTime, int thisRun) {
		long iteration = 0;
		float fraction = 1f;
		boolean done = true;
		// A zero duration skips all of this, so the first seek sets fraction 1 and reports done.
		if (duration > 0) {
			// With duration 300 and repeatCount 1, playTime 450 gives iteration 1 and fraction
			// 0.5. At 700 the iteration of 2 is past the count, so it is held at 1 with fraction 1
			// and the item is done.
			iteration = playTime / duration;
			if (repeatCount < 0 || iteration <= repeatCount) {
				fraction = (playTime - iteration * duration) / (float) duration;
				done = false;
			} else {
				iteration = repeatCount;
			}
			// If a listener restarts or cancels this item, run changes, and the seek stops without
			// touching the property.
			while (lastIteration < iteration) {
				lastIteration++;
				notifyListeners(REPEATED);
				if (run != thisRun) {
					return false;
				}
			}
			// In REVERSE mode the odd iterations run backwards: iteration 1 at fraction 0.5 stays
			// 0.5, and the finished iteration 1 becomes 0.
			if (repeatMode == ValueAnimator.REVERSE && iteration % 2 == 1) {
				fraction = 1f - fraction;
			}
		}
		setFraction(fraction);
		return done;
	}

	@Override
	public ListenableItem copy() {
		AnimatorFactory copy = (AnimatorFactory) super.copy();
		copy.clock = null;
		copy.rewind();
		return copy;
	}

	/**
	 * Start delay plus every repeat, or INFINITE.
	 */
	@Override
	long getTotalDuration() {
		if (repeatCount < 0 && duration > 0) {
			return INFINITE;
		}
		// With delay 100, duration 300 and repeatCount 2 this is 100 + 900 = 1000.
		return startDelay + duration * (repeatCount < 0 ? 1 : repeatCount + 1);
	}

	@Override
	void prepareRun() {
		if (values.length == 1) {
			// With no readable getter, the start equals the single value, so the property is held
			// at it.
			Object current = values[0];
			Method getter = target == null ? null : findGetter(target.getClass(), capitalised(propertyName));
			if (getter != null) {
				current = invoke(getter);
			}
			keyframes = new Object[]{current, values[0]};
		} else {
			keyframes = values;
		}
	}

	@Override
	void rewind() {
		super.rewind();
		lastIteration = 0;
	}

	/**
	 * Values are evenly spaced over 0..1; outside it the first or last pair is extended.
	 */
	@SuppressWarnings("unchecked")
	private void setFraction(float fraction) {
		if (setter == null) {
			return;
		}
		float f = interpolator.getInterpolation(fraction);
		int last = keyframes.length - 1;
		int i;
		if (f <= 0f) {
			i = 0;
		} else if (f >= 1f) {
			i = last - 1;
		} else {
			// With three keyframes (last 2), f 0.75 gives i 1, and keyframes 1 and 2 are blended
			// at 1.5 − 1 = 0.5. An overshooting f of 1.2 keeps i 1 and blends at 1.4, extending
			// the last pair.
			i = Math.min((int) (f * last), last - 1);
		}
		Object value = evaluator.evaluate(f * last - i, keyframes[i], keyframes[i + 1]);
		try {
			setter.invoke(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private Object invoke(Method getter) {
		try {
			return getter.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static String capitalised(String name) {
		// The name must not be empty.
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private static Method findGetter(Class<?> type, String capitalisedName) {
		Method getter = findMethod(type, "get" + capitalisedName, null);
		// A get method takes precedence over an is method.
		return getter != null ? getter : findMethod(type, "is" + capitalisedName, null);
	}

	/**
	 * First method of the class or its superclasses with that name taking no argument (valueType
	 * null) or one argument that accepts valueType.
	 */
	private static Method findMethod(Class<?> type, String name, Class<?> valueType) {
		// Subclasses are searched before superclasses, so an override is found before the method
		// it overrides.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Class<?>[] parameters = method.getParameterTypes();
				if (method.getName().equals(name)
						&& (valueType == null ? parameters.length == 0
						: parameters.length == 1 && boxedType(parameters[0]).isAssignableFrom(valueType))) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}

	private static Class<?> boxedType(Class<?> type) {
		if (type == float.class) return Float.class;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return type;
	}
}

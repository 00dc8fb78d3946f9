package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Animates one property of a target through its "set" + capitalised name method (any visibility);
 * with a single value the start is read from the "get" or "is" method. begin() and start() play it
 * on a ValueAnimator clock that calls seekTo each frame; inside an AnimationGroup the group calls
 * seekTo.
 * Listeners are told onStart when the item starts, onEnd when it completes (or is finished),
 * onCancel when it is cancelled, onRepeat at each repeat.
 */
public class AnimatorFactory extends ListenableItem {

	static final long INFINITE = Long.MAX_VALUE;

	/**
	 * Length of one turn of the repeating clock of an item that never ends.
	 */
	static final long CLOCK_PERIOD = 1000;

	static final int STARTED = 0;
	static final int COMPLETED = 1;
	static final int CANCELLED = 2;
	static final int REPEATED = 3;

	private static final ValueEvaluator<Number> floatEvaluator = new ValueEvaluator<Number>() {
		@Override
		public Number evaluate(float fraction, Number from, Number to) {
			return from.floatValue() + (to.floatValue() - from.floatValue()) * fraction;
		}
	};

	static final ValueEvaluator<Number> intEvaluator = new ValueEvaluator<Number>() {
		@Override
		public Number evaluate(float fraction, Number from, Number to) {
			return (int) (from.intValue() + fraction * (to.intValue() - from.intValue()));
		}
	};

	private final Object target;
	private final String propertyName;
	private final ValueEvaluator evaluator;
	private final Object[] values;
	private final Method setter;
	private Object[] keyframes;

	private long duration = 300;
	private long startDelay;
	private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private int repeatCount;
	private int repeatMode = ValueAnimator.RESTART;

	private boolean started;
	private boolean ended;
	private long lastIteration;
	private int run;
	private ValueAnimator clock;

	AnimatorFactory(Object target, String propertyName, ValueEvaluator evaluator, Class<?> valueType, Object[] values) {
		this.target = target;
		this.propertyName = propertyName;
		this.evaluator = evaluator;
		this.values = values;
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
	 * Sets the end value and completes at once.
	 */
	@Override
	public void finish() {
		if (ended) {
			return;
		}
		stopClock();
		int thisRun = ++run;
		if (!started && !startItem(thisRun)) {
			return;
		}
		setFraction(repeatMode == ValueAnimator.REVERSE && repeatCount > 0 && repeatCount % 2 == 1 ? 0f : 1f);
		ended = true;
		notifyListeners(COMPLETED);
	}

	public void cancel() {
		if (clock == null && !(started && !ended)) {
			return;
		}
		stopClock();
		rewind();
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
		if (!started && !startItem(thisRun)) {
			return this;
		}
		long playTime = millisOffset - startDelay;
		long iteration = 0;
		float fraction = 1f;
		boolean done = true;
		if (duration > 0) {
			iteration = playTime / duration;
			if (repeatCount < 0 || iteration <= repeatCount) {
				fraction = (playTime - iteration * duration) / (float) duration;
				done = false;
			} else {
				iteration = repeatCount;
			}
			while (lastIteration < iteration) {
				lastIteration++;
				notifyListeners(REPEATED);
				if (run != thisRun) {
					return this;
				}
			}
			if (repeatMode == ValueAnimator.REVERSE && iteration % 2 == 1) {
				fraction = 1f - fraction;
			}
		}
		setFraction(fraction);
		if (done) {
			ended = true;
			stopClock();
			notifyListeners(COMPLETED);
		}
		return this;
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
	long getTotalDuration() {
		if (repeatCount < 0 && duration > 0) {
			return INFINITE;
		}
		return startDelay + duration * (repeatCount < 0 ? 1 : repeatCount + 1);
	}

	private boolean startItem(int thisRun) {
		started = true;
		if (values.length == 1) {
			Object current = values[0];
			Method getter = target == null ? null : findGetter(target.getClass(), capitalised(propertyName));
			if (getter != null) {
				current = invoke(getter);
			}
			keyframes = new Object[]{current, values[0]};
		} else {
			keyframes = values;
		}
		notifyListeners(STARTED);
		return run == thisRun;
	}

	private void rewind() {
		run++;
		started = false;
		ended = false;
		lastIteration = 0;
	}

	private void stopClock() {
		if (clock != null) {
			ValueAnimator timeline = clock;
			clock = null;
			timeline.cancel();
		}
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

	private void notifyListeners(int event) {
		if (getListeners() == null) {
			return;
		}
		ArrayList<ItemListener> list = new ArrayList<ItemListener>(getListeners());
		for (ItemListener listener : list) {
			switch (event) {
				case STARTED:
					listener.onStart(this);
					break;
				case COMPLETED:
					listener.onEnd(this);
					break;
				case CANCELLED:
					listener.onCancel(this);
					break;
				case REPEATED:
					listener.onRepeat(this);
					break;
			}
		}
	}

	private static String capitalised(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private static Method findGetter(Class<?> type, String capitalisedName) {
		Method getter = findMethod(type, "get" + capitalisedName, null);
		return getter != null ? getter : findMethod(type, "is" + capitalisedName, null);
	}

	/**
	 * First method of the class or its superclasses with that name taking no argument (valueType
	 * null) or one argument that accepts valueType.
	 */
	private static Method findMethod(Class<?> type, String name, Class<?> valueType) {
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

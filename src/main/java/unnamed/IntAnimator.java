package unnamed;

/**
 * Runs through int values with no target; in a group it serves as a pause of its duration.
 */
public class IntAnimator extends AnimatorFactory {

	IntAnimator(Object[] values) {
		super(null, null, intEvaluator, Integer.class, values);
	}

	public static IntAnimator ofInt(int... values) {
		Object[] boxed = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return new IntAnimator(boxed);
	}
}

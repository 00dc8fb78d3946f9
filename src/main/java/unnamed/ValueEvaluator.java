package unnamed;

/**
 * Gives the value at a fraction between two values, for AnimatorFactory.ofObject.
 */
public interface ValueEvaluator<T> {

	public T evaluate(float fraction, T from, T to);
}

/*
 * Maps an animation progress value t to an eased value.
 */
package unnamed;

public interface Easing
{
	public float apply(float t);
}

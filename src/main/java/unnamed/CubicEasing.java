/*
 * Cubic easing shared through one instance made on the first getInstance call; apply(0.5) returns
 * 0.125.
 */
package unnamed;

public final class CubicEasing implements Easing
{
	private static CubicEasing instance = null;
	
	private CubicEasing()
	{
		
	}
	
	public static CubicEasing getInstance()
	{
		if (instance == null)
			instance = new CubicEasing();
		
		return instance;
	}
	
	@Override
	public float apply(float t)
	{
		return (t*t*t);
	}
}

/*
 * Identity easing shared through one instance made on the first getInstance call; apply returns t
 * unchanged.
 */
package unnamed;

public final class LinearEasing implements Easing
{
	private static LinearEasing instance = null;
	
	private LinearEasing()
	{
		
	}
	
	public static LinearEasing getInstance()
	{
		if (instance == null)
			instance = new LinearEasing();
		
		return instance;
	}
	
	@Override
	public float apply(float t)
	{
		return t;
	}
}

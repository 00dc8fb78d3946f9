/*
 * One path command: a type code, an end point and, for cubic segments only, two control points.
 * Instances come only from the three static factories. The six-argument factory always sets the
 * cubic type with the control points first and the end point last; the other types leave the
 * control fields at 0.
 */
package unnamed;

public class PathPoint {
	int type;
	public float pointX;
	public float pointY;
	
	float control1X;
	float control1Y;
	float control2X;
	float control2Y;
	
	final static int MOVE_TO = 0;
	final static int BEZIER = 2;
	final static int LINE_TO = 1;
	
	private PathPoint( int type, float x, float y )
	{
		this.type = type;
		pointX = x;
		pointY = y;
	}
	
	private PathPoint( float c1x, float c1y, float c2x, float c2y, float x, float y )
	{
		control1X = c1x;
		control1Y = c1y;
		control2X = c2x;
		control2Y = c2y;
		pointX = x;
		pointY = y;
		type = BEZIER;
	}
	
	public static PathPoint lineTo( float x, float y )
	{
		return new PathPoint( LINE_TO, x, y );
	}
	
	public static PathPoint cubicTo( float c1x, float c1y, float c2x, float c2y, float x, float y )
	{
		return new PathPoint( c1x, c1y, c2x, c2y, x, y );
	}
	
	public static PathPoint moveTo( float x, float y )
	{
		return new PathPoint( MOVE_TO, x, y );
	}
}

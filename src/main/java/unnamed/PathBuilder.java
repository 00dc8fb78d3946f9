/*
 * Collects PathPoint commands in call order. getPoints returns the list itself, so later calls
 * still change what a caller already holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

//used to facilitate building a path based on cubic commands

public class PathBuilder
{
	ArrayList<PathPoint> points = new ArrayList<PathPoint>();
	
	public void moveTo( float x, float y )
	{
		points.add(PathPoint.moveTo(x,y));
	}
	
	public void lineTo( float x, float y )
	{
		points.add(PathPoint.lineTo(x, y));
	}
	
	/**
	 * The first pair is stored as the first control point, the second pair as the second control
	 * point, and the last pair as the segment's end point.
	 */
	public void cubicTo( float x, float y, float x1, float y1, float x2, float y2 )
	{
		points.add(PathPoint.cubicTo(x, y, x1, y1, x2, y2));
	}
	
	public Collection<PathPoint> getPoints()
	{
		return points;
	}

}

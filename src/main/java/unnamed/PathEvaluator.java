/*
 * Animator TypeEvaluator that moves along a path of PathPoints. The destination point's type picks
 * the segment shape, and the segment starts at the previous point's end. Each call returns a fresh
 * move-to point at fraction t.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PathEvaluator implements TypeEvaluator
{

	@Override
	public Object evaluate(float t, Object from, Object to)
	{
		return interpolate( t, (PathPoint) from, (PathPoint) to );
	}
	
	public PathPoint interpolate(float t, PathPoint from, PathPoint to )
    {
    	 float x;
		 float y;
		 
		 if ( to.type==PathPoint.BEZIER )
		 {
			 // Cubic Bezier from from's end through to's two control points. t = 0 yields from's
			 // point and t = 1 yields to's point; at t = 0.5 the four weights are 1/8, 3/8, 3/8,
			 // 1/8.
			 x = ( 1 - t ) * ( 1 - t ) * ( 1 - t ) * from.pointX
	                   + 3 * ( 1 - t ) * ( 1 - t ) * t * to.control1X
	                   + 3 * ( 1 - t ) * t * t * to.control2X
	                   + t * t * t * to.pointX;
	
		      y = ( 1 - t ) * ( 1 - t ) * ( 1 - t ) * from.pointY
		    		  + 3 * ( 1 - t ) * ( 1 - t ) * t * to.control1Y
		    		  + 3 * ( 1 - t ) * t * t * to.control2Y
		    		  + t * t * t * to.pointY;
		 }
		 else
		 {
			 if ( to.type==PathPoint.LINE_TO )
			 {
				  x = from.pointX + (to.pointX - from.pointX) * t;
			      y = from.pointY + (to.pointY - from.pointY) * t;
			 }
			 else
			 {
				 // A move-to jumps straight to the target for every t.
				 x = to.pointX;
				 y = to.pointY;
			 }
		 }
    	
    	 return PathPoint.moveTo(x,y);
    }

	
}

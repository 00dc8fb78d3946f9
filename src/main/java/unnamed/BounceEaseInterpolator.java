/*
 * Computes a bounce curve from 0 to 1 as an Android Interpolator; the constructor fixes start and
 * end, so only duration and type vary. easeOut is built from four parabolic arcs, easeIn plays
 * easeOut backwards in time and flips it, and easeInOut joins the two at double speed.
 * getInterpolation dispatches on type in the same way as the other ease classes.
 */
package unnamed;

import android.view.animation.Interpolator;

import com.brisaro.common.interpolation.EaseInterpolator;

public class BounceEaseInterpolator extends EaseInterpolator implements Interpolator
{
	public BounceEaseInterpolator(float duration, InterpolatorType type)
	{
		this.duration = duration;
		this.startValue = 0;
		this.endValue = 1;
		this.type = type;
	}

	@Override
	public float getInterpolation(float input)
	{
		float result = 0.0f;

		switch (type)
		{
		case EASE_IN:
			result = easeIn(duration * input, startValue, endValue - startValue, duration);
			break;
		case EASE_OUT:
			result = easeOut(duration * input, startValue, endValue - startValue, duration);
			break;
		case EASE_IN_OUT:
			result = easeInOut(duration * input, startValue, endValue - startValue, duration);
			break;
		}

		return result;
	}

	@Override
	public float easeIn(float elapsed, float distance, float change, float time)
	{
		// At elapsed = 0 this is change - change + distance = distance, and at elapsed = time it
		// is distance + change.
		return change - (easeOut(time - elapsed, 0.0f, change, time)) + distance;
	}

	@Override
	public float easeOut(float elapsed, float distance, float change, float time)
	{
		float lV = (elapsed/time);
		
		// 7.5625 * (1/2.75)² = 1, so the first arc reaches change exactly here; each later arc is
		// 1 at its edges and dips to 0.75, 0.9375 and 0.984375 at its centre, giving ever smaller
		// bounces.
		if (lV < (1/2.75f)) 
		{
	        return (distance + change * (7.5625f * lV * lV));
	    } 
	    else if (lV < (2/2.75f)) 
	    {
	    	lV -= (1.5f/2.75f);
	    	return (distance + change * (7.5625f * lV * lV + 0.75f));
	    } 
	    else if (lV < (2.5/2.75)) 
	    {
	    	lV -= (2.25f/2.75f);
	        return (distance + change * (7.5625f * lV * lV + 0.9375f));
	    } 
	    else 
	    {
	    	lV -= (2.625f/2.75f);
	        return (distance + change * (7.5625f * lV * lV + 0.984375f));
	    }
	}

	@Override
	public float easeInOut(float elapsed, float distance, float change, float time)
	{
		// Each half runs a full easeIn or easeOut at double speed, scaled by 0.5; the second half
		// adds change * 0.5 so it begins where the first ended.
		if (elapsed < time / 2)     return easeIn (elapsed * 2, 0.0f, change, time) * 0.5f + distance;
		else                        return easeOut(elapsed * 2 - time, 0.0f, change, time) * 0.5f + change * 0.5f + distance;
	}
}

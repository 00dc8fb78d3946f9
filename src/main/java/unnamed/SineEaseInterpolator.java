/*
 * Computes sine-based easing curves as an Android Interpolator. The second constructor fixes start
 * 0 and end 1. getInterpolation scales the 0..1 input by duration and picks easeIn, easeOut or
 * easeInOut by type.
 */
package unnamed;

import android.view.animation.Interpolator;

import com.brisaro.common.interpolation.EaseInterpolator;

public class SineEaseInterpolator extends EaseInterpolator implements Interpolator
{
	public SineEaseInterpolator(float duration, float startValue, float endValue, InterpolatorType type)
	{
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		this.type = type;
	}
	
	public SineEaseInterpolator(float duration, InterpolatorType type)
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
		// cos falls from 1 to 0 over the duration, so the value goes from distance to distance +
		// change, slowly at first.
		return ( (-change) * ((float)Math.cos(elapsed/time * (Math.PI/2))) + change + distance );
	}
	
	@Override
	public float easeOut(float elapsed, float distance, float change, float time)
	{
		// sin rises from 0 to 1, so the value moves fastest at the start and levels off at
		// distance + change.
		return( change * ((float)Math.sin(elapsed/time * (Math.PI/2))) + distance );
	}

	@Override
	public float easeInOut(float elapsed, float distance, float change, float time)
	{
		// cos(π * elapsed / time) runs from 1 to -1; at the halfway point it is 0, giving distance
		// + change/2.
		return ( (-change/2) * ( ((float)Math.cos(Math.PI * elapsed/time)) - 1) + distance );
	}
}

/*
 * Computes cubic easing curves between a start and end value as an Android Interpolator.
 * getInterpolation scales the 0..1 input by duration and picks easeIn, easeOut or easeInOut by the
 * type set in the constructor.
 */
package unnamed;

import android.view.animation.Interpolator;

import com.brisaro.common.interpolation.EaseInterpolator;

public class CubicEaseInterpolator extends EaseInterpolator implements Interpolator
{

	public CubicEaseInterpolator(float duration, float startValue, float endValue, InterpolatorType type)
	{
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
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
		float lV = elapsed/time;
		
		// At lV = 0.5 this gives distance + 0.125 * change.
		return (distance +  (change * lV * lV * lV));
	}
	
	@Override
	public float easeOut(float elapsed, float distance, float change, float time)
	{
		float lV = (elapsed/time) - 1;
		
		// Shifting lV into -1..0 mirrors the cubic: at lV = -0.5 the result is distance + 0.875 *
		// change.
		return (distance + change * (lV * lV * lV + 1));
	}

	@Override
	public float easeInOut(float elapsed, float distance, float change, float time)
	{
		float lV = elapsed / (time / 2);

		// lV runs 0..2 over the duration; at elapsed = time/4, lV = 0.5 and the result is distance
		// + 0.0625 * change, while the second half shifts lV into -1..0 and ends at distance +
		// change.
		if (lV < 1)
			return (distance + change / 2 * (lV * lV * lV));
		else
			return (distance + change / 2 * ((lV -= 2) * lV * lV + 2));
	}
}

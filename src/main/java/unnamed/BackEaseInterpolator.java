/*
 * Computes back-easing curves that swing past the start or end value before settling, for use as
 * an Android Interpolator. The constructor fills the inherited duration, start, end and type
 * fields. getInterpolation scales the 0..1 input by duration and hands it to easeIn, easeOut or
 * easeInOut according to type.
 */
package unnamed;

import android.view.animation.Interpolator;

import com.brisaro.common.interpolation.EaseInterpolator;

public class BackEaseInterpolator extends EaseInterpolator implements Interpolator
{
	public BackEaseInterpolator(float duration, float startValue, float endValue, InterpolatorType type)
	{
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		this.type = type;
	}

	@Override
	public float getInterpolation(float input)
	{
		// Stays 0 when type matches none of the cases.
		float result = 0.0f;

		switch (type)
		{
		case EASE_IN:
			// The duration factor cancels inside easeIn, so only input matters; a zero duration
			// gives 0/0, which is NaN.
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
		
		// At lV = 0.5 this is 0.25 * (2.70158 * 0.5 - 1.70158), about -0.088 of change, so the
		// value first dips below the start.
		return (distance +  (change * lV * lV * ((1.70158f + 1) * lV - 1.70158f)));
	}
	
	@Override
	public float easeOut(float elapsed, float distance, float change, float time)
	{
		float lV = (elapsed/time) - 1;
		
		return (distance + change * (lV * lV * ((1.70158f + 1) * lV + 1.70158f) + 1));
	}

	@Override
	public float easeInOut(float elapsed, float distance, float change, float time)
	{
		float s = 1.70158f;
		float lV = elapsed / (time / 2);

		if (lV < 1)
			return (distance + change / 2 * (lV * lV * (( (s *= (1.525f)) + 1) * lV - s)));
		else
			return (distance + change / 2 * ((lV -= 2) * lV * (( (s *= (1.525f)) + 1) * lV + s)+ 2));
	}
}

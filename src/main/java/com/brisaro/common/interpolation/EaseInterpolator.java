package com.brisaro.common.interpolation;

/**
 * Base of the easing interpolators. A subclass maps the input fraction through easeIn, easeOut or
 * easeInOut, chosen by type, from startValue to endValue over duration.
 */
public abstract class EaseInterpolator
{
	public enum InterpolatorType
	{
		EASE_IN,
		EASE_OUT,
		EASE_IN_OUT
	}

	protected float duration;
	protected float startValue;
	protected float endValue;
	protected InterpolatorType type;

	public abstract float easeIn(float elapsed, float distance, float change, float time);

	public abstract float easeOut(float elapsed, float distance, float change, float time);

	public abstract float easeInOut(float elapsed, float distance, float change, float time);
}

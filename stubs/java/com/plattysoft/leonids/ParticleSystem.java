// Stand-in for Leonids (obfuscated names as called): a particle system that takes its settings and draws no particles.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import unnamed.PathBuilder;

public class ParticleSystem
{
	/**
	 * Leonids builds maxParticles particles from the drawable here; this stub stores no argument
	 * and draws nothing.
	 */
	public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive)
	{
	}

	public void a(ViewGroup parentView)
	{
	}

	public void a(float speedMin, float speedMax)
	{
	}

	public void a(float speedMin, float speedMax, int minAngle, int maxAngle)
	{
	}

	public void b(float minScale, float maxScale)
	{
	}

	public void c(float minRotationSpeed, float maxRotationSpeed)
	{
	}

	public void a(long fadeOutMillis, Interpolator interpolator)
	{
	}

	public void setScaleFactor(float scaleFactor)
	{
	}

	public void a(View emitter, int gravity, int particlesPerSecond)
	{
	}

	public void a(int emitterX, int emitterY, int particlesPerSecond)
	{
	}

	public Animator a(PathBuilder path)
	{
		return ValueAnimator.ofFloat(0f, 1f);
	}

	public void a()
	{
	}

	public void b()
	{
	}
}

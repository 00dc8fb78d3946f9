/*
 * Runs a two-phase effect: a sprite flies along a parabolic arc from initialPos to finalPos over
 * flightDuration, then fifteen fading particles appear around finalPos. Each draw call picks the
 * phase from the accumulated time, plays a sound once when each phase starts, and draws only that
 * phase.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.brisaro.common.luckywheel.LuckyWheelView;

public class WinAnimation
{
	private FlyingSprite flyer;
	private FadingSpriteGroup particles;
	private float elapsed;
	private float phaseOneDuration;
	private Bitmap[] sprites;
	private boolean phaseTwoPending = true;
	private boolean phaseOnePending = true;
	private SoundPoolPlayer listener;
	
	public WinAnimation(SoundPoolPlayer listener, Bitmap[] sprites, PointF initialPos, PointF finalPos, float flightDuration)
	{
		this.listener = listener;
		this.sprites = sprites;
		elapsed = 0.0f;
		phaseOneDuration = flightDuration;

		// we'll have to show an arc here. figure out the initial velocity
		PointF velocity = new PointF
		(
			(finalPos.x - initialPos.x)/flightDuration,
			(float)((finalPos.y - initialPos.y - 0.5 * 0.1f * flightDuration * flightDuration)/flightDuration)
		);

		PointF acceleration = new PointF();
		acceleration.x = 0f;
		// Must match the 0.1 used for vy above, which solves y0 + vy * T + 0.05 * T² = finalPos.y;
		// from (0.3, 1) to (0.5, 0.5) with T = 1 this gives vx = 0.2 and vy = -0.55.
		acceleration.y = 0.1f;
		
		flyer = new FlyingSprite(initialPos, velocity, acceleration, this.sprites[0]);
		particles = new FadingSpriteGroup(finalPos, LuckyWheelView.backgroundWidth, LuckyWheelView.backgroundHeight);
		
		for (int i = 0; i < 15; ++i)
		{
			float xpos = (float)(0.4*(2.0*Math.random() - 1.0));
			float ypos = (float)(0.4*(2.0*Math.random() - 1.0));
			// Math.random is in [0, 1), so this rounds to 0 or 1 and sprites needs at least two
			// entries.
			int flareIndex = (int)Math.round(Math.random());
			particles.addSprite(new PointF(xpos, ypos), new PointF(0, 0), this.sprites[flareIndex], 0.55f, 1.0f);
		}
	}
	
	public void draw(float dt, Canvas canvas)
	{
		canvas.save();
		
		// elapsed grows only after drawing, so the first call draws the flyer at elapsed 0; once
		// elapsed reaches phaseOneDuration only the particles are drawn.
		if (elapsed < phaseOneDuration)
		{
			if (phaseOnePending)
			{
				// The pending flags make each sound play once per instance.
				listener.play(4);
				phaseOnePending = false;
			}
			
			flyer.draw(dt, canvas);
		}
		else
		{
			if (phaseTwoPending)
			{
				listener.play(3);
				phaseTwoPending = false;
			}
			
			particles.updateAndDraw(dt, canvas);
		}
		
		elapsed += dt;
		
		canvas.restore();
	}
}

/*
 * Moves a bitmap under constant acceleration and leaves a trail behind it. Each draw call advances
 * position and velocity by dt, then adds ten sprites with small random offsets to a
 * FadingSpriteGroup anchored at the current position and lets that group update and draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.brisaro.common.luckywheel.LuckyWheelView;

import java.util.Random;

public class FlyingSprite
{
	protected Bitmap bitmap;
	public PointF position;
	public PointF velocity;
	public PointF acceleration;
	public Paint paint;
	private FadingSpriteGroup trail;
	
	public FlyingSprite(PointF initialPos, PointF velocity, PointF acceleration, Bitmap bitmap)
	{
		// Keeps the caller's PointF, so the caller's object moves along with the sprite.
		this.position = initialPos;
		this.velocity = velocity;
		trail = new FadingSpriteGroup(this.position, LuckyWheelView.backgroundWidth, LuckyWheelView.backgroundHeight);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.bitmap = bitmap;
		this.acceleration = acceleration;
		
		random = new Random();
	}
	
	private Random random;
	
	public void draw(float dt, Canvas canvas)
	{
		// update
		position.x += (velocity.x*dt + acceleration.x*dt*dt*0.5);
		// 0.5 is a double, so the sum is computed in double and the compound assignment narrows it
		// back to float.
		position.y += (velocity.y*dt + acceleration.y*dt*dt*0.5);
		// Velocity changes only after both position steps, so they use the old velocity; with
		// constant acceleration this is exact for any dt.
		velocity.x += acceleration.x*dt;
		velocity.y += acceleration.y*dt;
		
		// A reference assignment, so the trail origin and position are the same object.
		trail.origin = position;
		
		for (int i = 0; i < 10; ++i)
		{
			// nextFloat is in [0, 1), so offsets fall in [-0.05, 0.05) across and [-0.1, 0.1)
			// down.
			float offsetX = (float)(0.05*(2.0f*random.nextFloat() - 1.0f));
			float offsetY = (float)(0.1*(2.0f*random.nextFloat() - 1.0f));
			trail.addSprite(new PointF(offsetX, offsetY), new PointF(0, 0), bitmap, 2.0f, 0.5f);
		}

		trail.updateAndDraw(dt, canvas);
	}
}

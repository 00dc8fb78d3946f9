/*
 * Draws a bitmap rotated about its bottom-centre at a given point, while update advances the
 * angle, in radians, by angularSpeed * dt and resets it past maxAngle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SpinningBitmap
{
	private Bitmap bitmap;
	private Matrix matrix;
	private Paint paint;
	
	public double angle;
	public float angularSpeed;
	private float maxAngle;
	
	public SpinningBitmap(Bitmap bitmap, float maxAngle)
	{
		this.bitmap = bitmap;
		
		paint = new Paint();
		paint.setFilterBitmap(true);
		
		matrix = new Matrix();
		matrix.reset();
		// Places the bitmap's bottom-centre at the origin, which draw uses as the rotation pivot.
		matrix.setTranslate(-bitmap.getWidth()/2, -bitmap.getHeight());
		
		this.maxAngle = maxAngle;
	}
	
	public void draw(Canvas canvas, float x, float y)
	{
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate((float)Math.toDegrees(angle));
		
		canvas.drawBitmap(bitmap, matrix, paint);
		
		canvas.restore();
	}
	
	public void update(float dt)
	{
		angle += angularSpeed*dt;
		
		// Resets to 0 instead of wrapping, so any overshoot past maxAngle is dropped; a negative
		// angularSpeed never reaches this.
		if (angle > maxAngle)
			angle = 0.0;
	}
}

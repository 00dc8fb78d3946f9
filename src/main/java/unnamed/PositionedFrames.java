/*
 * Draws a background shifted down by offsetY, then, only when enabled, one of five frame bitmaps
 * at its own position, chosen by floor(time) mod 5. In mirrored mode the frame at the opposite
 * slot is drawn as well.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class PositionedFrames
{
	private Bitmap background;
	private Paint paint;
	private Bitmap[] frames;
	private boolean enabled;
	private PointF[] positions;
	private float time;
	private boolean mirrored;
	
	public PositionedFrames(Bitmap background)
	{
		this.background = background;
		
		time = 0.0f;
		
		positions = new PointF[5];
		paint = new Paint();
		paint.setFilterBitmap(true);
		
		enabled = false;
		
		mirrored = false;
	}
	
	// draws the background, then the current frames
	public void draw(Canvas canvas, float offsetY)
	{
		// save and restore confine the offsetY shift to the background; frames use their positions
		// unshifted.
		canvas.save();
		
		canvas.translate(0, offsetY);
		canvas.drawBitmap(background, 0, 0, null);
		
		canvas.restore();
		
		// Once enabled is true, frames and positions need five non-null entries each.
		int index = (int)(Math.floor(time)%5);
		
		if (enabled)
		{
			if (mirrored)
			{
				// Mirrors across the five slots: index 1 pairs with 3, and index 2 pairs with
				// itself, so it is drawn twice.
				int otherIndex = 4 - index;
				
				canvas.drawBitmap(frames[index], positions[index].x, positions[index].y, paint);
				canvas.drawBitmap(frames[otherIndex], positions[otherIndex].x, positions[otherIndex].y, paint);
			}
			else
			{
				canvas.drawBitmap(frames[index], positions[index].x, positions[index].y, paint);
			}
		}
	}
}

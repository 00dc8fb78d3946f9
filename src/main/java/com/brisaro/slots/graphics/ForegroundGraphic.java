/*
 * Draws one foreground bitmap centred horizontally and aligned to the top edge. The offset is
 * computed once in the constructor from the precomputed width.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ForegroundGraphic extends GraphicsNode {
	
	private final Bitmap foregroundBitmap;
	private final float offsetX;
	private final float offsetY;
	private final Paint paint;

	public ForegroundGraphic(SlotCommonGraphics graphics, OptimizedAllPrecomputations precomputations) {
		this.foregroundBitmap = graphics.foregroundGraphic;
		// With WIDTH 1280 and a 1000 wide bitmap, the offset is 140. A wider bitmap gives a
		// negative offset and is cut off equally on both sides.
		this.offsetX = (precomputations.WIDTH - foregroundBitmap.getWidth()) / 2f;
		this.offsetY = 0;

		paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(foregroundBitmap, offsetX, offsetY, paint);
		canvas.restore();
	}
	
}

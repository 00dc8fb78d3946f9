/*
 * Draws the state's lines text centered in the first BOTTOM_PANEL_UP_RECT entry, using the value
 * text color from the common graphics.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.DrawUtils;

public class LinesText extends GraphicsNode {
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private Paint paint;
	private RectF bounds;
	
	public LinesText(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.state = state;
		this.precomputations = precomputations;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(graphics.getColorOfValueText());
		
		bounds = precomputations.BOTTOM_PANEL_UP_RECT[0];
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		// The text is read from the state on every draw, so a change shows on the next frame.
		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, paint, state.getLinesText(), bounds, 20);
		
		canvas.restore();
	}
}

/*
 * Draws the win text from SlotsState, fetched on every draw, centred in the fourth upper
 * bottom-panel rectangle and coloured with the win-text colour from SlotCommonGraphics.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.DrawUtils;

public class WinText extends GraphicsNode {

	private final SlotsState slotsState;
	private final OptimizedAllPrecomputations precomputations;
	private Paint paint;
	private RectF bounds;
	
	/**
	 * graphics is used only here, to supply the text colour.
	 */
	public WinText(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.slotsState = slotsState;
		this.precomputations = precomputations;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(graphics.getColorOfWinText());
		bounds = precomputations.BOTTOM_PANEL_UP_RECT[3];
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, paint, slotsState.getWinText(), bounds, 20.0F);
		canvas.restore();
	}

}

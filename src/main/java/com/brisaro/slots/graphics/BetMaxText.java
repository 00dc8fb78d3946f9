/*
 * Draws the bet-max value text centred in its slot, in the value-text colour from the graphics
 * object.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.DrawUtils;

public class BetMaxText extends GraphicsNode {
	private final SlotsState slotsState;
	private final OptimizedAllPrecomputations precomputations;

	private Paint textPaint;
	private RectF textBounds;

	public BetMaxText(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.slotsState = slotsState;
		this.precomputations = precomputations;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(graphics.getColorOfValueText());

		// This uses index 2 of the upper bottom-panel row, the same index BetMaxButton takes from
		// the lower row, so the text sits above that button.
		textBounds = precomputations.BOTTOM_PANEL_UP_RECT[2];
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, textPaint, slotsState.getBetMaxText(), textBounds, 20f);

		canvas.restore();
	}

}

/*
 * Draws the chips-per-line value from SlotsState centred in its slot, using the value-text colour.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.DrawUtils;

public class ChipsText extends GraphicsNode {
	private final SlotsState slotsState;
	private final OptimizedAllPrecomputations precomputations;

	private Paint textPaint;
	private RectF textBounds;

	public ChipsText(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.slotsState = slotsState;
		this.precomputations = precomputations;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(graphics.getColorOfValueText());

		// This takes index 1 of the upper row, matching ChipsButton's index 1 in the lower row.
		textBounds = precomputations.BOTTOM_PANEL_UP_RECT[1];
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, textPaint, slotsState.getChipsPerLineText(), textBounds, 20f);

		canvas.restore();
	}

}

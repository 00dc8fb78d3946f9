/*
 * Draws the balance area: a chip bitmap scaled by the animated factor from SlotsState, then the
 * balance text centred in its precomputed rectangle. Positions come from the shared
 * precomputations object, while the colour and the chip bitmap come from the graphics object and
 * SlotsResources.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import unnamed.DrawUtils;

public class BalancePanel extends GraphicsNode {
	private final SlotCommonGraphics graphics;
	private final SlotsState slotsState;
	private final OptimizedAllPrecomputations precomputations;

	private Paint chipPaint;
	private Paint textPaint;

	public BalancePanel(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.slotsState = slotsState;
		this.precomputations = precomputations;

		chipPaint = new Paint();
		chipPaint.setAntiAlias(true);
		chipPaint.setFilterBitmap(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(graphics.getColorOfBalanceText());
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		// The inner save/restore limits the chip's scale to the chip alone, so the balance text
		// drawn afterwards is never scaled.
		canvas.save();
		// Scaling about the centre of the chip rectangle makes the chip grow and shrink in place
		// instead of drifting towards the origin.
		canvas.scale(slotsState.getBalanceCoinScale(), slotsState.getBalanceCoinScale(), precomputations.BALANCE_CHIP_RECT.left + precomputations.BALANCE_CHIP_RECT.width() / 2, precomputations.BALANCE_CHIP_RECT.top + precomputations.BALANCE_CHIP_RECT.height() / 2);
		canvas.drawBitmap(SlotsResources.pougkiBitmap, precomputations.BALANCE_CHIP_RECT.left - precomputations.BALANCE_TEXT_RECT.height() / 2, precomputations.BALANCE_CHIP_RECT.top - precomputations.BALANCE_TEXT_RECT.height() / 2, chipPaint);
		canvas.restore();

		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, textPaint, slotsState.getBalanceText(), precomputations.BALANCE_TEXT_RECT, 20f);

		canvas.restore();
	}

}

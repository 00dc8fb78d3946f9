/*
 * Renders the level progress bar: the filled progress bitmap is clipped to a path derived from the
 * state's progress, and the level text is drawn centered over it.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import unnamed.DrawUtils;

public class LevelPanel extends GraphicsNode {
	private Paint textPaint;
	private Paint bitmapPaint;
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;

	public LevelPanel(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		this.precomputations = precomputations;
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(graphics.getColorOfLevelText());
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		// The clip stays in force until restore, so the bitmap and the centered text below are
		// both cut to the progress path; restore removes it for nodes drawn later.
		canvas.clipPath(precomputations.getLevelClipPath(state.getProgress()));
		
		canvas.drawBitmap(graphics.progressFilledImage, precomputations.LEVEL_PANEL_RECT.left, precomputations.LEVEL_PANEL_RECT.top, bitmapPaint);
		DrawUtils.drawCenteredText(precomputations.HEIGHT, canvas, textPaint, state.getLevelText(), precomputations.LEVEL_PANEL_RECT, 30);
		
		canvas.restore();
	}
}

/*
 * Draws the free-spins overlay. When the shared state reports it visible, a fixed bitmap is
 * painted at the lines panel's final position and the remaining free-spin count is drawn as text
 * over it. Visibility and the count are read from the state on every draw call, so the panel
 * itself holds only its paint and text color.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import unnamed.DrawUtils;
import unnamed.GraphicsConfig;

public class FreeSpinsPanel extends GraphicsNode {
	public enum FreeSpinsState {
		INVISIBLE,
		VISIBLE
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private final Paint paint;
	private int textColor;
	
	public FreeSpinsPanel(GraphicsConfig config, SlotCommonGraphics graphics,	SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		this.precomputations = precomputations;
		
		paint = new Paint();
		// Fully opaque color with red 247, green 147 and blue 28, used for the count text.
		textColor = Color.argb(255, 247, 147, 28);
	}
	
	@Override
	public void draw(Canvas canvas) {
		switch (state.getFreeSpinsState()) {
		case VISIBLE:
			drawFreeSpins(canvas);
			break;
		default:
			break;
		}
	}
	private void drawFreeSpins(Canvas canvas){
		if (state.getFreeSpinsState() == FreeSpinsState.VISIBLE) {
			canvas.save();
			
			// Uses the same rect as the lines banner's resting place, so the two images occupy the
			// same spot on screen.
			canvas.drawBitmap(SlotsResources.freeSpinsBitmap, precomputations.LINES_PANEL_FINAL_POSITION_RECT.left,
					precomputations.LINES_PANEL_FINAL_POSITION_RECT.top, paint);
			DrawUtils.drawClippedText(precomputations.HEIGHT, canvas, paint, String.valueOf(state.getFreeSpinsLeft()), precomputations.FREE_SPINS_PANEL_TEXT_RECT,
					textColor, 30, precomputations.FREE_SPINS_PANEL_TEXT_RECT);
			
			canvas.restore();
		}
	}

}

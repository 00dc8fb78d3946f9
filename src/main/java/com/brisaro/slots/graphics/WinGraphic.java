/*
 * Shows the win animation in a fixed panel while SlotsState marks it visible, taking the frame
 * from the win time and sliding the sprite down by the win position.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import unnamed.GraphicsConfig;

public class WinGraphic extends GraphicsNode {

	public enum WinGraphicState {
		INVISIBLE,
		VISIBLE,
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private final Paint paint;
	
	public WinGraphic(GraphicsConfig gc, SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		this.precomputations = precomputations;
		paint = new Paint();
		paint.setAlpha(255);
	}	
	
	@Override
	public void draw(Canvas canvas) {
		switch(state.getWinGraphicState()) {
		case INVISIBLE: 
			break;
		case VISIBLE:
			drawWinSprite(canvas);
			break;
		}
	}

	private void drawWinSprite(Canvas canvas) {
		canvas.save();
		// Clipping to the final rectangle hides whatever part of the sprite is still above it
		// while it slides in.
		canvas.clipRect(precomputations.WIN_SPRITE_PANEL_FINAL_POSITION_RECT);
		Bitmap frame = graphics.getWinAnimation().getFrame(state.getWinTime());
		// y = top - H + H * winPosition. A position of 0 puts the sprite one panel height above
		// its spot, fully clipped, and 1 lands it in place; with H 100, top 500 and position 0.5,
		// y is 450.
		canvas.drawBitmap(frame, precomputations.WIN_SPRITE_PANEL_FINAL_POSITION_RECT.left, precomputations.WIN_SPRITE_PANEL_FINAL_POSITION_RECT.top - precomputations.WIN_SPRITE_PANEL_HEIGHT + precomputations.WIN_SPRITE_PANEL_HEIGHT * state.getWinPosition(), paint);
		canvas.restore();
	}
	
}

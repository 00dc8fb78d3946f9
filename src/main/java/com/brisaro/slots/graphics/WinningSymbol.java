/*
 * Highlights the winning symbol on one reel. When SlotsState marks that reel's entry visible, it
 * plays the symbol's sprite animation inside its reel cell and can outline the cell in a colour
 * taken from state.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.GraphicsConfig;

public class WinningSymbol extends GraphicsNode {

	public enum WinningSymbolState {
		VISIBLE,
		INVISIBLE,
	}
	
	private final SlotCommonGraphics graphics;
	private final int index;
	private final SlotsState state;
	private Paint spritePaint;
	private Paint strokePaint;
	/**
	 * The first index comes from getWinningSymbolWinningIndex and the second is this reel's index;
	 * the table is the three-reel one only for exactly three reels.
	 */
	private RectF[][] segmentRects;
	
	public WinningSymbol(GraphicsConfig gc, SlotCommonGraphics graphics, int index, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.index = index;
		this.state = state;
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(precomputations.LINE_WIDTH);
		spritePaint = new Paint();
		spritePaint.setAntiAlias(true);
		spritePaint.setFilterBitmap(true);
		segmentRects = gc.getReelCount() == 3 ? precomputations.REEL_SEGMENT_RECT_3 : precomputations.REEL_SEGMENT_RECT_5;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(state.getWinningSymbolState(index) == WinningSymbolState.VISIBLE) {
			canvas.save();
			// An index of -1 means nothing is drawn for this reel.
			if(state.getWinningSymbolIndex(index) != -1) {	
				canvas.save();
				// Clipping to the cell keeps the frame, which is drawn one pixel left of the cell,
				// from spilling into neighbouring cells.
				canvas.clipRect(segmentRects[state.getWinningSymbolWinningIndex(index)][index]);
				canvas.drawBitmap(graphics.spriteAnimation[state.getWinningSymbolSymbol(index)].getFrame(state.getWinningSymbolTime(index)),
						segmentRects[state.getWinningSymbolWinningIndex(index)][index].left - 1,
						segmentRects[state.getWinningSymbolWinningIndex(index)][index].top - 0, spritePaint);
				canvas.restore();
				// The outline is drawn after the clip is restored, so its full stroke width around
				// the cell edge stays visible.
				if(state.getWinningSymbolStroke(index)) {
					strokePaint.setColor(state.getWinningSymbolStrokeColor(index));
					canvas.drawRect(segmentRects[state.getWinningSymbolWinningIndex(index)][index], strokePaint);
				}
			}
			canvas.restore();
		}
	}

}

/*
 * Draws one reel's visible window as four symbol bitmaps, stacked by segment size and scrolled by
 * the fractional part of the state's reel position. The reel's rect is taken from the three- or
 * five-reel table by index, and the state supplies the reel state and position. STOPPED and MOVING
 * draw the normal symbols, WIN draws the winning set, and INVISIBLE draws nothing.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.GraphicsConfig;

public class Reel extends GraphicsNode {
	public enum ReelState {
		INVISIBLE,
		STOPPED,
		MOVING,
		WIN,
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final GraphicsConfig reelConfig;
	private final int index;
	private final Paint paint;
	private final RectF bounds;
	
	/**
	 * Height of one symbol row, used as the vertical step between the four bitmaps.
	 */
	private float segmentSize;
	
	public Reel(GraphicsConfig reelConfig, int index, SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.reelConfig = reelConfig;
		this.index = index;
		this.graphics = graphics;
		this.state = state;
		
		bounds = (reelConfig.getReelCount() == 3 ? precomputations.REEL_RECT_3 : precomputations.REEL_RECT_5)[index];
		paint = new Paint();
		
		segmentSize = precomputations.REEL_SEGMENT_SIZE;
	}
	
	@Override
	public void draw(Canvas canvas) {
		switch (state.getReelState(index)) {
		case MOVING:
			drawSymbols(canvas, graphics.normalSymbols, false);
			break;
		case STOPPED:
			drawSymbols(canvas, graphics.normalSymbols, false);
			break;
		case WIN:
			drawSymbols(canvas, graphics.winningSymbols, false);
			break;
		}
	}
	
	private void drawSymbols(Canvas canvas, Bitmap[] symbols, boolean everywhereValue) {
		paint.setAlpha(255);
		
		float reelPosition = state.getReelPosition(index);
		// For a reel position of 3.25, this gives integer position 3 and fraction 0.25, which
		// shifts all four bitmaps down by a quarter of a segment.
		float fPosition = (float) Math.floor(reelPosition);
		int position = (int) fPosition;
		float fractionalPosition = reelPosition - fPosition;
		
		// Four stacked segments, shifted down by the fractional part of the reel position
		canvas.save();
		if(everywhereValue){
			
			// Rows are placed at the fraction minus one segment, at the fraction, and at plus one
			// and plus two segments. The top row therefore starts above the rect and slides in as
			// the fraction grows.
			canvas.drawBitmap(symbols[reelConfig.getReelLength() - 1 - ((position + 0) % reelConfig.getReelLength())], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition - segmentSize, paint);
			canvas.drawBitmap(symbols[reelConfig.getReelLength() - 1 - ((position + 9) % reelConfig.getReelLength())], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition, paint);
			canvas.drawBitmap(symbols[reelConfig.getReelLength() - 1 - ((position + 8) % reelConfig.getReelLength())], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition + segmentSize, paint);
			canvas.drawBitmap(symbols[reelConfig.getReelLength() - 1 - ((position + 7) % reelConfig.getReelLength())], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition + segmentSize * 2, paint);
			
		}else{
			// Strip indices count down from reel length minus 1, with offsets 0, 9, 8 and 7 taken
			// modulo the reel length. With length 10 and position 3 they give 6, 7, 8 and 9, one
			// per row. The state maps each strip index on this reel to the symbol id that selects
			// the bitmap.
			canvas.drawBitmap(symbols[state.getSymbol(index, reelConfig.getReelLength() - 1 - ((position + 0) % reelConfig.getReelLength()))], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition - segmentSize, paint);
			canvas.drawBitmap(symbols[state.getSymbol(index, reelConfig.getReelLength() - 1 - ((position + 9) % reelConfig.getReelLength()))], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition, paint);
			canvas.drawBitmap(symbols[state.getSymbol(index, reelConfig.getReelLength() - 1 - ((position + 8) % reelConfig.getReelLength()))], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition + segmentSize, paint);
			canvas.drawBitmap(symbols[state.getSymbol(index, reelConfig.getReelLength() - 1 - ((position + 7) % reelConfig.getReelLength()))], bounds.left - 1, bounds.top + 0 + segmentSize * fractionalPosition + segmentSize * 2, paint);
		}
		canvas.restore();
	}
}

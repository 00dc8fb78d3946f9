/*
 * Outlines each reel segment that the state flags as a scatter symbol. The segment's rect is
 * stroked in the state's current stroke color at the pay-line width.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import unnamed.GraphicsConfig;

public class ScatterSymbols extends GraphicsNode {
	private final SlotsState state;
	private Paint paint;
	private RectF[][] segmentBounds;
	
	public ScatterSymbols(GraphicsConfig graphicsConfig, SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.state = state;
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(precomputations.LINE_WIDTH);
		
		this.segmentBounds = graphicsConfig.getReelCount() == 3 ? precomputations.REEL_SEGMENT_RECT_3 : precomputations.REEL_SEGMENT_RECT_5;
	}
	
	@Override
	public void draw(Canvas canvas) {
		paint.setColor(state.getScatterSymbolStrokeColor());
		
		for (int i = 0; i < state.getScatterSymbol().length; i++) {
			for (int j = 0; j < state.getScatterSymbol()[i].length; j++) {
				if (state.getScatterSymbol()[i][j]) {
					canvas.save();
					// The flag array is read as [i][j] but the rects as [j][i], so the outer flag
					// index selects the second rect index.
					canvas.drawRect(segmentBounds[j][i], paint);
					canvas.restore();
				}
			}
		}
	}
}

/*
 * Draws one pay line as a stroked path when the state marks that line visible. Its color and fade
 * come from the line index, and the set of paths is chosen by the configured reel count.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import unnamed.GraphicsConfig;

public class Line extends GraphicsNode {
	private final Paint paint;
	private final int index;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private final GraphicsConfig config;
	
	public Line(GraphicsConfig config, int index, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.config = config;
		this.index = index;
		this.state = state;
		this.precomputations = precomputations;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(precomputations.LINE_WIDTH);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		if (state.isLineVisible(index)) {
			switch (config.getReelCount()) {
			case 3:
				// Alpha is set after the color because setColor replaces the paint's alpha along
				// with the RGB, which would discard the per-line fade.
				paint.setColor(OptimizedAllPrecomputations.COLORS_30[index]);
				paint.setAlpha(state.getLineAlpha(index));
				canvas.drawPath(precomputations.PATHS_3[index], paint);
				break;
			case 5: 		
				paint.setColor(OptimizedAllPrecomputations.COLORS_30[index]);
				paint.setAlpha(state.getLineAlpha(index));
				canvas.drawPath(precomputations.PATHS_5[index], paint);
				break;
			// Reel counts other than 3 or 5 draw nothing.
			default:
				break;
			}
		}
		
		canvas.restore();
	}
}

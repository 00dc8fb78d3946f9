/*
 * Shows the lines banner sliding down into its final rect, with the image for the current line
 * count drawn on top. The state supplies visibility, alpha and a slide position. The clip rect
 * hides any part of the images that lies above the final position.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import unnamed.GraphicsConfig;

public class LinesPanel extends GraphicsNode {
	public enum LinesPanelState {
		INVISIBLE,
		VISIBLE,
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private final Paint paint;
	
	public LinesPanel(GraphicsConfig config, SlotCommonGraphics graphics,	SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		this.precomputations = precomputations;
		
		paint = new Paint();
	}
	
	@Override
	public void draw(Canvas canvas) {
		switch (state.getLinesPanelState()) {
		case VISIBLE:
			drawPanel(canvas);
			break;
		default:
			break;
		}
	}
	
	private void drawPanel(Canvas canvas){
		if (state.getLinesPanelState() == LinesPanelState.VISIBLE) {
			canvas.save();
			paint.setAlpha(state.getLinesPanelAlpha());
			
			canvas.clipRect(precomputations.LINES_PANEL_FINAL_POSITION_RECT);
			// The y coordinate is top minus panel height plus height times position. With height
			// 80, top 500 and position 0.5 it is 460. Position 0 puts the image wholly above the
			// clip, and position 1 puts it in place.
			canvas.drawBitmap(graphics.getLinesBannerImage(), precomputations.LINES_PANEL_FINAL_POSITION_RECT.left,
					precomputations.LINES_PANEL_FINAL_POSITION_RECT.top - precomputations.LINES_PANEL_HEIGHT + precomputations.LINES_PANEL_HEIGHT * state.getLinesPanelPosition(), paint);
			// The line count is used 1-based, so it must be at least 1 and no larger than the
			// number of line-number images.
			canvas.drawBitmap(graphics.getLineNumberImages()[state.getLines() - 1], precomputations.LINES_PANEL_FINAL_POSITION_RECT.left,
					precomputations.LINES_PANEL_FINAL_POSITION_RECT.top - precomputations.LINES_PANEL_HEIGHT + precomputations.LINES_PANEL_HEIGHT * state.getLinesPanelPosition(), paint);
			
			canvas.restore();
		}
	}

}

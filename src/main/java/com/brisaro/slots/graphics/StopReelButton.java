/*
 * One tappable overlay per reel, drawn and touchable only in the NORMAL state. A press released
 * inside its reel's rectangle is reported to a ClickListener, and getReel exposes the reel index
 * the button was built for.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import unnamed.GraphicsConfig;

public class StopReelButton extends TouchNode {

	public enum StopReelButtonState {
		NORMAL,
		DISABLED,
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final int reelIndex;
	private Paint paint;
	private RectF bounds;
	private boolean pressed;
	public ClickListener listener;
	
	public StopReelButton(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations opt, GraphicsConfig gc, int reelIndex) {
		this.graphics = graphics;
		this.state = state;
		this.reelIndex = reelIndex;
		paint = new Paint();
		paint.setAntiAlias(true);
		// Rectangles come from the three-reel table when there are exactly three reels and from
		// the five-reel table for any other count.
		RectF[] rects = gc.getReelCount() == 3 ? opt.REEL_RECT_3 : opt.REEL_RECT_5;
		bounds = rects[reelIndex];
	}
	
	@Override
	public void draw(Canvas canvas) {
		switch(state.getStopReelButtonState(reelIndex)) {
		case NORMAL:
			drawButton(canvas);
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// A disabled button ignores new touches but still finishes a press begun earlier.
		if(state.getStopReelButtonState(reelIndex) != StopReelButtonState.DISABLED || pressed) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(bounds.contains(event.getX(), event.getY())) {
					pressed = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(pressed) {
					pressed = false;
					if(bounds.contains(event.getX(), event.getY()) && listener != null) {
						listener.onClick(event);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(pressed) {
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	private void drawButton(Canvas canvas) {
		canvas.save();
		// A held press draws fully opaque; otherwise the button is drawn at alpha 200 out of 255.
		paint.setAlpha(pressed ? 255 : 200);
		// The bitmap's bottom edge is aligned with the bottom of the reel rectangle.
		canvas.drawBitmap(SlotsResources.stopReelBitmap, bounds.left, bounds.bottom - SlotsResources.stopReelBitmap.getHeight(), paint);
		canvas.restore();
	} 
	
	public int getReel() {
		return reelIndex;
	}

}

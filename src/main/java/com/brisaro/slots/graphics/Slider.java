/*
 * Implements a lever-style slider. Dragging within the active area maps the finger's y to a 0 to 1
 * slider value in the state. Releasing also tells the state the lever was let go, stamped with the
 * elapsed realtime clock. Drawing places the handle along the active area according to that value.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

public class Slider extends TouchNode {
	public enum SliderState {
		INVISIBLE,
		NORMAL,
		RETURN_TO_NORMAL,
		RETURN_TO_NORMAL_AND_SPIN,
		DISABLED,
	}
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private final OptimizedAllPrecomputations precomputations;
	private Paint paint;
	private boolean dragging;
	private RectF bounds;
	private RectF activeArea;
	
	public Slider(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		this.precomputations = precomputations;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		bounds = precomputations.SLIDER_RECT;
		activeArea = precomputations.SLIDER_ACTIVE_AREA_RECT;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing is driven by the slider state, the same state that gates touches.
		switch (state.getSliderState()) {
		case NORMAL:
		case DISABLED:
		case RETURN_TO_NORMAL:
		case RETURN_TO_NORMAL_AND_SPIN:
			drawSlider(canvas);
			break;
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// New drags start only in NORMAL, and the other states block them; a drag already in
		// progress keeps receiving events until it ends.
		if (
				(state.getSliderState() == SliderState.INVISIBLE || state.getSliderState() == SliderState.DISABLED || state.getSliderState() == SliderState.RETURN_TO_NORMAL || state.getSliderState() == SliderState.RETURN_TO_NORMAL_AND_SPIN) && !dragging
		)
			return false;
		
		boolean eventConsumed = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (activeArea.contains(event.getX(), event.getY())) {
				dragging = true;
				updateLeverFromY(event.getY(), false);
				eventConsumed = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				updateLeverFromY(event.getY(), false);
				eventConsumed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// The value is first updated from the up position and the lever is then released,
				// so the state sees the final value.
				updateLeverFromY(event.getY(), true);
				eventConsumed = true;
			}
			break;
		}
		
		return eventConsumed;
	}
	
	private void updateLeverFromY(float y, boolean doReleaseLever) {
		// Positions above or below the active area clamp to 0 or 1. Inside it, with top 100 and
		// bottom 300, a y of 150 gives 0.25.
		if (y < activeArea.top)
			setSliderValue(0.0f);
		else if (y > activeArea.bottom)
			setSliderValue(1.0f);
		else {
			float value = (y - activeArea.top) / (activeArea.bottom - activeArea.top);
			setSliderValue(value);
		}
		
		if (doReleaseLever)
			state.releaseLever(SystemClock.elapsedRealtime());
	}
	
	private void setSliderValue(float value) {
		state.setSliderValue(value, false);
	}
	
	private void drawSlider(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(graphics.leverBackgroundImage, bounds.left, bounds.top, paint);
		// The handle's top is the area top minus half the handle size plus the area height times
		// the value, which centers the handle on the value's point.
		canvas.drawBitmap(graphics.leverImage, bounds.left, activeArea.top - precomputations.SLIDER_HANDLE_SIZE / 2.0f + precomputations.SLIDER_ACTIVE_AREA_HEIGHT * state.getSliderValue(), paint);
		canvas.restore();
	}
}

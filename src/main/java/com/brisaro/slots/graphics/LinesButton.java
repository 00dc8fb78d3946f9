/*
 * Draws the lines button and handles its touches. The image follows the state's button state and
 * the pressed flag. Touches run a small press cycle: a down inside the first
 * BOTTOM_PANEL_DOWN_RECT entry marks the button pressed, moves are swallowed while pressed, and an
 * up clears the press. The listener is notified only if the finger is still inside the bounds when
 * it lifts.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class LinesButton extends TouchNode {
	public enum LinesButtonState {
		INVISIBLE,
		NORMAL,
		DISABLED,
	}
	
	public ClickListener listener;
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private boolean pressed;
	private Paint paint;
	private RectF bounds;
	
	public LinesButton(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		bounds = precomputations.BOTTOM_PANEL_DOWN_RECT[0];
	}

	@Override
	public void draw(Canvas canvas) {
		switch (state.getLinesButtonState()) {
		case NORMAL:
			drawButtonImage(canvas, pressed ? graphics.linesButtonPressedImage : graphics.linesButtonImage);
			break;
		case DISABLED:
			drawButtonImage(canvas, graphics.linesButtonDisabledImage);
			break;
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// An INVISIBLE or DISABLED button ignores new touches, but a press already under way
		// continues, so the up event can still clear it.
		if (
				(state.getLinesButtonState() == LinesButtonState.INVISIBLE ||
				state.getLinesButtonState() == LinesButtonState.DISABLED) && !pressed
		)
			return false;
		
		boolean eventConsumed = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (bounds.contains(event.getX(), event.getY())) {
				pressed = true;
				eventConsumed = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				eventConsumed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				pressed = false;
				// Lifting outside the bounds cancels the click but still consumes the event.
				if (bounds.contains(event.getX(), event.getY()) && listener != null)
					listener.onClick(event);
				eventConsumed = true;
			}
			break;
		}
		
		return eventConsumed;
	}
	
	private void drawButtonImage(Canvas canvas, Bitmap image) {
		canvas.save();
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
		canvas.restore();
	}
}

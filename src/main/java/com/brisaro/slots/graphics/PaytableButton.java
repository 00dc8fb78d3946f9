/*
 * Draws the paytable button and turns a completed tap inside the paytable panel rect into a
 * listener click. A down inside the rect arms a press, and moves are consumed while pressed. An up
 * clears the press and calls the listener only when it lands inside the rect. The pressed flag
 * also selects the pressed image while drawing.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class PaytableButton extends TouchNode {
	public enum PaytableButtonState {
		INVISIBLE,
		NORMAL,
	}
	
	public ClickListener listener;
	
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private boolean pressed;
	private RectF bounds;
	private Paint paint;
	
	public PaytableButton(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		
		bounds = precomputations.PAYTABLE_PANEL_RECT;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// Only NORMAL has an image; INVISIBLE draws nothing.
		switch (state.getPaytableButtonState()) {
		case NORMAL:
			drawButtonImage(canvas, pressed ? graphics.paytableButtonPressedImage : graphics.paytableButtonImage);
			break;
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// Only INVISIBLE blocks new presses, and a press already under way is still allowed to
		// finish, so the flag gets cleared.
		if (state.getPaytableButtonState() == PaytableButtonState.INVISIBLE && !pressed)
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

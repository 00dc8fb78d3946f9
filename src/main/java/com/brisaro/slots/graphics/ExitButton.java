/*
 * Draws the exit button over EXIT_BUTTON_RECT and fires listener when a tap both starts and ends
 * inside it. It has only NORMAL and INVISIBLE states. The pressed flag chooses between the pressed
 * and normal images and carries a gesture from its down to its up.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ExitButton extends TouchNode {

	private final SlotCommonGraphics graphics;
	private final SlotsState slotsState;

	private Paint paint;
	private boolean pressed;

	public ClickListener listener;

	private RectF bounds;

	public ExitButton(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.slotsState = slotsState;

		bounds = precomputations.EXIT_BUTTON_RECT;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		switch (slotsState.getExitButtonState()) {
		case NORMAL:
			drawImage(canvas, pressed ? graphics.exitButtonPressedImage : graphics.exitButtonImage);
			break;
		case INVISIBLE:
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// New presses need a visible button, but an active press is handled until its up so
		// pressed is not left set.
		if (slotsState.getExitButtonState() != ExitButtonState.INVISIBLE || pressed) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (bounds.contains(event.getX(), event.getY())) {
					pressed = true;

					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pressed) {
					pressed = false;

					// The click needs the release inside bounds, so sliding off before lifting
					// cancels the exit.
					if (bounds.contains(event.getX(), event.getY())) {
						if (listener != null) {
							listener.onClick(event);
						}
					}

					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	private void drawImage(Canvas canvas, Bitmap image) {
		canvas.save();
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
		canvas.restore();
	}

	public static enum ExitButtonState {
		INVISIBLE, NORMAL
	}

}

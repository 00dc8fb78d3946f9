/*
 * Draws the chips-per-line button in the second rectangle of the lower bottom-panel row and fires
 * listener on a completed tap. The image follows the SlotsState button state and the pressed flag:
 * disabled, pressed or normal, or nothing when INVISIBLE. A press starts only on a down inside
 * bounds while NORMAL. A click fires only if the up is also inside bounds, otherwise the press is
 * simply cancelled.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ChipsButton extends TouchNode {

	private final SlotCommonGraphics graphics;
	private final SlotsState slotsState;

	private Paint paint;
	private boolean pressed;

	public ClickListener listener;

	private RectF bounds;

	public ChipsButton(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.slotsState = slotsState;

		paint = new Paint();
		paint.setAntiAlias(true);

		bounds = precomputations.BOTTOM_PANEL_DOWN_RECT[1];
	}

	@Override
	public void draw(Canvas canvas) {
		switch (slotsState.getChipsButtonState()) {
		case NORMAL:
			drawImage(canvas, pressed ? graphics.coinsButtonPressedImage : graphics.coinsButtonImage);
			break;
		case DISABLED:
			drawImage(canvas, graphics.coinsButtonDisabledImage);
			break;
		case INVISIBLE:
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// && binds before ||, so new presses need NORMAL, while an active press is always followed
		// through to its up.
		if (slotsState.getChipsButtonState() != ChipsButtonState.INVISIBLE && slotsState.getChipsButtonState() != ChipsButtonState.DISABLED || pressed) {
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

					if (bounds.contains(event.getX(), event.getY())) {
						if (listener != null) {
							listener.onClick(event);
						}
					}

					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are consumed while pressed so they do not reach other nodes, and bounds
				// are not checked again here.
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

	/**
	 * DISABLED still draws an image, unlike INVISIBLE, but both reject new presses.
	 */
	public static enum ChipsButtonState {
		INVISIBLE, NORMAL, DISABLED
	}

}

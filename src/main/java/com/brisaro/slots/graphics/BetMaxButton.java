/*
 * Draws the bet-max button and turns touches inside its bounds into clicks. draw picks the
 * disabled, pressed or normal image from the SlotsState button state and the pressed flag. onTouch
 * sets pressed on a down inside bounds and calls listener only when the matching up also lands
 * inside. The bounds are the third rectangle of the lower bottom-panel row.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class BetMaxButton extends TouchNode {

	private final SlotCommonGraphics graphics;
	private final SlotsState slotsState;

	private Paint paint;
	private boolean pressed;

	public ClickListener listener;

	private RectF bounds;

	public BetMaxButton(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.slotsState = slotsState;

		paint = new Paint();
		paint.setAntiAlias(true);

		bounds = precomputations.BOTTOM_PANEL_DOWN_RECT[2];
	}

	@Override
	public void draw(Canvas canvas) {
		switch (slotsState.getBetMaxButtonState()) {
		case NORMAL:
			drawImage(canvas, pressed ? graphics.betMaxButtonPressedImage : graphics.betMaxButtonImage);
			break;
		case DISABLED:
			drawImage(canvas, graphics.betMaxButtonDisabledImage);
			break;
		case INVISIBLE:
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// && binds tighter than ||, so touches are handled when the button is NORMAL or a press is
		// already under way. That lets a press started while NORMAL finish and clear pressed even
		// if the state changes mid-gesture.
		if (slotsState.getBetMaxButtonState() != BetMaxButtonState.INVISIBLE && slotsState.getBetMaxButtonState() != BetMaxButtonState.DISABLED || pressed) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (bounds.contains(event.getX(), event.getY())) {
					pressed = true;

					return true;
				}
				break;
			// An up outside bounds still clears pressed and consumes the event but fires no click,
			// which cancels the tap.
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
			// Moves are consumed while pressed, without re-testing bounds, so dragging out keeps
			// the pressed image until release.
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

	/**
	 * INVISIBLE draws nothing. DISABLED draws its own image. Both block new presses.
	 */
	public static enum BetMaxButtonState {
		INVISIBLE, NORMAL, DISABLED
	}

}

/*
 * Draws the spin control in one of its modes from SlotsState. When a press is released inside its
 * rectangle, it calls the SpinButtonListener method that matches the mode current at release time.
 * The pressed flag set by onTouch selects the pressed bitmap in every drawn mode except DISABLED,
 * which has a single image.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class SpinButton extends TouchNode {
	
	public enum SpinButtonState {
		INVISIBLE,
		NORMAL,
		DISABLED,
		AUTO_SPIN,
		STOP_AUTO_SPIN,
	}
		
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private Paint paint;
	private RectF bounds;
	private boolean pressed;
	public SpinButtonListener listener;
	
	public interface SpinButtonListener {
		public void onSpin();
		public void onAutoSpin();
		public void onStopAutoSpin();
	}
	
	public SpinButton(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		paint = new Paint();
		paint.setAntiAlias(true);
		// The button uses the fourth rectangle of the lower bottom-panel row.
		bounds = precomputations.BOTTOM_PANEL_DOWN_RECT[3];
	}

	@Override
	public void draw(Canvas canvas) {
		switch(state.getSpinButtonState()) {
		case INVISIBLE: 
			break;
		case NORMAL:
			drawImage(canvas, pressed ? graphics.spinButtonPressedImage : graphics.spinButtonImage);
			break;
		case DISABLED:
			drawImage(canvas, graphics.spinButtonDisabledImage);
			break;
		case AUTO_SPIN:
			drawImage(canvas, pressed ? graphics.autoSpinButtonPressedImage : graphics.autoSpinButtonImage);
			break;
		case STOP_AUTO_SPIN:
			drawImage(canvas, pressed ? graphics.stopAutoSpinButtonPressedImage : graphics.stopAutoSpinButtonImage);
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// && binds tighter than ||, so touches are taken when the button is neither invisible nor
		// disabled, or whenever a press is already under way, so its release is not lost.
		if(state.getSpinButtonState() != SpinButtonState.INVISIBLE && state.getSpinButtonState() != SpinButtonState.DISABLED || pressed) {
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
						// The mode is read again at release, so a mode change during the press
						// decides which callback runs; INVISIBLE and DISABLED call nothing.
						switch(state.getSpinButtonState()) {
						case INVISIBLE: 
							break;
						case NORMAL:
							listener.onSpin();
							break;
						case DISABLED:
							break;
						case AUTO_SPIN:
							listener.onAutoSpin();
							break;
						case STOP_AUTO_SPIN:
							listener.onStopAutoSpin();
							break;
						}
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
	
	private void drawImage(Canvas canvas, Bitmap image) {
		canvas.save();
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
		canvas.restore();
	} 
	
}

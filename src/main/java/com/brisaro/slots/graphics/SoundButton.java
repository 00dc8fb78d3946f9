/*
 * Draws the sound toggle in the state reported by SlotsState and turns a press-and-release inside
 * its precomputed rectangle into a click callback. draw picks the enabled or disabled bitmap and
 * uses its pressed variant while a press is held. onTouch sets and clears that pressed flag.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class SoundButton extends TouchNode {
	private final SlotCommonGraphics graphics;
	private final SlotsState state;
	private RectF bounds;
	private Paint paint;
	/**
	 * Set by an ACTION_DOWN inside bounds and cleared on ACTION_UP; it selects the pressed bitmap.
	 */
	private boolean pressed;
	public ClickListener listener;
	
	public enum SoundButtonState {
		INVISIBLE,
		SOUND_ENABLED,
		SOUND_DISABLED,
	}
	
	public SoundButton(SlotCommonGraphics graphics, SlotsState state, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.state = state;
		bounds = precomputations.SOUND_BUTTON_RECT;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		switch(state.getSoundButtonState()) {
		case INVISIBLE: 
			break;
		case SOUND_ENABLED:
			drawImage(canvas, pressed ? graphics.soundEnabledPressedImage : graphics.soundEnabledImage);
			break;
		case SOUND_DISABLED:
			drawImage(canvas, pressed ? graphics.soundDisabledPressedImage : graphics.soundDisabledImage);
			break;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Events are still handled while a press is in progress, so a button that turns invisible
		// mid-press still sees the release and clears pressed.
		if(state.getSoundButtonState() != SoundButtonState.INVISIBLE || pressed) {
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
					// A release outside bounds cancels the click but still ends the press and
					// consumes the event.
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
	
	private void drawImage(Canvas canvas, Bitmap image) {
		canvas.save();
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
		canvas.restore();
	} 

}

/*
 * Touch receiver; the buttons return true when they consume the event.
 */
package com.brisaro.slots.graphics;

import android.view.MotionEvent;

public interface Touchable {

	public boolean onTouch(MotionEvent event);
	
}

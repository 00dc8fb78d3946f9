/*
 * A callback that the buttons here call with the up event of a completed tap.
 */
package com.brisaro.slots.graphics;

import android.view.MotionEvent;

public interface ClickListener {
	public void onClick(MotionEvent event);
}

/*
 * Base for drawable elements; draw does nothing, so any subclass that does not override it renders
 * nothing.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;

public class GraphicsNode {
	public void draw(Canvas canvas) {
		
	}
}

/*
 * A callback that receives a change amount and an elapsed time in one call.
 */
package com.brisaro.slots.graphics;

public interface ChangeListener {
	public void onChange(float delta, long elapsedTime);
}

/*
 * A plain holder for a bitmap and a float named durationPercentage, with no logic.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;

public class Frame {

	public Bitmap frame;
	public float durationPercentage;

}

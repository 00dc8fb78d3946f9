/*
 * Picks the first frame at which the running sum of durationPercentage reaches time; any later
 * time gives the last frame.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;

public class SpriteAnimation {

	public Frame[] frames;
	
	public Bitmap getFrame(float time) {
		float currentTime = frames[0].durationPercentage;
		int frame = 0;
		while(frame < frames.length-1 && currentTime < time) {
			frame++;
			currentTime += frames[frame].durationPercentage;
		}
		return frames[frame].frame;
	}
	
}

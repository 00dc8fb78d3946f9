/*
 * Particle that flips through an AnimationDrawable's frames by time since begin. A looping
 * animation wraps that time modulo the summed frame durations, while a one-shot animation ends the
 * particle once the sum is passed.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedParticle extends Particle {
    private AnimationDrawable animation = null;
    private int totalDuration = 0;

    public AnimatedParticle(AnimationDrawable d) {
        this.animation = d;
        // Frame 0 supplies the first bitmap, which reset reads for the pivot.
        bitmap = ((BitmapDrawable) this.animation.getFrame(0)).getBitmap();

        for (int i = 0; i < d.getNumberOfFrames(); i++) {
            totalDuration += d.getDuration(i);
        }
    }

    @Override
    public boolean update(long timestamp) {
        boolean result = super.update(timestamp);
        if (result) {
            long currentTime = 0;
            long diff = timestamp - startTime;
            if (diff > totalDuration) {
                if (animation.isOneShot()) {
                    return false;
                } else {
                    diff %= totalDuration;
                }
            }
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                currentTime += animation.getDuration(i);
                // Picks the first frame whose cumulative end time exceeds diff: frames of 100, 100
                // and 100 with diff 250 select the third.
                if (currentTime > diff) {
                    bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                    break;
                }
            }
        }
        return result;
    }
}

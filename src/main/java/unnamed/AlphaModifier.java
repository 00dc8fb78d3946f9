/*
 * Fades a particle's integer alpha from startAlpha to endAlpha over a time window, as one of the
 * modifiers Particle.update runs with the particle's own elapsed time. Before the window the start
 * value holds and after it the end value; inside it the interpolator shapes the fraction.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AlphaModifier implements ParticleModifier {
    private Interpolator interpolator;

    private int startAlpha;
    private int endAlpha;
    private long startTime;
    private long endTime;
    private float duration;
    private float alphaDelta;

    public AlphaModifier(int startAlpha, int endAlpha, long startTime, long endTime, Interpolator interpolator) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;
        this.alphaDelta = this.endAlpha - this.startAlpha;
        this.interpolator = interpolator;
    }

    @Override
    public void modify(Particle p, long timestamp) {
        if (timestamp < startTime) {
            p.alpha = startAlpha;
        } else if (timestamp > endTime) {
            p.alpha = endAlpha;
        } else {
            // Example: start 700, end 1000, linear interpolator, at 850 the fraction is 0.5, so
            // alpha = 255 + 0.5 * -255, cast to 127.
            float interpolation = interpolator.getInterpolation((1.0f * (timestamp - startTime) / duration));

            p.alpha = (int) (startAlpha + (interpolation * alphaDelta));
        }
    }
}

/*
 * Sets a particle's scale uniformly at random in [minScale, maxScale), so equal bounds give every
 * particle the same scale.
 */
package unnamed;

import java.util.Random;

/**
 * Scaling initializer
 */
public class ScaleInitializer implements ParticleInitializer {
    private float minScale;
    private float maxScale;

    public ScaleInitializer(float minValue, float maxValue) {
        this.minScale = minValue;
        this.maxScale = maxValue;
    }

    @Override
    public void initialize(Particle p, Random r) {
        p.scale = r.nextFloat() * (maxScale - minScale) + minScale;
    }
}

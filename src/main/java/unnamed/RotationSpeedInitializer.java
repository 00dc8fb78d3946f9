/*
 * Sets a particle's angularVelocity uniformly in [minValue, maxValue); equal bounds give the fixed
 * value that ParticleSystem2.addRotationSpeed relies on.
 */
package unnamed;

import java.util.Random;

public class RotationSpeedInitializer implements ParticleInitializer {
    private float minValue;
    private float maxValue;

    public RotationSpeedInitializer(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void initialize(Particle p, Random r) {
        p.angularVelocity = r.nextFloat() * (maxValue - minValue) + minValue;
    }
}

/*
 * Picks a whole-degree angle in [minAngle, maxAngle), or exactly minAngle when the two are equal,
 * and a speed in [minSpeed, maxSpeed), then writes the polar value into accelerationX and
 * accelerationY.
 */
package unnamed;

import java.util.Random;

public class SpeedAngleInitializer implements ParticleInitializer {
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;

    public SpeedAngleInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initialize(Particle p, Random r) {
        int angleRange = maxAngle - minAngle;
        float angle = minAngle;
        if (angleRange != 0) {
            angle = r.nextInt(angleRange) + minAngle;
        }
        // Degrees to radians: 90 degrees becomes π/2, so speed 2 yields about (0, 2).
        angle = (float) (angle * Math.PI / 180);
        float speed = r.nextFloat() * (maxSpeed - minSpeed) + minSpeed;
        p.accelerationX = (float) (speed * Math.cos(angle));
        p.accelerationY = (float) (speed * Math.sin(angle));
    }
}

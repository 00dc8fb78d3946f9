/*
 * Turns a random speed and a random angle into the x and y velocity of a particle.
 */
package unnamed;

import java.util.Random;

/**
 * Sets the velocity: a speed in pixels per millisecond and an angle in degrees, each drawn from its
 * range.
 */
public class DirectionInitializer implements ParticleInitializer {
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;

    public DirectionInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initialize(Particle p, Random r) {
        // Angles are whole degrees from minAngle up to but not including maxAngle, so 0 and 90
        // give 0 to 89; equal bounds always give minAngle.
        int angleRange = maxAngle - minAngle;
        float angle = minAngle;
        if (angleRange != 0) {
            angle = r.nextInt(angleRange) + minAngle;
        }
        angle = (float) (angle * Math.PI / 180);
        float speed = r.nextFloat() * (maxSpeed - minSpeed) + minSpeed;
        // Cosine and sine split the speed between the axes, so 0 degrees points along +x.
        p.velocityX = (float) (speed * Math.cos(angle));
        p.velocityY = (float) (speed * Math.sin(angle));
    }
}

package unnamed;

import java.util.Random;

/**
 * Places the particle's center at a point drawn from the given ranges, in container coordinates,
 * in place of the emission origin.
 */
public class PositionInitializer implements ParticleInitializer {
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public PositionInitializer(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public void initialize(Particle p, Random r) {
        p.spawnX = r.nextFloat() * (maxX - minX) + minX - p.bitmap.getWidth() / 2;
        p.spawnY = r.nextFloat() * (maxY - minY) + minY - p.bitmap.getHeight() / 2;
        p.positionX = p.spawnX;
        p.positionY = p.spawnY;
    }
}

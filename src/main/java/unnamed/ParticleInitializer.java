package unnamed;

import java.util.Random;

/**
 * Interface for initializing particle properties
 */
public interface ParticleInitializer {
    /**
     * Runs once per emission, after reset() and before begin(), so it overrides the reset
     * defaults.
     */
    void initialize(Particle p, Random r);
}

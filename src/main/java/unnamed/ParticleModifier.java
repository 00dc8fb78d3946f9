package unnamed;

/**
 * Interface for particle modifiers
 */
public interface ParticleModifier {
    /**
     * timestamp is in milliseconds since the particle began; it is called on every update while
     * the particle lives.
     */
    void modify(Particle p, long timestamp);
}

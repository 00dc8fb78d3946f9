package unnamed;

/**
 * Told when a particle has finished.
 */
public interface ParticleListener {

	void onFinished();
}

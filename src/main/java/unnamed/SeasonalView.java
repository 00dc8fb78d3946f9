package unnamed;

/**
 * A seasonal view; releaseAnimations cancels its animations and stop removes it from its parent.
 */
public interface SeasonalView {

    public void releaseAnimations();

    public void stop();

    int getId();
}

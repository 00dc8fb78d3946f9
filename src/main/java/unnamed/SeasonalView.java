package unnamed;

/**
 * A seasonal view; start2 begins it and stop ends it.
 */
public interface SeasonalView {

    public void start2();

    public void stop();

    int getId();
}

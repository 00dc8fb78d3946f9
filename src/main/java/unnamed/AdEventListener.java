package unnamed;

/**
 * Passed to InternetQAdapter.showAd for the events of the ad shown.
 */
public interface AdEventListener {
}

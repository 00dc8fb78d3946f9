package unnamed;

/**
 * The YCoins store's readiness callback, passed to CommonApplication.yCoinsAdapter.
 */
public interface YCoinsCallback extends PurchaseCallback {

}

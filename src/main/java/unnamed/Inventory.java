/*
 * Holds the purchases the user owns in a map keyed by each purchase's sku.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// A purchase with a sku already present replaces the earlier one.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	@Override
	public String toString() {
		return "Inventory:" + mPurchaseMap.values();
	}
}

/*
 * Callback reporting a chosen item by its SKU string together with a stock quantity.
 */
package unnamed;

public interface ItemSelectionListener {
	public void onItemSelected(String itemSku, long stockQuantity);
}

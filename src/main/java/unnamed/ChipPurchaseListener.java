package unnamed;

import com.brisaro.common.platform.responses.IQPricePointResponse;

/**
 * Told which price point was chosen in the ChipPurchaseDialog.
 */
public interface ChipPurchaseListener {

	void onChipSelected(IQPricePointResponse iQPricePointResponse);
}

/*
 * Shows a closable dialog for buying chips from a list of price points. The constructor creates an
 * empty listener set and loads a rotation animation, and onCreate binds the payment type image and
 * five buy item slots. showChipPricePoints records the good type and calls show() first, so the
 * slots are bound before it uses them. It then sorts the given list ascending by value and hides
 * every slot.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisaro.common.platform.responses.IQPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class ChipPurchaseDialog extends GeneralClosableDialog {
	
	private ImageView paymentTypeImageView;

	/**
	 * The slots are filled in reverse order of their layout ids: index 0 holds buy_item_7 and
	 * index 4 holds buy_item_3.
	 */
	private FrameLayout[] buyItemLayouts;

	private Set<ChipPurchaseListener> listeners;
	
	private RotateAnimation priceRotationAnim;

	private VirtualGoodType virtualGoodType;

	public ChipPurchaseDialog(Context context) {
		super(context, R.layout.get_chips_paypal_or_credit_card_dialog_layout);
		
		listeners = new HashSet<ChipPurchaseListener>();
		// The cast only holds if the animation resource's root element is a rotate animation;
		// anything else throws ClassCastException during construction.
		priceRotationAnim = (RotateAnimation) AnimationUtils.loadAnimation(this.getContext(), R.anim.price_rotation_anim);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		paymentTypeImageView = (ImageView) findViewById(R.id.paymentTypeImage);

		buyItemLayouts = new FrameLayout[5];
		buyItemLayouts[4] = (FrameLayout) findViewById(R.id.buy_item_3);
		buyItemLayouts[3] = (FrameLayout) findViewById(R.id.buy_item_4);
		buyItemLayouts[2] = (FrameLayout) findViewById(R.id.buy_item_5);
		buyItemLayouts[1] = (FrameLayout) findViewById(R.id.buy_item_6);
		buyItemLayouts[0] = (FrameLayout) findViewById(R.id.buy_item_7);
	}
	
	public void showChipPricePoints(final VirtualGoodType virtualGoodType, List<IQPricePointResponse> pricePoints) {
		this.virtualGoodType = virtualGoodType;
		
		// On the first display, show() runs onCreate, which fills buyItemLayouts before the loop
		// below reads it.
		show();
		if (virtualGoodType == VirtualGoodType.CHIPS) {
		}
		
		// make sure the price points are ordered
		Collections.sort(pricePoints, new Comparator<IQPricePointResponse>() {
			@Override
			public int compare(IQPricePointResponse one, IQPricePointResponse other) {
				// Sorts ascending, e.g. 500 before 1000. Collections.sort is stable, so equal
				// values keep their order. The sort is in place, so the caller's list is reordered
				// too.
				return Integer.valueOf(one.value).compareTo(Integer.valueOf(other.value));
			}
		});
		
		// Every slot is hidden on each call, so slots shown by an earlier call do not stay
		// visible.
		for (FrameLayout buyItemLayout : buyItemLayouts) {
			buyItemLayout.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < pricePoints.size(); i++) {
		}
	}
	
	/**
	 * Listeners are kept in a HashSet, so adding the same instance twice leaves one entry.
	 */
	public void addListener(ChipPurchaseListener chipPurchaseListener) {
		this.listeners.add(chipPurchaseListener);
	}
}

/*
 * Closable dialog where the player types a coupon code and redeems it. The redeem button passes
 * the field's current text to the single listener, and a like button sends a separate callback;
 * neither does anything while no listener is set. An info button toggles an extra section that
 * onCreate collapses. Every show() clears the field, and showWithCoupon fills it afterwards.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisaro.common.views.DialogEditText;
import com.brisaro.common.views.MyButton;

public class RedeemCouponDialog extends GeneralClosableDialog {
	private DialogEditText couponField;
	private MyButton redeemButton;
	
	/**
	 * There is a single listener: setListener replaces any earlier one, and passing null turns the
	 * callbacks off.
	 */
	private RedeemCouponListener listener;

	public RedeemCouponDialog(Context context){
		super(context, R.layout.redeem_coupon_dialog_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		couponField = (DialogEditText) findViewById(R.id.editTextField);
		redeemButton = (MyButton) findViewById(R.id.redeemButton);

		redeemButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyRedeem();
			}
		});

		final LinearLayout expandedLL = (LinearLayout) findViewById(R.id.expandInfo);
		// Starts collapsed; the info button below toggles it between shown and gone.
		expandedLL.setVisibility(View.GONE);

		MyButton infoButton = (MyButton) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (expandedLL.getVisibility() == View.VISIBLE) {
					expandedLL.setVisibility(View.GONE);
				} else {
					expandedLL.setVisibility(View.VISIBLE);
				}
			}
		});

		Button fbLikeButton = (Button) findViewById(R.id.fbLikeButton);
		fbLikeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyFacebookLike();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// On the first display, super.show() runs onCreate, so couponField is bound before it is
		// cleared.
		couponField.setText("");
	}
	
	public void showWithCoupon(String coupon) {
		show();
		// Set after show(), because show() clears the field.
		couponField.setText(coupon);
	}
	
	public void setListener(RedeemCouponListener listener) {
		this.listener = listener;
	}
	
	private void notifyRedeem() {
		if (listener != null) {
			// Sends the text exactly as typed, untrimmed and possibly empty.
			listener.onRedeem(couponField.getText().toString());
		}
	}
	
	private void notifyFacebookLike() {
		if (listener != null)
		listener.onFacebookLike();
	}
	
	public interface RedeemCouponListener {
		public void onRedeem(String coupon);
		public void onFacebookLike();
	}
}

/*
 * Shows a full-screen VIP dialog that collects an email address. The constructor stores the level,
 * the user id and the caller's image cache, and decodes a default bitmap. onCreate builds the
 * views, loads a background image and, for the black and gold levels, a title image through
 * BitmapLoader, and then wires the buttons. Pressing send strips spaces from the input and checks
 * it against EMAIL_PATTERN. A valid address goes to every listener registered at that moment,
 * together with the user id; an invalid one shows a toast.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.GetVipDialogImageRequest;
import com.brisaro.common.platform.responses.enumerations.VipLevel;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class VipPopupDialog extends Dialog {
	public final Pattern EMAIL_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	private Context context;
	private Set<VipEmailListener> listeners;
	/**
	 * Cache supplied by the caller and passed on to each BitmapLoader.load call.
	 */
	private final LruCache<Long, Bitmap> imageCache;
	Bitmap defaultImage;

	private VipLevel vipLevel;
	private long vipUserId;

	public VipPopupDialog(Context context, VipLevel vipLevel, long vipUserId,
			LruCache<Long, Bitmap> imageCache) {
		super(context, R.style.FullScreenDialogTheme);
		this.imageCache = imageCache;
		this.vipUserId = vipUserId;
		this.vipLevel = vipLevel;
		this.context = context;
		this.listeners = new HashSet<VipEmailListener>();
		// Decoded once at construction and passed to each BitmapLoader.load call.
		defaultImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_full,
				new BitmapFactory.Options());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Android requires window features to be requested before content is set, so this has to
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.vip_popup_dialog_layout);

		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		MyTextView txt1 = (MyTextView) findViewById(R.id.vip_txt1);
		// Fills the "%1" placeholder of the string resource with the formatted user id.
		txt1.setText(context.getString(R.string.vip_popup_txt1)
				.replace("%1", NumberFormatter.format(vipUserId)));

		ImageView imgViewBackground = (ImageView) findViewById(R.id.vip_imgview);
		ImageView imgViewTitle = (ImageView) findViewById(R.id.vip_imgviewTop);

		// VIP hides the title image and loads only the background. Black and gold show the title
		// and load both images with their own variant. Any other level, or null, loads nothing and
		// leaves the title visibility as the layout defines it.
		if (vipLevel == VipLevel.VIP) {
			BitmapLoader.load((Activity) context, 141L, imgViewBackground,
					imageCache, new GetVipDialogImageRequest(CommonApplication
							.getInstance().mainResponse.access_code, "back", "regular"),
					defaultImage);
			imgViewTitle.setVisibility(View.GONE);

		} else if (vipLevel == VipLevel.VIP_BLACK) {
			imgViewTitle.setVisibility(View.VISIBLE);
			BitmapLoader.load((Activity) context, 142L, imgViewBackground,
					imageCache, new GetVipDialogImageRequest(CommonApplication
							.getInstance().mainResponse.access_code, "back", "black"),
					defaultImage);
			BitmapLoader.load((Activity) context, 143L, imgViewTitle,
					imageCache, new GetVipDialogImageRequest(CommonApplication
							.getInstance().mainResponse.access_code, "title", "black"),
					defaultImage);

		} else if (vipLevel == VipLevel.VIP_GOLD) {
			imgViewTitle.setVisibility(View.VISIBLE);
			BitmapLoader.load((Activity) context, 144L, imgViewBackground,
					imageCache, new GetVipDialogImageRequest(CommonApplication
							.getInstance().mainResponse.access_code, "back", "gold"),
					defaultImage);
			BitmapLoader.load((Activity) context, 145L, imgViewTitle,
					imageCache, new GetVipDialogImageRequest(CommonApplication
							.getInstance().mainResponse.access_code, "title", "gold"),
					defaultImage);

		}

		final EditText emailField = (EditText) findViewById(R.id.vip_email);
		emailField.setTypeface(CommonApplication.getInstance().regularFont);

		Button sendButton = (Button) findViewById(R.id.vip_sendbtn);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (isValidEmail(emailField.getText().toString()
						.replace(" ", "")))
					notifyEmailSubmitted(emailField.getText().toString()
							.replace(" ", ""), vipUserId);
				else
					CommonApplication.getInstance().showToast(
							context.getString(R.string.vip_popup_invalid_email),
							false);
			}
		});
	}

	private boolean isValidEmail(String str) {
		return EMAIL_PATTERN.matcher(str).matches();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Plays a sound through the application's sound player each time the dialog starts.
		CommonApplication.getSoundPlayer().play(1);
	}

	/**
	 * The HashSet keeps a listener added twice only once, and the order of notification is not
	 * defined.
	 */
	public void addListener(VipEmailListener listener) {
		listeners.add(listener);
	}

	private void notifyEmailSubmitted(String email, long vipUserId) {
		for (VipEmailListener l : listeners) {
			l.onEmailSubmitted(email, vipUserId);
		}
	}

}

/*
 * Full screen dialog listing released games that are not installed on the device. onCreate sets
 * the window animation, content view, image loader and close button. showGames calls show() so
 * those exist, clears the container and adds one clickable vertical column per missing game, with
 * its icon and, for some GameSubId values, a store image. When no listed game is missing, a single
 * text entry is added instead. onStart calls the shared sound player's play(1) after the
 * superclass onStart.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.GetGameIconRequest;
import com.brisaro.common.platform.responses.ReleasedAppResponse;
import com.brisaro.common.views.MyTextView;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class MoreGamesDialog extends Dialog {

	/**
	 * Used to build views, get the package manager and start activities. It is also cast to
	 * Activity for image loading, so an Activity must be passed in.
	 */
	private Context context;

	LinearLayout buttonContainer;

	/**
	 * Created in onCreate; each icon is keyed by game id, sub id and platform.
	 */
	private KeyedImageLoader<IntTriple> imageLoader;

	public MoreGamesDialog(Context context) {
		super(context, R.style.FullScreenDialogTheme);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the style resource the window uses for its enter and exit animations.
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setContentView(R.layout.more_games_dialog_layout);

		imageLoader  = new KeyedImageLoader<IntTriple>();

		buttonContainer = (LinearLayout) findViewById(R.id.addBtnsHere);

		final Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showGames(List<ReleasedAppResponse> gamesReleasedList) {
		super.show();
		// Clearing first stops repeated calls from stacking duplicate entries.
		buttonContainer.removeAllViews();

		// 10 dp converted to pixels, e.g. density 2.0 gives 20 px; the cast drops any fraction.
		int margins = (int) (10 * CommonApplication.getInstance().displayMetrics.density);
		final PackageManager pm = context.getPackageManager();
		// Counts the installed games and is compared against the list size after the loop.
		int counter = 0;

		for (final ReleasedAppResponse app : gamesReleasedList) {
			// Stays false if the lookup throws, so a failed check lists the game as not installed.
			Boolean resolveInfo = false;
			try {
				resolveInfo = CommonApplication.getInstance().isPackageInstalled(app.released_game_package, pm);
			} catch (RuntimeException re) {
				// The exception is logged and the loop goes on with the next game.
				Crashlytics.logException(re);
			}
			if (resolveInfo) {
				counter ++;
			} else {
				LinearLayout parentLayout = new LinearLayout(context);
				parentLayout.setOrientation(LinearLayout.VERTICAL);
				parentLayout.setClickable(true);
				parentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only these sub ids open the link; for any other sub id the click does
						// nothing.
						if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || Constants.GAME_SUB_ID == GameSubId.TANGO
								|| Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.url));
							try {
								// If no activity can handle the url, the exception is swallowed
								// and the click has no effect.
								context.startActivity(intent);
							} catch (ActivityNotFoundException exception) {
								// no app can open the link
							}
						}
					}
				});
				
				LinearLayout.LayoutParams parametersLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parametersLayout.setMargins(margins, margins, margins, margins);
				parentLayout.setLayoutParams(parametersLayout);
				
				ImageView gameIcon = new ImageView(context);
				// The cache key and the request both carry game id, sub id and platform; the
				// request also passes the screen's density dpi.
				imageLoader.load((Activity) context, new IntTriple(app.released_game_id, app.released_game_sub_id, app.released_platform), gameIcon, CommonApplication.getInstance().bitmapCache, 
						new GetGameIconRequest(app.released_game_id, app.released_game_sub_id, app.released_platform, CommonApplication.getInstance().displayMetrics.densityDpi), null);

				// The icon is square, with both sides taken from the same dimension.
				LinearLayout.LayoutParams lpGameIcon = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.playerinfo_dialog_editavatarbuttonwidth),
						context.getResources().getDimensionPixelOffset(R.dimen.playerinfo_dialog_editavatarbuttonwidth));
				lpGameIcon.setMargins(margins, margins, margins, margins);
				lpGameIcon.gravity = Gravity.CENTER;
				gameIcon.setLayoutParams(lpGameIcon);

				ImageView getItOnView = new ImageView(context);
				getItOnView.setImageResource(R.drawable.moregames_button_get_googleplay);

				LinearLayout.LayoutParams lpImageIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lpImageIcon.setMargins(0, margins, 0, 0);
				getItOnView.setLayoutParams(lpImageIcon);

				parentLayout.addView(gameIcon);
				
				// The store image is added only for the first three sub ids; the other two get the
				// icon alone.
				if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || Constants.GAME_SUB_ID == GameSubId.TANGO) {
					parentLayout.addView(getItOnView);
				} else if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO) {
				}

				buttonContainer.addView(parentLayout);
			}
		}

		// Also true for an empty list, since counter and size are both 0, so the message appears
		// then too.
		if (counter == gamesReleasedList.size()) {
			LinearLayout parentLayout = new LinearLayout(context);
			parentLayout.setOrientation(LinearLayout.VERTICAL);
			parentLayout.setClickable(true);
			parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// These params replace the ones set just above and add the margins; the same object is
			// also given to the text view.
			LinearLayout.LayoutParams margins1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			margins1.setMargins(margins, margins, margins, margins);
			parentLayout.setLayoutParams(margins1);
			MyTextView tv = new MyTextView(context);
			tv.setText(context.getString(R.string.all_games_installed));
			// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
			// scaled a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_text_size16));
			tv.setLayoutParams(margins1);
			parentLayout.addView(tv);
			buttonContainer.addView(parentLayout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the dialog starts, after the superclass onStart.
		CommonApplication.getSoundPlayer().play(1);
	}
}

/*
 * Full screen, cancelable dialog asking the player to rate the game. onCreate builds a view intent
 * from the market url, starts a rotation on two text views and wires four buttons. Exit dismisses
 * the dialog, no thanks and remind later only notify listeners, and rate dismisses, saves a
 * preference flag and opens the market url. onStart calls the shared sound player's play(1) after
 * the superclass onStart.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Dialog for rating the game
 */
public class RateGameDialog extends Dialog {
	/**
	 * Built in onCreate from the market url, so it is null until the dialog is first created.
	 */
	private Intent rateIntent;
	/**
	 * Only the no thanks and remind later buttons notify these listeners; rate and exit notify
	 * none.
	 */
	private Set<RateGameListener> listeners;
	private MyButton noThanksButton;
	private MyButton remindLaterButton;
	private MyButton rateButton;

	public RateGameDialog(Context context) {
		super(context, R.style.FullScreenDialogTheme);
		listeners = new HashSet<RateGameListener>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);
		// requestWindowFeature must come before setContentView, or Android throws a runtime
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.rate_game_dialog_layout);

		rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUrlProvider.getMarketUrl()));
		noThanksButton = (MyButton) findViewById(R.id.noThanksButton);
		remindLaterButton = (MyButton) findViewById(R.id.remindMeLaterButton);
		rateButton = (MyButton) findViewById(R.id.rateButton);
		
		// Rotates from 0 to 356 degrees about the view's center, and setFillAfter keeps the final
		// angle after it ends. The same instance drives both text views.
		RotateAnimation rotate90 = new RotateAnimation(0, 356, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate90.setFillAfter(true);
		MyTextView text1 = (MyTextView) findViewById(R.id.txt1);
		text1.startAnimation(rotate90);
		MyTextView text2 = (MyTextView) findViewById(R.id.txt2);
		text2.startAnimation(rotate90);

		findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		noThanksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open; closing is left to a listener or the exit button.
				notifyNoThanks();
			}
		});

		remindLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyRemindLater();
			}
		});

		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					dismiss();
					// The flag is saved before the market launch, so it stays set even if no
					// activity can open the url.
					CommonApplication.getInstance().saveBoolean(RateGameDialog.this.getContext().getString(R.string.rate_game_should_not_be_shown_preference_key), true);
					// If no activity handles the intent, the exception is swallowed; by then the
					// dialog is already dismissed.
					RateGameDialog.this.getContext().startActivity(rateIntent);					

				} catch (android.content.ActivityNotFoundException anfe) {
				}
			}
		});
	}

	public void addListener(RateGameListener listener) {
		listeners.add(listener);
	}

	private void notifyNoThanks() {
		for (RateGameListener listener : listeners) {
			listener.onNoThanks();
		}
	}

	private void notifyRemindLater() {
		for (RateGameListener listener : listeners) {
			listener.onRemindLater();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		CommonApplication.getSoundPlayer().play(1);
	}

}

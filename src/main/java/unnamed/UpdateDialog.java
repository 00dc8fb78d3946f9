/*
 * Non-closable dialog prompting the player to update from the market. showUpdatePrompt stores
 * whether the update is mandatory. An optional prompt is shown at most once every four hours,
 * tracked by a saved timestamp, while a mandatory one always shows. onCreate reads the flag to
 * pick the message and to show either an exit button that ends the process or a continue button
 * that only hides the dialog. The update button opens the market url and then hides.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.Calendar;
import java.util.Locale;

public class UpdateDialog extends GeneralNotClosableDialog {

	
	private MyTextView messageView;
	private MyButton updateButton;
	private MyButton continueButton;
	private MyButton exitButton;
	private Intent updateIntent;

	/**
	 * onCreate reads this flag, so it must be set before the first show; showUpdatePrompt does
	 * that.
	 */
	private boolean mandatory;
	
	public UpdateDialog(Context context) {
		super(context, R.layout.update_dialog_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built from the market url each time onCreate runs.
		updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUrlProvider.getMarketUrl()));
		
		messageView = (MyTextView) findViewById(R.id.content);
		updateButton = (MyButton) findViewById(R.id.updateNowButton);
		continueButton = (MyButton) findViewById(R.id.continuePlayingButton);
		exitButton = (MyButton) findViewById(R.id.exitButton);
		
		messageView.setText(mandatory ? R.string.a_new_updated_version_of_game_is_available_it_is_required_to_download_the_most_recent_version_of_the_game_ : R.string.a_new_updated_version_of_game_is_available_it_is_recommended_to_download_the_most_recent_version_of_the_game_);
		
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					UpdateDialog.this.getContext().startActivity(updateIntent);
					// Reached only if the activity started; otherwise the exception skips hide()
					// and the dialog stays up.
					hide();
				} catch (ActivityNotFoundException e) {
					// ignore
				}
			}
		});
		
		if (mandatory) {
			exitButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.GONE);
			exitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
					// Kills the app's own process right after hiding the dialog.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		} else {
			exitButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			continueButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
					
				}
			});
		}
	}

	public void showUpdatePrompt(boolean mandatory) {
		this.mandatory = mandatory;

		if (!mandatory) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// Defaults to 0 when nothing has been saved, which is treated as never shown.
			long lastAdMilis = CommonApplication.getInstance().getAppPreferences().getLong(CommonApplication.getInstance().getString(R.string.update_dialog_show_timestamp),
					0);
			Calendar lastDisplayForWrapAround = Calendar.getInstance(Locale.getDefault());
			lastDisplayForWrapAround.setTimeInMillis(lastAdMilis);
			// Elapsed whole hours since the last show, so 3 hours hides the prompt,
			// while 5 hours shows it.
			int hoursFromLastShow = (int) ((cal.getTimeInMillis() - lastDisplayForWrapAround.getTimeInMillis()) / 3600000L);

			// With a saved stamp, 3 hours dismisses and 4 or more shows; a zero stamp always
			// shows. A clock set earlier than the stamp gives a negative count, which also
			// dismisses.
			if (hoursFromLastShow < 4 && lastAdMilis != 0) {
				this.dismiss();
			} else {
				// The timestamp is saved before show(), so each optional prompt that is shown
				// starts a new four-hour window.
				CommonApplication.getInstance().saveLong(CommonApplication.getInstance().getString(R.string.update_dialog_show_timestamp), cal.getTimeInMillis());

				show();
			}
		} else {
			// Mandatory prompts skip the time check and save no timestamp.
			show();
		}
	}

}

/*
 * Slots-specific main menu on top of the shared base activity. It adds a Play button to the menu
 * rows the base builds. Tapping it fetches the three-reel and five-reel theme lists off the UI
 * thread, then opens theme selection. The sum of level and progress from the shared main response
 * decides whether the weekly draw dialog, the balloon or the special leave dialog applies. Each
 * resume asks the application's theme download manager to refresh.
 */
package com.brisaro.slots.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.MenuOptionResponse;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.responses.MainResponse_3;
import com.brisaro.slots.responses.ThemesResponse;
import com.brisaro.slots.responses.enumerations.ThemeType;
import com.brisaro.tango.slots.R;

import unnamed.ThemesListRequest;

public class MainMenuActivity extends com.brisaro.common.activities.MainMenuActivity {

	/**
	 * Inflated once in onCreate and placed later by whichever menu-option handler the base calls
	 * for SLOTS_PLAY.
	 */
	private Button playButton;

	// runnables------------------------------------------------------------------------------------------------------------------

	// request------------------------------------------------------------------------------------------------------------------

	/**
	 * Inner class that loads the themes
	 */
	public class LoadThemesRunnable implements Runnable {

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Set before any network call, so retryRunnable already points at this load when the
			// error dialog below is shown.
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);
			// Runs on the executor thread and blocks. The two requests run one after the other,
			// and each result pairs a response with a Throwable.
			final Pair<ThemesResponse, Throwable> threeReelPair = new ThemesListRequest(ThemeType.THREE_REEL, SlotsApplication.getInstance().mainResponse.access_code).call();
			final Pair<ThemesResponse, Throwable> fiveReelPair = new ThemesListRequest(ThemeType.FIVE_REEL, SlotsApplication.getInstance().mainResponse.access_code).call();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The requests may return after the user has left, so UI work is skipped once
					// the activity is finishing.
					if (!isFinishing()) {
						hideProgressBarRunnable.run();
						// Both lists must be present and report SUCCESS. If either fails, neither
						// is stored and the error dialog is shown.
						if (threeReelPair.first != null && ThemesResponse.ThemesResponseCode.valueOf(threeReelPair.first.code) == ThemesResponse.ThemesResponseCode.SUCCESS  &&
								fiveReelPair.first != null && ThemesResponse.ThemesResponseCode.valueOf(fiveReelPair.first.code) == ThemesResponse.ThemesResponseCode.SUCCESS) {
							// The shared static fields hold the three-reel list as themesResponse
							// and the five-reel list as otherThemesResponse. They are set before
							// the next activity starts.
							SlotsApplication.themesResponse = threeReelPair.first;
							SlotsApplication.otherThemesResponse = fiveReelPair.first;
							startActivity(new Intent(MainMenuActivity.this, SelectThemeActivity.class));
						} else {
							showNetworkErrorDialogRunnable.run();
						}
					}
				}

			});
		}
	}

	// Overridden-------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.brisaro.common.activities.MainMenuActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Play button
		playButton = (Button)inflater.inflate(R.layout.main_menu_button_layout, null);
		playButton.setBackgroundResource(R.drawable.play_selector);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, retry is pointed at the profile-details load rather than the theme
				// load.
				if (SlotsApplication.isOnlineWithData()) {
					executor.submit(new LoadThemesRunnable());
				} else {
					retryRunnable = getProfileDetailsRunnable;
					networkConnectionProblemsDialog.show();
				}
			}

		});
	}

	@Override
	public void handleSpecificMenuOption(int optionId, int index) {
		super.handleSpecificMenuOption(optionId, index);
		// The dimension is truncated to whole pixels, for example 72.6 becomes 72. It is used for
		// both width and height, which makes the button square.
		int dimension = (int) CommonApplication.getInstance().getResources().getDimension(R.dimen.main_menu_scrollable_menu_button_size);
		switch (MenuOptionResponse.MenuOptionResponseEnum.fromId(optionId)) {
		case SLOTS_PLAY:
			playButton.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
			// The index comes from the base, which places Play among the other options.
			mainMenuScrollableMenuHorizontalLinearLayout.addView(playButton,index);
			break;
		}
	}

	@Override
	public void handleSpecificMenuOption2(int optionId, ViewGroup row, int index) {
		// Same as handleSpecificMenuOption, but the button goes into the row the caller supplies.
		super.handleSpecificMenuOption2(optionId, row, index);
		int dimension = (int) CommonApplication.getInstance().getResources().getDimension(R.dimen.main_menu_scrollable_menu_button_size);
		switch (MenuOptionResponse.MenuOptionResponseEnum.fromId(optionId)) {
		case SLOTS_PLAY:
			playButton.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
			row.addView(playButton,index);
			break;
		}
	}

	/**
	 * The base's response is cast to MainResponse_3, so it must be that subtype. Its aspect ratios
	 * are passed to the application.
	 */
	@Override
	public void handleSuccessfullMainResponse(MainResponse response) {
		((SlotsApplication) SlotsApplication.getInstance()).adjustAspectRatio(((MainResponse_3)response).aspectRatios);
	}

	@Override
	public boolean shouldIShowWeeklyDrawDialog() {
		// Example: level 1 with progress 0 gives 1 and shows nothing, while level 1 with progress
		// 1 gives 2 and shows the dialog.
		return CommonApplication.getInstance().mainResponse.level + CommonApplication.getInstance().mainResponse.progress > 1;
	}

	@Override
	public boolean isLevelUpSupportedInMainMenu() {
		return false;
	}

	@Override
	public void specificGameShowTutorial() {
		showTutorial(playButton,"Ready for the slots machines?\nClick here to Play Live!");
	}

	@Override
	public boolean shouldIShowBalloon() {
		// With a main response present, this test (sum above 0) and the special leave test (sum
		// equal to 0) never both hold.
		return CommonApplication.hasMainResponse() && CommonApplication.getInstance().mainResponse.level + CommonApplication.getInstance().mainResponse.progress > 0; // more than level 0 
	}

	@Override
	public boolean isEligibleToShowSpecialLeaveDialog() {
		return CommonApplication.hasMainResponse() && CommonApplication.getInstance().mainResponse.level + CommonApplication.getInstance().mainResponse.progress == 0; // only at level 0 
	}

    // Activity-------------------------------------------------------------------------------------------

	/**
	 * When this is resumed, update our cached server time
	 */
	@Override
	protected void onResume() {
		// This runs on every resume, including when returning from SelectThemeActivity.
		super.onResume();
        ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().refreshThemes();
	}

}

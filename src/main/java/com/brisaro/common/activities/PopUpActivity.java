/*
 * Shared popup base that plays sound 1 on every start and, when paused, applies the dialog fade
 * animations as the transition.
 */
package com.brisaro.common.activities;

import com.brisaro.common.CommonApplication;

import com.brisaro.tango.slots.R;

public class PopUpActivity  
	extends BaseActivity {

	@Override
	public void onStart(){
		super.onStart();
        CommonApplication.getSoundPlayer().play(1);
    }

	@Override
	public void onPause(){
		super.onPause();
		overridePendingTransition(
			R.anim.dialog_fadein,
			R.anim.dialog_fadeout
		);
	}

}

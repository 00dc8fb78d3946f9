/*
 * Keeps the system bars hidden on API 18+ devices whose display DisplayUtils reports as
 * immersive-capable: onCreate enters immersive mode and schedules a re-hide, and whenever the
 * navigation bar reappears or the window regains focus a hide is rescheduled for 2000 ms later.
 * The delayed runnable re-enters immersive mode only while the window is focused.
 */
package com.brisaro.common.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import unnamed.DisplayUtils;

public class ImmersiveActivity extends BaseActivity {

	private boolean windowFocused = false;
	
	private Handler handler = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= 18 && DisplayUtils.isImmersiveCapable(getWindowManager().getDefaultDisplay())){
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener(){
					@Override
					public void onSystemUiVisibilityChange(int visibility){
						int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
						if((( visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)){
						}
						else{
							scheduleHide();
						}
					}
				}
			);
			// The handler exists only when the guard above passes, and every call into
			// scheduleHide sits behind that same guard.
			handler = new Handler(getMainLooper());
			
			hideSystemUi();
			scheduleHide();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean b){
		super.onWindowFocusChanged(b);
		if(Build.VERSION.SDK_INT >= 18 && DisplayUtils.isImmersiveCapable(getWindowManager().getDefaultDisplay())){
			windowFocused = b;
			if(windowFocused){
				scheduleHide();
			}
		}
	}

	private void cancelHide(){
		handler.removeCallbacks(hideRunnable);
	}
	
	private void scheduleHide(){
		// Removing the pending runnable first keeps at most one queued, so the 2000 ms delay
		// counts from the latest event.
		cancelHide();
		handler.postDelayed(hideRunnable, 2000);
	}
	
	private void hideSystemUi(){
		DisplayUtils.enterImmersiveMode(getWindow());
	}
	
	private final Runnable hideRunnable = new Runnable(){
		@Override
		public void run(){
			if(windowFocused){
				hideSystemUi();
			}
		}
	};
}

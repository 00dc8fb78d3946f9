/*
 * Crash screen with two ways out: exit kills the current process at once, while restart schedules
 * the splash screen through AlarmManager a moment later and then exits, so the app comes back in a
 * fresh process.
 */
package com.brisaro.common.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brisaro.common.views.MyButton;

import com.brisaro.tango.slots.R;

public class CrashDisplayActivity extends Activity {
	private MyButton exitButton;
	private MyButton restartButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_display);
		exitButton = (MyButton)findViewById(R.id.exitBtn);
		restartButton = (MyButton)findViewById(R.id.restartBtn);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.os.Process.killProcess(android.os.Process.myPid()) ;
			}
		});
		
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mStartActivity = new Intent(getApplicationContext(), SplashScreen.class);
			    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    // The pending intent uses request code 0 and no flags, and the alarm fires once on
			    // wall-clock time, 123 ms after now.
			    PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,mStartActivity, 0);
			    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+123, mPendingIntent);
			    // The alarm is already registered with the system, so exiting here does not cancel
			    // the relaunch.
			    System.exit(1);
			}
		});
	}
	
}

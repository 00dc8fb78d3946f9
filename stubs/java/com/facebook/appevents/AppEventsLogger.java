// Stand-in for the Facebook SDK app events: activating the app reports nothing anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger
{
	private AppEventsLogger()
	{
	}

	public static void activateApp(Application application)
	{
	}
}

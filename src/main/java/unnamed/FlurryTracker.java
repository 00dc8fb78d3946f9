/*
 * Gates every Flurry analytics call behind two static flags, and each method returns at once when
 * the configured server is the development server. loadTrackingPreferences sets the flags from
 * stored preferences. On first run it instead decides them from the device model and OS release,
 * then saves the result. Events are also skipped while a main response reports low_end_device as
 * anything but OFF. The flags start false, so nothing is sent until loadTrackingPreferences has
 * run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.responses.enumerations.OnOrOffStatus;
import com.brisaro.common.util.FlurryEvent;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryTracker
{
	public static boolean sessionTrackingEnabled = false;
	public static boolean eventTrackingEnabled = false;

	public static void logEvent(FlurryEvent event)
	{
		if(Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER)
			return;

		if(eventTrackingEnabled && (event != null))
		{
			// Logs when no main response exists yet, or when it reports low_end_device as OFF.
			if(!CommonApplication.hasMainResponse() || (CommonApplication.getInstance().mainResponse.low_end_device == OnOrOffStatus.OFF))
			{
				FlurryAgent.logEvent(event.name());
			}
		}
	}

	public static void logEvent(FlurryEvent event, Map<String, String> data)
	{
		if(Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER)
			return;

		// A null data map drops the event entirely rather than logging the name alone.
		if(eventTrackingEnabled && (event != null) && (data != null))
		{
			if(!CommonApplication.hasMainResponse() || (CommonApplication.getInstance().mainResponse.low_end_device == OnOrOffStatus.OFF))
			{
				FlurryAgent.logEvent(event.name(), data);
			}
		}
	}

	public static void startSession(Context context)
	{
		if(Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER)
			return;

		try
		{
			// Any exception thrown by Flurry here is swallowed.
			if(sessionTrackingEnabled && (context != null))
			{
				FlurryAgent.onStartSession(context);
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void endSession(Context context)
	{
		if(Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER)
			return;

		try
		{
			if(sessionTrackingEnabled && (context != null))
			{
				FlurryAgent.onEndSession(context);
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void loadTrackingPreferences(Context context)
	{
		if(Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER)
			return;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored values are used only when both keys exist; if either is missing, both flags are
		// recomputed and overwritten.
		if(preferences.contains("SESSION_TRACKING_ENABLED_PREFERENCE_KEY") && preferences.contains("EVENT_TRACKING_ENABLED_PREFERENCE_KEY"))
		{
			eventTrackingEnabled = preferences.getBoolean("EVENT_TRACKING_ENABLED_PREFERENCE_KEY", false);
			sessionTrackingEnabled = preferences.getBoolean("SESSION_TRACKING_ENABLED_PREFERENCE_KEY", false);
		}
		else
		{
			SharedPreferences.Editor editor = preferences.edit();

			try
			{
				String model = android.os.Build.MODEL;
				String sdkVersion = Build.VERSION.RELEASE;

				// The listed models turn both flags off, and "T-Mobile G2" does so only when the
				// release is exactly "2.3.4". Example: "Nexus One" on any release gives false,
				// while "T-Mobile G2" on "2.3.5" gives true.
				if((((model != null)
						&& model.equals("T-Mobile G2"))
						&& ((sdkVersion != null)
						&& sdkVersion.equals("2.3.4")))
						|| ((model != null)
						&& model.equals("T-Mobile G1"))
						|| ((model != null)
						&& model.equals("PB99400"))
						|| ((model != null)
						&& model.equals("X10i"))
						|| ((model != null)
						&& model.equals("E10i"))
					|| ((model != null)
							&& model.equals("Nexus One"))
					||((model != null)
							&& model.equals("DROIDX")))
				{
					eventTrackingEnabled = false;
					sessionTrackingEnabled = false;
				}
				else
				{
					eventTrackingEnabled = true;
					sessionTrackingEnabled = true;
				}
			}
			catch(Exception e)
			{
			  // The return still runs the finally block, which saves whatever flag values are
			  // current, so both keys exist on the next call.
			  return;
			}
			finally
			{
				editor.putBoolean("EVENT_TRACKING_ENABLED_PREFERENCE_KEY", eventTrackingEnabled);
				editor.putBoolean("SESSION_TRACKING_ENABLED_PREFERENCE_KEY", sessionTrackingEnabled);
				editor.commit();
			}
		}
	}
}

/*
 * Wraps the Google App Indexing API so that a view action for one button's content is reported,
 * and it also reads an activity's referrer. startIndexing and stopIndexing share the client,
 * currentAction and started. Starting a new action first ends any open one, so only one action is
 * reported at a time. handleDeepLink sorts an incoming Uri by its scheme and, for android-app
 * links, by its package name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;

import com.brisaro.common.platform.responses.enumerations.Popup;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexing
{
	private GoogleApiClient client;
	private String description;
	private Action currentAction;
	/**
	 * True only between a start call that did not throw and the next stopIndexing; stopIndexing
	 * checks it before ending the action.
	 */
	private boolean started;
	private static String TAG = "AppIndexApi";

	public AppIndexing(Context context)
	{
		// Built once per instance with only the App Index API; it is connected in startIndexing
		// and disconnected in stopIndexing.
		this.client = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
		started = false;
	}

	public void startIndexing(int buttonId)
	{
		// When Popup has no URI at index 0, the method returns without touching any state, so any
		// action already started stays open.
		if (Popup.getWEBURLorAPPURI(0, buttonId) == null)
			return;

		if (started)
			stopIndexing();

		try
		{
			description = Popup.getDescription(buttonId);

			// The action takes the button's description plus the two Popup URIs at indexes 0 and
			// 1.
			currentAction = Action.newAction("http://schema.org/ViewAction", description,
				Popup.getWEBURLorAPPURI(0, buttonId), Popup.getWEBURLorAPPURI(1, buttonId));

			client.connect();
			AppIndex.AppIndexApi.start(client, currentAction);
			// Set only after start returns; if any step in this try block throws, the exception
			// goes to Crashlytics and started stays false.
			started = true;
		}
		catch(IllegalArgumentException ex)
		{
			Crashlytics.logException(ex);
		}
		catch(Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}


	public void stopIndexing()
	{
		// When no action is open this does nothing, so a second call in a row has no effect.
		if (started && client != null)
		{
			AppIndex.AppIndexApi.end(client, currentAction);
			client.disconnect();
			started = false;
		}
	}

	public void handleDeepLink(Uri data)
	{
		Uri uri = data;
		if (uri != null)
		{
			String scheme = uri.getScheme();

			if (scheme.equals("http") || scheme.equals("https"))
			{
				String host = uri.getHost();

			}
			else if (uri.getScheme().equals("android-app"))
			{
				AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(uri);
				String appPackageName = appUri.getPackageName();
				if ("com.google.android.googlequicksearchbox".equals(appPackageName))
				{
					String host = appUri.getDeepLinkUri().getHost();

				}
				else if ("com.google.appcrawler".equals(appPackageName))
				{

				}
			}
		}
	}

	/**
	 * <p>
	 * Returns the incoming referrer Uri from the {@link android.content.Intent}, which could be a
	 * {@code http} or {@code android-app} Uri scheme.
	 * </p>
	 */
	public Uri getReferrer(Activity activity)
	{
		Intent intent = activity.getIntent();
		// Prefers the EXTRA_REFERRER Uri, then parses the EXTRA_REFERRER_NAME string, and returns
		// null when the intent carries neither.
		Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
		if (referrer == null)
		{
			// Fall back to the referrer name.
			String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
			if (referrerName != null)
			{
				try
				{
					referrer = Uri.parse(referrerName);
				}
				catch (ParseException ignore)
				{
				}
			}
		}
		return referrer;
	}
}

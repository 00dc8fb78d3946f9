/*
 * Lazily created holder for a Facebook login session; all state except the activity reference is
 * static and shared. On first getInstance, init builds the callback manager, the token tracker and
 * a DeviceLoginManager once. Login results reach the callback registered in init only through
 * onActivityResult. Token changes flow through the tracker into the cached token and then to the
 * listeners. setActivity must be called before logIn or requestPublishPermission, because both
 * read activityRef.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FacebookSession
{
	private static LoginManager loginManager;
	private static CallbackManager callbackManager;
	private static Set<FacebookTokenListener> listeners;
	private static AccessTokenTracker tokenTracker;

	/**
	 * Cached token, written by the tracker, by a successful login (null if that token has expired)
	 * and by each isLoggedIn call.
	 */
	private static AccessToken accessToken;
	private WeakReference<Activity> activityRef;
	private static FacebookSession instance;

	private static final String TAG = FacebookSession.class.getName();

	public static FacebookSession getInstance()
	{
		if(instance == null)
		{
			Logger.w(TAG, "Facebook instance is not created yet. I will create it now!");
			instance = new FacebookSession();
			// init runs only here, on the first call.
			init();
		}

		return instance;
	}

	public void setActivity(Activity activity)
	{
		this.activityRef = new WeakReference<>(activity);
	}

	private static void init()
	{
		if(listeners == null)
			listeners = new HashSet<>();

		callbackManager = CallbackManager.Factory.create();

		tokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				Logger.d(TAG, "onCurrentAccessTokenChanged!");
				// Listeners are told only about non-null tokens, so a logout clears the cache
				// without notifying anyone.
				accessToken = currentAccessToken;

				if((listeners != null) && (accessToken != null))
				{
					FacebookSession.notifyListeners(accessToken);
				}
			}
		};

		accessToken = AccessToken.getCurrentAccessToken();
		loginManager = new DeviceLoginManager();

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(final LoginResult loginResult)
			{
				Logger.d(TAG, "loginManager onSuccess: ");

				// A login that returns an already expired token leaves the cache null.
				if(!loginResult.getAccessToken().isExpired())
					accessToken = loginResult.getAccessToken();
				else
					accessToken = null;
			}

			@Override
			public void onCancel()
			{
				Logger.d(TAG, "loginManager onCancel: ");
			}

			@Override
			public void onError(FacebookException exception)
			{
				Logger.d(TAG, "loginManager onError: " + exception);
			}
		});
	}

	public boolean isLoggedIn()
	{
		boolean isFBInitialized = false;

		// Each call refreshes the cache from the SDK's current token; the result is true only if
		// that token is non-null and not expired.
		accessToken = AccessToken.getCurrentAccessToken();

		if(accessToken != null)
		{
			if(!accessToken.isExpired())
			{
				Logger.d(TAG, "isFbLoggedInAndAccessTokenValid: true!");
				isFBInitialized = true;
			}
			else
			{
				Logger.w(TAG, "isFbLoggedInAndAccessTokenValid: false!");
			}
		}

		return isFBInitialized;
	}

	public String getToken()
	{
		String facebookToken = null;

		// Reads the cached token without refreshing it, so the result reflects the last update
		// from the tracker, a login or isLoggedIn.
		if(accessToken == null)
		{
			Logger.w(TAG, "getFbToken: is null!!!");
		}
		else
		{
			facebookToken = accessToken.getToken();
		}

		return facebookToken;
	}

	public void onActivityResult(int requestCode, int result, Intent data)
	{
		Logger.d(TAG, "onActivityResult: " + result);

		// Login results reach the callback registered in init only through this forwarding.
		if(callbackManager != null)
			callbackManager.onActivityResult(requestCode, result, data);

	}

	public void logIn()
	{
		// activityRef is null until setActivity has been called.
		loginManager.logInWithReadPermissions(activityRef.get(), Arrays.asList("public_profile", "email", "user_friends"));
	}

	public void logOut()
	{
		loginManager.logOut();
	}

	public boolean hasPermission(String permission)
	{
		AccessToken token = FacebookSession.accessToken;
		// Reads the cached token and returns false when no one is logged in.
		return (token != null) && token.getPermissions().contains(permission);
	}

	public void requestPublishPermission(String permission)
	{
		loginManager.logInWithPublishPermissions(activityRef.get(), Arrays.asList(permission));
	}

//region Listeners
	private static void notifyListeners(AccessToken accessToken)
	{
		for(FacebookTokenListener listener : listeners)
			listener.onTokenReceived(accessToken);
	}

	public void addListener(FacebookTokenListener listener)
	{
		// listeners is created in init, which getInstance runs.
		listeners.add(listener);
	}

	public void removeListener(FacebookTokenListener listener)
	{
		listeners.remove(listener);
	}
//endregion

}

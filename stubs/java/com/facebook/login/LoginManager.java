// Stand-in for the Facebook SDK: signs in a local user with the permissions asked, and signs out.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager
{
	private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);

	private FacebookCallback<LoginResult> callback;

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(permissions);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}

	/** The sign-in ends later on the main thread, as the SDK's login screen returns to the app. */
	private void logIn(final Collection<String> permissions)
	{
		new Handler(Looper.getMainLooper()).post(() -> signIn(permissions));
	}

	private void signIn(Collection<String> permissions)
	{
		// Permissions granted earlier stay granted, as with the real SDK.
		Set<String> granted = new HashSet<>(permissions);
		AccessToken current = AccessToken.getCurrentAccessToken();
		if(current != null && !current.isExpired())
			granted.addAll(current.getPermissions());

		String token = UUID.randomUUID().toString().replace("-", "");
		AccessToken accessToken = new AccessToken(token, granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
		AccessToken.setCurrentAccessToken(accessToken);

		if(callback != null)
			callback.onSuccess(new LoginResult(accessToken));
	}
}

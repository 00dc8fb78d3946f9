// Stand-in for the Facebook SDK: the access token of the locally signed-in user, and the current one,
// kept on the device until logout, as the SDK keeps it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
	private static AccessToken currentAccessToken;
	/** Where the current token is kept on the device; known once the SDK is initialised. */
	private static SharedPreferences store;

	private final String token;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, Collection<String> permissions, Date expires)
	{
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.expires = expires;
	}

	/** Takes up the token kept on the device, as the app's process starts. */
	static void loadCurrentAccessToken(Context context)
	{
		store = context.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
		String token = store.getString("token", null);
		currentAccessToken = token == null ? null
				: new AccessToken(token, store.getStringSet("permissions", Collections.<String>emptySet()), new Date(store.getLong("expires", 0)));
	}

	public static AccessToken getCurrentAccessToken()
	{
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken oldAccessToken = currentAccessToken;
		currentAccessToken = accessToken;
		if(store != null)
		{
			if(accessToken == null)
				store.edit().clear().apply();
			else
				store.edit().putString("token", accessToken.token).putStringSet("permissions", accessToken.permissions)
						.putLong("expires", accessToken.expires.getTime()).apply();
		}
		AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
	}

	public String getToken()
	{
		return token;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	public boolean isExpired()
	{
		return new Date().after(expires);
	}
}

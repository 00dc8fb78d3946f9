// Stand-in for the Facebook SDK: the access token of the locally signed-in user, and the current one.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
	private static AccessToken currentAccessToken;

	private final String token;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, Collection<String> permissions, Date expires)
	{
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken oldAccessToken = currentAccessToken;
		currentAccessToken = accessToken;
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

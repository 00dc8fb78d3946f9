// Stand-in for the Facebook SDK: tells every tracker created so far when the current access token changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	private static final List<AccessTokenTracker> trackers = new ArrayList<>();

	public AccessTokenTracker()
	{
		synchronized(trackers)
		{
			trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		List<AccessTokenTracker> copy;
		synchronized(trackers)
		{
			copy = new ArrayList<>(trackers);
		}
		for(AccessTokenTracker tracker : copy)
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
	}
}

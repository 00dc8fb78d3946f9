// Stand-in for Google Play services app indexing: starting and ending an indexed action, which reach no index.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi
{
	AppIndexApi()
	{
	}

	public void start(GoogleApiClient client, Action action)
	{
	}

	public void end(GoogleApiClient client, Action action)
	{
	}
}

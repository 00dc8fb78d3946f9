// Stand-in for Google Play services app indexing: its API and the indexing calls, which index nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex
{
	public static final Api API = new Api();

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex()
	{
	}
}

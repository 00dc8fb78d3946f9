// Stand-in for Google Play services: the API client; there is no Play services process to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient
{
	private GoogleApiClient()
	{
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public static final class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}
}

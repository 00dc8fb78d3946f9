// Stand-in for the Facebook SDK: initialisation, which has nothing to set up for the local sign-in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}

	public static void sdkInitialize(Context applicationContext)
	{
	}
}

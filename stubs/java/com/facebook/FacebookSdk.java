// Stand-in for the Facebook SDK: initialisation, which takes up the sign-in kept on the device.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}

	public static void sdkInitialize(Context applicationContext)
	{
		AccessToken.loadCurrentAccessToken(applicationContext);
	}
}

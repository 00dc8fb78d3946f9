// Stand-in for the Tapjoy SDK: connecting succeeds at once, as no offer server is reached.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy
{
	private Tapjoy()
	{
	}

	public static void setDebugEnabled(boolean enable)
	{
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener)
	{
		if(listener != null)
			listener.onConnectSuccess();
	}

	public static void setUserID(String userId)
	{
	}
}

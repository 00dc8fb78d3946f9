// Stand-in for the Fyber SDK: starting it sets nothing up, as no ad server is reached.
package com.fyber;

import android.app.Activity;

public class Fyber
{
	private Fyber()
	{
	}

	public static Fyber with(String appId, Activity activity)
	{
		return new Fyber();
	}

	public Fyber withSecurityToken(String securityToken)
	{
		return this;
	}

	public Fyber withUserId(String userId)
	{
		return this;
	}

	public void start()
	{
	}
}

// Stand-in for the Adjust SDK: the configuration given to Adjust.onCreate, which sends nothing.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	public AdjustConfig(Context context, String appToken, String environment)
	{
	}

	public void setLogLevel(LogLevel logLevel)
	{
	}
}

// Stand-in for the Fyber SDK: its log switch, with nothing to log.
package com.fyber.utils;

public final class FyberLogger
{
	private FyberLogger()
	{
	}

	public static void enableLogging(boolean enable)
	{
	}
}

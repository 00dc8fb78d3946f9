// Stand-in for the Tango SDK: hands out the one session, here a session of a local user.
package com.cydefen.sdk;

public final class SessionFactory
{
	private static final Session session = new LocalSession();

	private SessionFactory()
	{
	}

	public static Session getSession()
	{
		return session;
	}
}

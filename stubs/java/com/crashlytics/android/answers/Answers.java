// Stand-in for Crashlytics Answers: content views are not sent anywhere.
package com.crashlytics.android.answers;

public class Answers
{
	private static final Answers instance = new Answers();

	private Answers()
	{
	}

	public static Answers getInstance()
	{
		return instance;
	}

	public void logContentView(ContentViewEvent event)
	{
	}
}

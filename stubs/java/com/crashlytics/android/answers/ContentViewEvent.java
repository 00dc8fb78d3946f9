// Stand-in for Crashlytics Answers: a content view event, which is not sent anywhere.
package com.crashlytics.android.answers;

public class ContentViewEvent
{
	public ContentViewEvent putContentName(String contentName)
	{
		return this;
	}

	public ContentViewEvent putCustomAttribute(String key, String value)
	{
		return this;
	}

	public ContentViewEvent putCustomAttribute(String key, Number value)
	{
		return this;
	}
}

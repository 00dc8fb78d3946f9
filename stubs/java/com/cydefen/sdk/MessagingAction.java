// Stand-in for the Tango SDK: the action a Tango message offers its recipient (a link, its text and type).
package com.cydefen.sdk;

public class MessagingAction
{
	private final String url;
	private final String text;
	private final String mimeType;

	public MessagingAction(String url, String text, String mimeType)
	{
		this.url = url;
		this.text = text;
		this.mimeType = mimeType;
	}
}

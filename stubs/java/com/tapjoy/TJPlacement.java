// Stand-in for the Tapjoy SDK: an offer placement whose request succeeds with no content available.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	private final String name;
	private final TJPlacementListener listener;

	public TJPlacement(Context context, String name, TJPlacementListener listener)
	{
		this.name = name;
		this.listener = listener;
	}

	public String getName()
	{
		return name;
	}

	public void requestContent()
	{
		if(listener != null)
			listener.onRequestSuccess(this);
	}

	public boolean isContentAvailable()
	{
		return false;
	}

	public boolean isContentReady()
	{
		return false;
	}

	public void showContent()
	{
	}
}

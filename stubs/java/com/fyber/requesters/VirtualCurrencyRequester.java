// Stand-in for the Fyber SDK: the virtual currency request a rewarded video carries along.
package com.fyber.requesters;

import java.util.Map;

public class VirtualCurrencyRequester
{
	private VirtualCurrencyRequester()
	{
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
	{
		return new VirtualCurrencyRequester();
	}

	public VirtualCurrencyRequester addParameters(Map<String, String> parameters)
	{
		return this;
	}
}

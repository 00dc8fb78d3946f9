// Stand-in for the Fyber SDK: a virtual currency answer (never produced, as no video is watched).
package com.fyber.currency;

public class VirtualCurrencyResponse
{
	private VirtualCurrencyResponse()
	{
	}
}

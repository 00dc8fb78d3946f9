// Stand-in for the Fyber SDK: a virtual currency error (never produced, as no video is watched).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
	private VirtualCurrencyErrorResponse()
	{
	}
}

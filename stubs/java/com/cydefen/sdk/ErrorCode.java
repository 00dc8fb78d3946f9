// Stand-in for the Tango SDK: the result codes of its calls that the game and the local session use.
package com.cydefen.sdk;

public enum ErrorCode
{
	TANGO_SDK_SUCCESS(0),
	TANGO_SDK_TANGO_APP_NOT_INSTALLED(13),
	TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT(14);

	private final int value;

	ErrorCode(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

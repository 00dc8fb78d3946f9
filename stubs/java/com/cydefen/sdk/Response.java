// Stand-in for the Tango SDK: the answer to a synchronous call (error code, error text, result).
package com.cydefen.sdk;

import org.json.JSONObject;

public class Response
{
	private final Integer errorCode;
	private final String errorText;
	private final JSONObject result;

	Response(ErrorCode errorCode, String errorText, JSONObject result)
	{
		this.errorCode = errorCode.getValue();
		this.errorText = errorText;
		this.result = result;
	}

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public String getErrorText()
	{
		return errorText;
	}

	public JSONObject getResult()
	{
		return result;
	}
}

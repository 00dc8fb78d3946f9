// Stand-in for the Fyber SDK: request errors (none occurs, as requests are answered locally).
package com.fyber.requesters;

public enum RequestError
{
	;

	public String getDescription()
	{
		return name();
	}
}

// Stand-in for the Tapjoy SDK: a placement request error (none occurs, as requests are answered locally).
package com.tapjoy;

public class TJError
{
	public String message;
}

// Stand-in for the Tapjoy SDK: the outcome of connecting.
package com.tapjoy;

public interface TJConnectListener
{
	void onConnectSuccess();

	void onConnectFailure();
}

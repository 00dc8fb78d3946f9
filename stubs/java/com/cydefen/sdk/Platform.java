// Stand-in for the Tango SDK: the platforms a message action is meant for.
package com.cydefen.sdk;

public enum Platform
{
	PlatformIOS,
	PlatformAndroid,
	PlatformAny
}

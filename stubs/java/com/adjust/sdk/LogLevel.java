// Stand-in for the Adjust SDK: log levels of its configuration.
package com.adjust.sdk;

public enum LogLevel
{
	VERBOSE,
	INFO
}

/*
 * Four static native getters return environment strings; calling one before its native library
 * loads throws UnsatisfiedLinkError.
 */
package com.prisatro.util;

public class TangoEnvironment {
	public static native String getEnvironmentName();
	public static native String getPackageName();
	public static native String getCitiesDbUrl();
	public static native String getFacebookAppNamespace();
}

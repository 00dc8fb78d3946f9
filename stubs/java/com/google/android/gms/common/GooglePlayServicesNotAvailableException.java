// Stand-in for Google Play services: thrown when Play services are missing (unchecked, as its callers need).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends RuntimeException
{
}

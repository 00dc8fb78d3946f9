// Stand-in for the Facebook SDK: the error type a sign-in callback receives.
package com.facebook;

public class FacebookException extends RuntimeException
{
}

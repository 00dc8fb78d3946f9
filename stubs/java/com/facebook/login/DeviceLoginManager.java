// Stand-in for the Facebook SDK: the device sign-in, which here is the same local sign-in as LoginManager.
package com.facebook.login;

public class DeviceLoginManager extends LoginManager
{
}

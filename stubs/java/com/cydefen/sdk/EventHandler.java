// Stand-in for the Tango SDK: the EventHandler type named in Session's signatures (the local session never calls one).
package com.cydefen.sdk;

public interface EventHandler
{
}

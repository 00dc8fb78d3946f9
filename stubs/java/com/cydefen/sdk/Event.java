// Stand-in for the Tango SDK: the Event type named in Session's signatures (the game passes none).
package com.cydefen.sdk;

public class Event
{
}

// Stand-in for the Tango SDK: the ContentConverter type named in Session's signatures (the local session never calls one).
package com.cydefen.sdk;

public interface ContentConverter
{
}

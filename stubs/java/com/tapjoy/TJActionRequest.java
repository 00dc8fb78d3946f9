// Stand-in for the Tapjoy SDK: a purchase or reward request from shown content (none is shown).
package com.tapjoy;

public interface TJActionRequest
{
}

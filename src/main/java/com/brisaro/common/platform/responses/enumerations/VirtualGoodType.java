package com.brisaro.common.platform.responses.enumerations;

/**
 * Declared in this order: ordinal() is passed in intents, and the requests send CHIPS as 0,
 * DIAMONDS as 1 and BOTH as 2.
 */
public enum VirtualGoodType {
	CHIPS, DIAMONDS, BOTH, EARN_CHIPS, REMOVE_ADS
}

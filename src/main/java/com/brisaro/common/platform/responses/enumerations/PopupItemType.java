/*
 * Two constants, CHIPS_DIAMONDS at ordinal 0 and FREE_SPIN at ordinal 1.
 */
package com.brisaro.common.platform.responses.enumerations;

public enum PopupItemType {
	CHIPS_DIAMONDS, FREE_SPIN
}

/*
 * Two constants: FAVORITE has ordinal 0 and NOT_COMPUTED has ordinal 1.
 */
package com.brisaro.common.platform.responses.enumerations;

public enum FavoriteStatus {
	FAVORITE, NOT_COMPUTED
}

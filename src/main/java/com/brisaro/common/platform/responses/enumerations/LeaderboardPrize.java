/*
 * No fields or methods are declared, so instances carry no data.
 */
package com.brisaro.common.platform.responses.enumerations;

public class LeaderboardPrize {
}

/*
 * Kinds of reel symbol; the paytable describes WILD, SCATTER and BONUS ones.
 */
package com.brisaro.slots.configuration;

public enum SymbolType {
	NORMAL, WILD, SCATTER, BONUS
}

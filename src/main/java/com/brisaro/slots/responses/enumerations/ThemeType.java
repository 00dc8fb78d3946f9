package com.brisaro.slots.responses.enumerations;

/**
 * The reel count of a theme; id() is sent as theme_type.
 */
public enum ThemeType {
	THREE_REEL(1),
	FIVE_REEL(2);

	private final int id;

	ThemeType(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}
}

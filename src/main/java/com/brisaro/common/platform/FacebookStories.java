package com.brisaro.common.platform;

/**
 * Facebook stories the game publishes. A posted story is recognised by the game's namespace and
 * this name appearing in it.
 */
public enum FacebookStories {

	CUSTOMIZE_AVATAR("customizeAvatar");

	private final String story;

	FacebookStories(String story) {
		this.story = story;
	}

	public String toString() {
		return story;
	}
}

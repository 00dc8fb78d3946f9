/*
 * Identifies the client platform by string id.
 */
package com.brisaro.common.platform;

public enum PlatformId {

	ANDROID("1"), 
	IOS("2");
	
	private final String id;

	PlatformId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}

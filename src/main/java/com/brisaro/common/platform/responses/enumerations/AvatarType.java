package com.brisaro.common.platform.responses.enumerations;

/**
 * The kind of avatar, sent by the server as avatar_type_int.
 */
public enum AvatarType {
	ABZORBA_PERSONALIZED_AVATAR(1);

	private final int id;

	AvatarType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id that no constant has.
	 */
	public static AvatarType fromId(int id) {
		for (AvatarType avatarType : values()) {
			if (avatarType.getId() == id) return avatarType;
		}
		return null;
	}
}

package com.brisaro.common.platform.responses.enumerations;

/**
 * The kind of account, sent by the server as user_type_int.
 */
public enum UserType {
	IS_GUEST(0),
	IS_FACEBOOK(1),
	IS_ABZORBA(2),
	IS_TANGO(3);

	private final int id;

	UserType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id that no constant has.
	 */
	public static UserType fromId(int id) {
		for (UserType userType : values()) {
			if (userType.getId() == id) return userType;
		}
		return null;
	}
}

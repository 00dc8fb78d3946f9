package com.brisaro.common.platform.responses.enumerations;

/**
 * The VIP level, sent by the server as vip_level.
 */
public enum VipLevel {
	NONE(0),
	VIP(1),
	VIP_GOLD(2),
	VIP_BLACK(3);

	private final int id;

	VipLevel(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns NONE for an id that no constant has.
	 */
	public static VipLevel fromId(int id) {
		for (VipLevel vipLevel : values()) {
			if (vipLevel.getId() == id) return vipLevel;
		}
		return NONE;
	}
}

/*
 * Immutable description of one wheel prize: id, type number, amount, text and accessory id. The
 * nested enum converts the stored type number into a named kind.
 */
package com.brisaro.common.platform.responses;

/**
 * The LuckyWheelWinningPointResponse of the LuckyWheelSpinResponse.
 * <p />
 */
public class LuckyWheelWinningPointResponse {
	public final long amount, accessory_id;
	/**
	 * lucky_wheel_winning_point_type holds the raw number, which is decoded with
	 * LuckyWheelWinningPointResponseType.fromId.
	 */
	public final int id, lucky_wheel_winning_point_type;
	public final String description;
	public LuckyWheelWinningPointResponse(final int id, final int lucky_wheel_winning_point_type,
					final long amount,
					final String description, final long accessory_id) {
		this.id = id;
		this.lucky_wheel_winning_point_type = lucky_wheel_winning_point_type;
		this.amount = amount;
		this.description = description;
		this.accessory_id = accessory_id;
	}

	public enum LuckyWheelWinningPointResponseType {
		UNKNOWN(0),
		CHIPS(1),
		DIAMONDS(2),
		ACCESSORY(3),
		EMPTY(4);

		private final int id;

		LuckyWheelWinningPointResponseType(int id) { this.id = id; }
		public int getId() { return id; }


		/**
		 * Scans values() in declaration order and returns the first match. For example, fromId(3)
		 * gives ACCESSORY.
		 */
		public static LuckyWheelWinningPointResponseType fromId(int id) {
			for (LuckyWheelWinningPointResponseType type : values()) {
				if (type.getId() == id) return type;
			}
			// Unmatched ids such as 7 or -1 return UNKNOWN, the same result as id 0.
			return UNKNOWN;
		}
	}
}

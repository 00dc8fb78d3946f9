/*
 * Integer sound identifiers. The first fourteen share the 0x0001 high half and count 0 to 13 in
 * the low half, while the level-up sounds use the plain values 14 to 17.
 */
package com.brisaro.slots.graphics;

public class SlotsSound {
	
	public static final int WIN = 0x00010000;
	public static final int SPIN = 0x00010001;
	public static final int AUTO_SPIN = 0x00010002;
	public static final int WILD = 0x00010003;
	public static final int SCATTER = 0x00010004;
	public static final int BONUS = 0x00010005;
	public static final int INSERT_COIN = 0x00010006;
	public static final int WHEEL_STOPS = 0x00010007;
	public static final int PRESS_BUTTON = 0x00010008;
	public static final int PULL_LEVER = 0x00010009;
	public static final int RELEASE_LEVER = 0x0001000A;
	public static final int TOGGLE_BUTTON = 0x0001000B;
	public static final int MONEY = 0x0001000C;
	public static final int COINS_ANIMATION = 0x0001000D;
	
	/**
	 * These four lie outside the 0x00010000 range, so none of them equals any id above.
	 */
	public static final int LEVEL_UP_BEAM_LIGHT_SOUND = 14;
	public static final int LEVEL_UP_BONUS_SOUND = 15;
	public static final int LEVEL_UP_SOUND = 16;
	public static final int CONGRATULATIONS_YOU_HAVE_LEVELED_UP_SOUND = 17;
	
}

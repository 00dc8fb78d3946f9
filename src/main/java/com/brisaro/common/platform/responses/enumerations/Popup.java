package com.brisaro.common.platform.responses.enumerations;

import android.net.Uri;

import com.brisaro.common.platform.Constants;

/**
 * The popup or screen the main menu opens, by the id sent as show_popup or carried by a deep link
 * or a push notification. NONE opens nothing.
 */
public enum Popup {
	NONE(0),
	DAILY_BONUS(1),
	EMAIL_UNSUBSCRIBE(2),
	USER_PROFILE(3),
	WEEKLY_DRAW(4),
	HOURLY_BONUS_TUTORIAL(5),
	BUY_DIALOG(6),
	SOCIAL_GIFTS(7),
	LEADERBOARD(8),
	SOCIAL_DIALOG(9),
	FACEBOOK_PAGE_LIKE(10),
	FACEBOOK_CONNECT(11),
	INVITE_FRIENDS(12),
	PLAY_LIVE_TUTORIAL(13),
	VIP_INVITE(14),
	SCRATCH(15),
	LUCKY_WHEEL(16),
	INTERSTITIAL(17),
	ONLINE_FRIENDS(18),
	PLAY_LIVE(19),
	ROULETTE_EXPLORE_STRATEGIES(20),
	POKER_PLAY_LIVE_OMAHA(21),
	BJ_HEADSUP(22),
	OM_CHIPS_DIAMONDS(23),
	REDEEM_COUPONS(24),
	OFFER(25);

	private static final String WEB_URL = "http://www.gameapp.example/";

	private final int id;

	Popup(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns NONE for an id that no constant has.
	 */
	public static Popup fromId(int id) {
		for (Popup popup : values()) {
			if (popup.getId() == id) return popup;
		}
		return NONE;
	}

	/**
	 * The id of the popup whose name, in any case, is the given link segment (such as
	 * "daily_bonus"), or -1.
	 */
	public static int getFromString(String name) {
		for (Popup popup : values()) {
			if (popup != NONE && popup.name().equalsIgnoreCase(name)) return popup.getId();
		}
		return -1;
	}

	/**
	 * A readable title of the popup with this id, or null.
	 */
	public static String getDescription(int id) {
		Popup popup = fromId(id);
		if (popup == NONE) return null;
		return popup.name().toLowerCase().replace('_', ' ');
	}

	/**
	 * which 0 gives the web URL of the popup with this id, which 1 its android-app URI; null for
	 * NONE or an unknown id.
	 */
	public static Uri getWEBURLorAPPURI(int which, int id) {
		Popup popup = fromId(id);
		if (popup == NONE) return null;
		String path = popup.name().toLowerCase();
		if (which == 0) return Uri.parse(WEB_URL + path);
		if (which == 1) return Uri.parse("android-app://" + Constants.GAME_PACKAGE + "/http/" + WEB_URL.substring("http://".length()) + path);
		return null;
	}
}

package com.brisaro.common.platform.responses;

/**
 * Another game of the publisher, with the daily bonus given for installing it.
 */
public class ReleasedAppResponse {

	public int released_game_id, released_game_sub_id, released_platform;
	public String released_game_package, url;
	public long daily_bonus_chips_to_install, daily_bonus_diamonds_to_install;
}

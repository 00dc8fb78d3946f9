package com.brisaro.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The platform's slots_details/full and slots_details/short routes: the player's profile (MainResponse_3). */
public class ProfileRoutes {

	// Codes of MainResponse.MainResponseCode
	static final int SUCCESS = 200;
	static final int MISSING_FIELDS = 201;
	static final int GENERAL_USER_NOT_FOUND = 101;

	// Option ids of MenuOptionResponse.MenuOptionResponseEnum.fromId
	static final int SLOTS_PLAY = 301;
	static final int SCRATCH = 312;
	static final int LUCKY_WHEEL = 310;
	static final int TANGO = 311;

	/** Screen ratios ×1000 the game is laid out for. */
	static final float[] ASPECT_RATIOS = {1000, 1333, 1500, 1600, 1666, 1777, 2000, 2166};
	/** Lines on a three-reel and on a five-reel machine. */
	static final int[] MAX_LINES = {5, 25};
	static final long[] MAX_BET_PER_LINE = {1, 2, 5, 10, 20, 50, 100};
	static final int DEFAULT_LINES = 5;
	static final int DEFAULT_BET_PER_LINE_INDEX = 0;

	private final Players players;
	private final int gameServerPort;

	public ProfileRoutes(Players players, int gameServerPort) {
		this.players = players;
		this.gameServerPort = gameServerPort;
	}

	public void register(GameServer server) {
		server.on("slots_details/full", (args, params) -> profile(params));
		server.on("slots_details/short", (args, params) -> profile(params));
	}

	private GameServer.Answer profile(Map<String, String> params) {
		if (Json.missing(params, "access_code")) {
			return Json.code(MISSING_FIELDS);
		}
		Player player = players.byAccessCode(params.get("access_code"));
		if (player == null) {
			return Json.code(GENERAL_USER_NOT_FOUND);
		}
		synchronized (players) {
			return Json.answer(profile(player));
		}
	}

	private Map<String, Object> profile(Player player) {
		List<Object> menuOptions = new ArrayList<>();
		menuOptions.add(Json.object("option_id", SLOTS_PLAY, "index", 0, "description", "Play"));
		menuOptions.add(Json.object("option_id", SCRATCH, "index", 1, "description", "Scratch"));
		menuOptions.add(Json.object("option_id", LUCKY_WHEEL, "index", 2, "description", "Lucky Wheel"));
		menuOptions.add(Json.object("option_id", TANGO, "index", 3, "description", "Tango"));
		List<Object> gameServers = new ArrayList<>();
		gameServers.add(Json.object("id", 1, "ip", "127.0.0.1", "port", gameServerPort, "gameMode", "NORMAL", "is_default", true));
		return Json.object(
				"code", SUCCESS,
				"access_code", player.accessCode,
				"general_uid", player.id,
				"name", player.name,
				"user_type_int", player.userType,
				"level", player.level,
				"progress", player.progress,
				"chips", player.chips,
				"diamonds", player.diamonds,
				"pic_version", player.picVersion,
				"update_version", 0,
				"ads_status", "OFF",
				"hourly_bonus_status", "ON",
				"hourly_bonus_next_global_time", player.hourlyBonusNextTime,
				"hourly_bonus_row_claims", player.hourlyBonusRowClaims,
				"daily_bonus_next_global_time", player.dailyBonusNextTime,
				"lucky_wheel_balance", player.luckyWheelBalance,
				"scratch_balance", player.scratchBalance,
				"show_popup", 0,
				"vip_level", 0,
				"gold_member", 0,
				"eligible_for_interstitial", 0,
				"cross_ads_enabled", 0,
				"menuOptionsResponse", menuOptions,
				"gameServersResponse", gameServers,
				"aspectRatios", ASPECT_RATIOS,
				"maxLines", MAX_LINES,
				"maxBetPerLine", MAX_BET_PER_LINE,
				"defaultLines", DEFAULT_LINES,
				"defaultBetPerLineIndex", DEFAULT_BET_PER_LINE_INDEX,
				"freeSpinConfigurationsResponse", new ArrayList<>());
	}
}

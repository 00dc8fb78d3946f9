package com.brisaro.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The platform's slots_details/full and slots_details/short routes: the player's profile (MainResponse_3). */
public class ProfileRoutes {

	// Codes of MainResponse.MainResponseCode
	static final int BANNED_USER = 204;

	// Ids of Popup
	static final int DAILY_BONUS_POPUP = 1;

	static final long DAY = 24 * 60 * 60 * 1000L;
	/** The daily bonus of each installed game of the platform. */
	static final long DAILY_BONUS_CHIPS = 2000;
	static final long DAILY_BONUS_DIAMONDS = 1;
	/** The pages the profile links to, which this server shows (page). */
	static final List<String> PAGES = List.of("terms", "privacy", "more_games");
	static final String FEEDBACK_EMAIL = "feedback@localhost";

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
	/** The platform's other games (GameId ids and stand-in packages), released beside the one asking. */
	static final Object[][] OTHER_GAMES = {{1, "com.brisaro.standin.poker"}, {9, "com.brisaro.standin.blackjack"}};
	/** The game's Facebook page, which the like-page popup opens. */
	static final String FACEBOOK_PAGE_ID = "standin-slots";
	static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	private final Players players;
	private final int gameServerPort;
	private final SeasonalRoutes seasonal;

	public ProfileRoutes(Players players, int gameServerPort, SeasonalRoutes seasonal) {
		this.players = players;
		this.gameServerPort = gameServerPort;
		this.seasonal = seasonal;
	}

	public void register(GameServer server) {
		server.on("slots_details/full", (args, params) -> profile(params));
		server.on("slots_details/short", (args, params) -> profile(params));
		server.on("page", (args, params) -> page(args));
	}

	/** The address of one of PAGES on this server. */
	private String url(String page) {
		return "http://127.0.0.1:" + gameServerPort + "/page/" + page;
	}

	/** A plain page of PAGES under its name; more_games links to the platform's other games in the store. */
	private static GameServer.Answer page(String[] args) {
		if (args.length != 1 || !PAGES.contains(args[0])) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><body><h1>").append(args[0]).append("</h1>");
		for (Object[] game : args[0].equals("more_games") ? OTHER_GAMES : new Object[0][]) {
			html.append("<p><a href=\"").append(STORE_URL).append(game[1]).append("\">").append(game[1]).append("</a></p>");
		}
		return new GameServer.Answer("text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private GameServer.Answer profile(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			if (player.bannedUntil > System.currentTimeMillis()) {
				return Json.answer(Json.object("code", BANNED_USER, "banExpiresInMillis", player.bannedUntil - System.currentTimeMillis(),
						"terms_url", url("terms")));
			}
			return Json.answer(profile(player, params));
		});
	}

	private Map<String, Object> profile(Player player, Map<String, String> params) {
		int popup = popup(player);
		List<Object> releasedApps = new ArrayList<>();
		releasedApps.add(releasedApp(params.get("game_id"), params.get("game_package"), params));
		for (Object[] game : OTHER_GAMES) {
			releasedApps.add(releasedApp(game[0], (String) game[1], params));
		}
		List<Object> menuOptions = new ArrayList<>();
		menuOptions.add(Json.object("option_id", SLOTS_PLAY, "index", 0, "description", "Play"));
		menuOptions.add(Json.object("option_id", SCRATCH, "index", 1, "description", "Scratch"));
		menuOptions.add(Json.object("option_id", LUCKY_WHEEL, "index", 2, "description", "Lucky Wheel"));
		menuOptions.add(Json.object("option_id", TANGO, "index", 3, "description", "Tango"));
		List<Object> invitationsAccepted = new ArrayList<>(player.invitationsAccepted);
		player.invitationsAccepted.clear();
		List<Object> gameServers = new ArrayList<>();
		gameServers.add(Json.object("id", 1, "ip", "127.0.0.1", "port", gameServerPort, "gameMode", "NORMAL", "is_default", true));
		return Json.object(
				"code", Json.SUCCESS,
				"access_code", player.accessCode,
				"general_uid", player.id,
				"name", player.name,
				"user_type_int", player.userType,
				"level", player.level,
				"progress", player.progress,
				"chips", player.chips,
				"diamonds", player.diamonds,
				"pic_version", player.picVersion,
				"update_version", player.updateVersion,
				"ads_status", player.adsOn ? "ON" : "OFF",
				"hourly_bonus_status", "ON",
				"hourly_bonus_next_global_time", player.hourlyBonusNextTime,
				"hourly_bonus_row_claims", player.hourlyBonusRowClaims,
				"daily_bonus_next_global_time", player.dailyBonusNextTime,
				"lucky_wheel_balance", player.luckyWheelBalance,
				"scratch_balance", player.scratchBalance,
				"scratch_max_win", ScratchRoutes.MAX_WIN,
				"lucky_wheel_max_win", LuckyWheelRoutes.MAX_WIN,
				"lucky_wheel_cost_for_spinning", LuckyWheelRoutes.COST_FOR_SPINNING,
				"show_popup", popup,
				"popup_text", player.popupText,
				"instant_offer_google", popup == PurchaseRoutes.OFFER_POPUP ? PurchaseRoutes.instantOffer(params) : null,
				"facebook_page_id", FACEBOOK_PAGE_ID,
				"leaderboardPoints", player.leaderboardPoints,
				"terms_url", url("terms"),
				"privacy_url", url("privacy"),
				"more_games_url", url("more_games"),
				"feedback_email", FEEDBACK_EMAIL,
				"reward_chips_operator_invite_friend", AccountRoutes.INVITATION_REWARD,
				"vip_level", 0,
				"gold_member", 0,
				"eligible_for_interstitial", player.adsOn ? 1 : 0,
				"cross_ads_enabled", player.adsOn ? 1 : 0,
				"menuOptionsResponse", menuOptions,
				"gameServersResponse", gameServers,
				"aspectRatios", ASPECT_RATIOS,
				"maxLines", MAX_LINES,
				"maxBetPerLine", MAX_BET_PER_LINE,
				"defaultLines", DEFAULT_LINES,
				"defaultBetPerLineIndex", DEFAULT_BET_PER_LINE_INDEX,
				"freeSpinConfigurationsResponse", new ArrayList<>(),
				"game_market_url", STORE_URL + params.get("game_package"),
				"seasonalResourcesResponse", seasonal.response(),
				"releasedAppsResponse", releasedApps,
				"invitationsAcceptedResponse", invitationsAccepted);
	}

	private static Map<String, Object> releasedApp(Object gameId, String gamePackage, Map<String, String> params) {
		return Json.object("released_game_id", gameId, "released_game_sub_id", params.get("game_sub_id"),
				"released_platform", params.get("platform"), "released_game_package", gamePackage, "url", STORE_URL + gamePackage,
				"daily_bonus_chips_to_install", DAILY_BONUS_CHIPS, "daily_bonus_diamonds_to_install", DAILY_BONUS_DIAMONDS);
	}

	/** The popup of this profile: the one the server holds for the player (shown once), else the daily bonus when due. */
	private static int popup(Player player) {
		if (player.dailyBonusNextTime == 0) {
			// The first daily bonus comes a day after the first profile.
			player.dailyBonusNextTime = System.currentTimeMillis() + DAY;
		}
		int popup = player.popup;
		player.popup = 0;
		return popup == 0 && System.currentTimeMillis() >= player.dailyBonusNextTime ? DAILY_BONUS_POPUP : popup;
	}
}

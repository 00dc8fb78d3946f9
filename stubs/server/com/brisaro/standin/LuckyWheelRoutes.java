package com.brisaro.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The platform's lucky_wheel/* routes: the wheel's sectors and its spins (LuckyWheelWinningPointsResponse, BulkLuckyWheelResultResponse). */
public class LuckyWheelRoutes {

	// Codes of LuckyWheelWinningPointsResponseCode and LuckyVerticalWheelSpinResponseCode
	static final int NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN = 203;

	// Types of LuckyWheelWinningPointResponseType
	static final int CHIPS = 1;
	static final int DIAMONDS = 2;
	static final int EMPTY = 4;

	/** The sectors in wheel order: id, type, amount. */
	static final long[][] POINTS = {
			{1, CHIPS, 1000}, {2, DIAMONDS, 5}, {3, CHIPS, 2500}, {4, EMPTY, 0},
			{5, CHIPS, 5000}, {6, DIAMONDS, 10}, {7, CHIPS, 10000}, {8, EMPTY, 0}};
	static final long MAX_WIN = 10000;
	/** Diamonds a spin costs once the free spins are used up. */
	static final long COST_FOR_SPINNING = 5;

	private final Players players;
	private final SecureRandom random = new SecureRandom();

	public LuckyWheelRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("lucky_wheel/winning_points", (args, params) -> winningPoints(params));
		server.on("lucky_wheel/spin", (args, params) -> spin(params));
	}

	private GameServer.Answer winningPoints(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			List<Object> points = new ArrayList<>();
			for (long[] point : POINTS) {
				points.add(point(point));
			}
			return Json.answer(Json.object("code", Json.SUCCESS, "luckyWheelWinningPointsResponse", points));
		});
	}

	/** Each spin uses a free spin, else charges its cost in diamonds, then lands on a random sector whose prize the player gets. */
	private GameServer.Answer spin(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			int spins = Json.missing(params, "spins") ? 1 : Integer.parseInt(params.get("spins"));
			long paidSpins = Math.max(0, spins - player.luckyWheelBalance);
			if (player.diamonds < paidSpins * COST_FOR_SPINNING) {
				return Json.code(NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN);
			}
			List<Object> results = new ArrayList<>();
			for (int i = 0; i < spins; i++) {
				long charged = 0;
				if (player.luckyWheelBalance > 0) {
					player.luckyWheelBalance--;
				} else {
					charged = COST_FOR_SPINNING;
					player.diamonds -= charged;
				}
				long[] point = POINTS[random.nextInt(POINTS.length)];
				if (point[1] == CHIPS) {
					player.chips += point[2];
				} else if (point[1] == DIAMONDS) {
					player.diamonds += point[2];
				}
				results.add(Json.object("code", Json.SUCCESS, "cost_for_spinning", COST_FOR_SPINNING,
						"has_free_spins", player.luckyWheelBalance, "total_won_amount", point[2], "charged_amount", charged,
						"luckyWheelWinningPointResponse", point(point)));
			}
			return Json.answer(Json.object("code", Json.SUCCESS, "luckyWheelResultsResponse", results));
		});
	}

	private static Map<String, Object> point(long[] point) {
		String description = point[1] == EMPTY ? "Sorry" : String.format("%,d %s", point[2], point[1] == CHIPS ? "chips" : "diamonds");
		return Json.object("id", point[0], "lucky_wheel_winning_point_type", point[1], "amount", point[2],
				"description", description, "accessory_id", 0);
	}
}

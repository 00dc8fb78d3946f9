package com.brisaro.standin;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** The platform's bonus/hourly_claim (HourlyBonusResponse) and bonus/daily_claim (GeneralResponse) routes. */
public class BonusRoutes {

	// Codes of HourlyBonusResponse.HourlyBonusResponseCode and GeneralResponse.GeneralResponseCode
	static final int NOT_ELIGIBLE_FOR_BONUS = 202;
	/** The general code for a claim that is not available (yet). */
	static final int NOT_AVAILABLE = 204;

	static final long HOUR = 60 * 60 * 1000L;
	static final long HOURLY_BONUS_CHIPS = 1000;
	/** Claims in a row before the mega bonus; the mega bonus is the next claim. */
	static final int ROW = 4;
	// Mega bonus types: chips, a scratch ticket, a lucky wheel spin
	static final int MEGA_CHIPS = 1;
	static final int MEGA_SCRATCH = 2;
	static final int MEGA_LUCKY_WHEEL = 3;
	static final long MEGA_BONUS_CHIPS = 10000;

	private final Players players;

	public BonusRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("bonus/hourly_claim", (args, params) -> hourlyClaim(params));
		server.on("bonus/daily_claim", (args, params) -> dailyClaim(params));
	}

	private GameServer.Answer hourlyClaim(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			long now = System.currentTimeMillis();
			if (now < player.hourlyBonusNextTime) {
				return Json.code(NOT_ELIGIBLE_FOR_BONUS);
			}
			int megaType = 0;
			long value = HOURLY_BONUS_CHIPS;
			if (player.hourlyBonusRowClaims >= ROW) {
				megaType = ThreadLocalRandom.current().nextInt(MEGA_CHIPS, MEGA_LUCKY_WHEEL + 1);
				player.hourlyBonusRowClaims = 0;
				if (megaType == MEGA_SCRATCH) {
					value = 1;
					player.scratchBalance++;
				} else if (megaType == MEGA_LUCKY_WHEEL) {
					value = 1;
					player.luckyWheelBalance++;
				} else {
					value = MEGA_BONUS_CHIPS;
					player.chips += value;
				}
			} else {
				player.hourlyBonusRowClaims++;
				player.chips += value;
			}
			player.hourlyBonusNextTime = now + HOUR;
			return Json.answer(Json.object("code", Json.SUCCESS, "hourly_mega_bonus_type", megaType,
					"hourly_bonus_next_global_time", player.hourlyBonusNextTime, "hourly_bonus_value", value,
					"hourly_bonus_row_claims", player.hourlyBonusRowClaims));
		});
	}

	/** Credits the daily bonus of each installed game of the platform that the app names. */
	private GameServer.Answer dailyClaim(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			long now = System.currentTimeMillis();
			if (now < player.dailyBonusNextTime) {
				return Json.code(NOT_AVAILABLE);
			}
			String installed = params.getOrDefault("installed_games", "");
			int games = installed.isEmpty() ? 0 : installed.split(",").length;
			player.chips += games * ProfileRoutes.DAILY_BONUS_CHIPS;
			player.diamonds += games * ProfileRoutes.DAILY_BONUS_DIAMONDS;
			player.dailyBonusNextTime = now + ProfileRoutes.DAY;
			return Json.code(Json.SUCCESS);
		});
	}
}

package com.brisaro.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game server's slots/PlaySlots (SpinResultResponse) and slots/EndSession routes. A spin stops
 * each reel of the theme at a random place of its strip, pays the played lines and the scatters from
 * the symbols' payouts, starts the bonus game on three bonus symbols, and keeps the player's chips,
 * level, progress and free spins.
 */
public class SpinRoutes {

	// Codes of SpinResultResponse.SpinResultResponseCode
	static final int INVALID_PARAMETERS = 3001;
	static final int NO_SUCH_THEME = 3004;
	static final int NOT_ENOUGH_COINS = 3005;

	/** The paylines: PATTERNS[line][reel] is the row (0 top to 2 bottom) the line crosses; a theme plays the first paylineCount of them on its reels. */
	static final int[][] PATTERNS = {
		{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
		{0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {1, 0, 1, 0, 1},
		{1, 2, 1, 2, 1}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2}, {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1},
		{0, 1, 1, 1, 0}, {2, 1, 1, 1, 2}, {0, 2, 0, 2, 0}, {2, 0, 2, 0, 2}, {0, 0, 2, 0, 0},
		{2, 2, 0, 2, 2}, {0, 2, 2, 2, 0}, {2, 0, 0, 0, 2}, {1, 0, 2, 0, 1}, {1, 2, 0, 2, 1}
	};

	static final int FREE_SPINS_ON_SCATTER = 5;
	/** Chips bet to fill the level bar once, times the level. */
	static final long CHIPS_PER_LEVEL = 1000;

	private final Players players;
	private final ThemeRoutes themes;
	/** The draw of the reel stops and bonus prizes; tests may seed it. */
	public static Random random = new SecureRandom();
	/** Free spins left per access code. */
	private final Map<String, Integer> freeSpins = new HashMap<>();

	public SpinRoutes(Players players, ThemeRoutes themes) {
		this.players = players;
		this.themes = themes;
	}

	public void register(GameServer server) {
		server.on("slots/PlaySlots", (args, params) -> spin(params));
		server.on("slots/EndSession", (args, params) -> Json.code(Json.SUCCESS));
	}

	private GameServer.Answer spin(Map<String, String> params) {
		if (Json.missing(params, "access_code", "theme_id", "coins", "lines")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			ThemeRoutes.Theme theme = ThemeRoutes.theme(Long.parseLong(params.get("theme_id")));
			if (theme == null || !themes.owns(player, theme)) {
				return Json.code(NO_SUCH_THEME);
			}
			long betPerLine = Long.parseLong(params.get("coins"));
			int lines = Integer.parseInt(params.get("lines"));
			int reels = theme.reelCount();
			if (lines < 1 || lines > Math.min(theme.paylineCount, ProfileRoutes.MAX_LINES[reels == 3 ? 0 : 1])
					|| Arrays.stream(ProfileRoutes.MAX_BET_PER_LINE).noneMatch(value -> value == betPerLine)) {
				return Json.code(INVALID_PARAMETERS);
			}
			boolean free = freeSpins.getOrDefault(player.accessCode, 0) > 0;
			long bet = free ? 0 : betPerLine * lines;
			if (player.chips < bet) {
				return Json.code(NOT_ENOUGH_COINS);
			}
			if (free) {
				freeSpins.merge(player.accessCode, -1, Integer::sum);
			}

			int[][] state = new int[reels][ThemeRoutes.ROW_COUNT];
			for (int reel = 0; reel < reels; reel++) {
				int stop = random.nextInt(ThemeRoutes.STRIP.length);
				for (int row = 0; row < ThemeRoutes.ROW_COUNT; row++) {
					state[reel][row] = ThemeRoutes.STRIP[(stop + 3 * reel + row) % ThemeRoutes.STRIP.length];
				}
			}

			List<Object> items = new ArrayList<>();
			long won = 0;
			for (int line = 0; line < lines; line++) {
				won += payLine(state, line, betPerLine, items);
			}
			won += payScattered(state, 1, betPerLine * lines, items);
			if (count(state, 1) >= 3) {
				freeSpins.merge(player.accessCode, FREE_SPINS_ON_SCATTER, Integer::sum);
			}
			long bonus = payScattered(state, 2, betPerLine * lines, items);
			List<Long> bonuses = new ArrayList<>();
			if (bonus > 0) {
				for (int i = 0; i < 4; i++) {
					bonuses.add(betPerLine * lines * (1 + random.nextInt(20)));
				}
			}

			long bonusCoins = 0;
			player.progress += bet / (float) (CHIPS_PER_LEVEL * player.level);
			while (player.progress >= 1) {
				player.progress = (player.progress - 1) * player.level / (player.level + 1);
				player.level++;
				bonusCoins += CHIPS_PER_LEVEL * player.level;
			}
			player.chips += won + bonus + bonusCoins - bet;

			return Json.answer(Json.object(
					"code", Json.SUCCESS,
					"slotState", Json.object("state", state),
					"result", Json.object("wonAmount", won, "winningSymbols", items, "bonus", bonus, "bonuses", bonuses),
					"level", player.level,
					"progress", player.progress,
					"bonusCoins", bonusCoins,
					"maxLines", ProfileRoutes.MAX_LINES,
					"maxBetPerLine", ProfileRoutes.MAX_BET_PER_LINE,
					"freeSpinsLeft", freeSpins.getOrDefault(player.accessCode, 0),
					"defaultLines", ProfileRoutes.DEFAULT_LINES,
					"defaultBetPerLineIndex", ProfileRoutes.DEFAULT_BET_PER_LINE_INDEX));
		});
	}

	/** The leftmost run of one symbol (wilds stand in for any normal one) on a payline, paid per line bet. */
	private static long payLine(int[][] state, int line, long betPerLine, List<Object> items) {
		int symbol = -1;
		int count = 0;
		for (int reel = 0; reel < state.length; reel++) {
			int here = state[reel][PATTERNS[line][reel]];
			String type = type(here);
			if (type.equals(ThemeRoutes.SCATTER) || type.equals(ThemeRoutes.BONUS)) {
				break;
			} else if (type.equals(ThemeRoutes.WILD) || here == symbol) {
				count++;
			} else if (symbol == -1) {
				symbol = here;
				count++;
			} else {
				break;
			}
		}
		if (symbol == -1) {
			symbol = 0;
		}
		Integer payout = payout(symbol, count);
		if (payout == null) {
			return 0;
		}
		int[] indexes = new int[state.length];
		for (int reel = 0; reel < state.length; reel++) {
			indexes[reel] = reel < count ? PATTERNS[line][reel] : -1;
		}
		items.add(Json.object("indexes", indexes, "scatter", false, "payline", line, "numberOfSymbolsOfEquivalentType", count, "symbol", symbol));
		return payout * betPerLine;
	}

	/** A symbol that pays wherever it shows (scatter, bonus), paid on the total bet. */
	private static long payScattered(int[][] state, int symbol, long totalBet, List<Object> items) {
		Integer payout = payout(symbol, count(state, symbol));
		if (payout == null) {
			return 0;
		}
		int[] indexes = new int[state.length];
		for (int reel = 0; reel < state.length; reel++) {
			indexes[reel] = -1;
			for (int row = 2; row >= 0; row--) {
				if (state[reel][row] == symbol) {
					indexes[reel] = row;
				}
			}
		}
		items.add(Json.object("indexes", indexes, "scatter", true, "payline", 0, "numberOfSymbolsOfEquivalentType", count(state, symbol), "symbol", symbol));
		return payout * totalBet;
	}

	/** The symbol's count on the three rows shown. */
	private static int count(int[][] state, int symbol) {
		int count = 0;
		for (int[] reel : state) {
			for (int row = 0; row < 3; row++) {
				if (reel[row] == symbol) {
					count++;
				}
			}
		}
		return count;
	}

	private static String type(int symbol) {
		return (String) ThemeRoutes.SYMBOLS[symbol][0];
	}

	private static Integer payout(int symbol, int count) {
		for (int[] payout : (int[][]) ThemeRoutes.SYMBOLS[symbol][2]) {
			if (payout[0] == count) {
				return payout[1];
			}
		}
		return null;
	}
}

package com.brisaro.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The platform's scratch/* routes: the player's scratch cards, a scratch and buying tickets (ScratchesResponse, GeneralResponse). */
public class ScratchRoutes {

	// Codes of ScratchesResponse.ScratchesResponseCode and GeneralResponse.GeneralResponseCode
	static final int NOT_ENOUGH_DIAMONDS = 203;
	static final int TICKET_NOT_AVAILABLE = 204;

	/** The amounts a card's areas show; a card wins when three areas show the same amount. */
	static final long[] PRIZES = {100, 250, 500, 1000, 2500, 5000, 10000};
	static final long MAX_WIN = 10000;
	/** One price point: tickets for diamonds. */
	static final long PRICE_POINT_ID = 1;
	static final long PRICE = 10;
	static final int TICKETS = 3;
	/** A card has 4 rows of 2 areas. */
	static final int AREAS = 8;

	private static class Card {
		long id, amountWon, amountAlmostWon;
		List<Long> amounts = new ArrayList<>();
	}

	private final Players players;
	private final SecureRandom random = new SecureRandom();
	/** Each player's cards not scratched yet, by player id. */
	private final Map<Long, List<Card>> cards = new HashMap<>();
	private long lastCardId;

	public ScratchRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("scratch/scratches", (args, params) -> scratches(params));
		server.on("scratch/purchase", (args, params) -> purchase(params));
		server.on("scratch/scratch", (args, params) -> scratch(params));
	}

	/** The player's cards, one for each ticket. */
	private GameServer.Answer scratches(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			List<Card> pending = cards(player);
			while (pending.size() < player.scratchBalance) {
				pending.add(newCard());
			}
			return answer(pending);
		});
	}

	/** Buys the price point's tickets with diamonds; answers the new cards. */
	private GameServer.Answer purchase(Map<String, String> params) {
		if (Json.missing(params, "access_code", "price_point_id") || Long.parseLong(params.get("price_point_id")) != PRICE_POINT_ID) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			if (player.diamonds < PRICE) {
				return Json.code(NOT_ENOUGH_DIAMONDS);
			}
			player.diamonds -= PRICE;
			List<Card> pending = cards(player);
			while (pending.size() < player.scratchBalance) {
				pending.add(newCard());
			}
			List<Card> bought = new ArrayList<>();
			for (int i = 0; i < TICKETS; i++) {
				bought.add(newCard());
			}
			pending.addAll(bought);
			player.scratchBalance += TICKETS;
			return answer(bought);
		});
	}

	/** Uses up the scratched card and adds what it won to the player's chips. */
	private GameServer.Answer scratch(Map<String, String> params) {
		if (Json.missing(params, "access_code", "scratch_id")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			long id = Long.parseLong(params.get("scratch_id"));
			for (Card card : cards(player)) {
				if (card.id == id) {
					cards(player).remove(card);
					player.scratchBalance--;
					player.chips += card.amountWon;
					return Json.code(Json.SUCCESS);
				}
			}
			return Json.code(TICKET_NOT_AVAILABLE);
		});
	}

	private List<Card> cards(Player player) {
		return cards.computeIfAbsent(player.id, id -> new ArrayList<>());
	}

	/** A new card: one in three wins (three areas of one amount); a losing card shows one amount twice, the almost won. */
	private Card newCard() {
		Card card = new Card();
		card.id = ++lastCardId;
		List<Long> others = new ArrayList<>();
		for (long prize : PRIZES) {
			others.add(prize);
		}
		long amount = others.remove(random.nextInt(others.size()));
		Collections.shuffle(others, random);
		boolean won = random.nextInt(3) == 0;
		int repeats = won ? 3 : 2;
		for (int i = 0; i < repeats; i++) {
			card.amounts.add(amount);
		}
		card.amounts.addAll(others.subList(0, AREAS - repeats));
		Collections.shuffle(card.amounts, random);
		card.amountWon = won ? amount : 0;
		card.amountAlmostWon = won ? 0 : amount;
		return card;
	}

	private GameServer.Answer answer(List<Card> list) {
		List<Object> scratches = new ArrayList<>();
		for (Card card : list) {
			List<Object> points = new ArrayList<>();
			for (long amount : card.amounts) {
				points.add(Json.object("amount", amount, "description", String.format("%,d", amount)));
			}
			scratches.add(Json.object("id", card.id, "amount_won", card.amountWon, "amount_almost_won", card.amountAlmostWon,
					"scratchWinningPointsResponse", points));
		}
		return Json.answer(Json.object("code", Json.SUCCESS,
				"scratchPricePointResponse", Json.object("id", PRICE_POINT_ID, "price", PRICE, "tickets", TICKETS),
				"scratchesResponse", scratches));
	}
}

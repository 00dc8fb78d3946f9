package com.brisaro.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The platform's Google checkout routes and the balance: the price points on sale
 * (GoogleCheckoutPricePointsResponse), the verification of a store purchase that credits the
 * player (GeneralGoogleCheckoutResponse), account/balance (UserBalanceResponse), the instant
 * offer of the profile, and the rewarded-video popups and their claim (PopupItemResponse).
 */
public class PurchaseRoutes {

	// Codes of GoogleCheckoutPricePointsResponseCode, GeneralGoogleCheckoutResponseCode and GeneralResponseCode
	static final int MAIN_API_CALL_OBJECT_IS_NOT_FOUND = 101;
	static final int PURCHASE_STATE_CHANGED_HAS_ALREADY_PROCESSED = 103;
	static final int NO_ITEMS = 404;

	/** The virtual_good_type parameter: 0 chips, 1 diamonds, 2 both. */
	static final int CHIPS = 0;
	static final int DIAMONDS = 1;
	static final int BOTH = 2;

	/** Popup.OFFER, the instant offer the profile carries in instant_offer_google. */
	static final int OFFER_POPUP = 25;
	/** How long an instant offer lasts, in milliseconds: half an hour, within the hour that the offer's countdown shows. */
	static final long OFFER_EXPIRES_IN = 1800000;
	/** The instant offer's old price, in USD, above its price. */
	private static final float OFFER_OLD_PRICE = 19.99f;
	/** How long a rewarded video stays on offer, in milliseconds: a day. */
	static final long VIDEO_REWARD_EXPIRES_IN = 86400000;

	/** The price points on sale: id, type (CHIPS or DIAMONDS), price in USD, amount. */
	private static final Object[][] PRICE_POINTS = {
			{1, "CHIPS", 1.99f, 20000L},
			{2, "CHIPS", 4.99f, 60000L},
			{3, "CHIPS", 9.99f, 150000L},
			{4, "DIAMONDS", 1.99f, 20L},
			{5, "DIAMONDS", 4.99f, 60L},
			{6, "DIAMONDS", 9.99f, 150L},
	};

	private final Players players;
	/** The store order ids already credited. */
	private final Set<String> processedOrders = new HashSet<>();

	public PurchaseRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("google_checkout/price_points_list", (args, params) -> pricePoints(params));
		server.on("google_checkout/purchase_state_changed", (args, params) -> purchaseStateChanged(params));
		server.on("account/balance", (args, params) -> balance(params));
		server.on("popup_items/rewards", (args, params) -> videoReward(args));
		server.on("popup_items/claim", (args, params) -> claimVideoReward(args));
	}

	/** The price points of the asked type; the store's product id is mixed_price_point_id. */
	private GameServer.Answer pricePoints(Map<String, String> params) {
		if (Json.missing(params, "access_code", "virtual_good_type")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			int type = Integer.parseInt(params.get("virtual_good_type"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object[] pricePoint : PRICE_POINTS) {
				if (type == BOTH || type == (pricePoint[1].equals("CHIPS") ? CHIPS : DIAMONDS)) {
					list.add(pricePoint(pricePoint, params));
				}
			}
			return Json.answer(Json.object("code", Json.SUCCESS, "googleCheckoutPricePointsResponse", list));
		});
	}

	/**
	 * A purchase the store reports: the developer payload is the player's general_uid and the
	 * product id a price point's mixed_price_point_id. A purchased order is credited once.
	 */
	private GameServer.Answer purchaseStateChanged(Map<String, String> params) {
		if (Json.missing(params, "purchaseState", "productId", "orderId", "developerPayload")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player player = players.byId(Long.parseLong(params.get("developerPayload")));
		if (player == null) {
			return Json.code(Json.AUTHENTICATION_FAILED);
		}
		Object[] pricePoint = null;
		for (Object[] candidate : PRICE_POINTS) {
			if (mixedPricePointId(candidate).equals(params.get("productId"))) {
				pricePoint = candidate;
			}
		}
		if (pricePoint == null || !params.get("purchaseState").equals("PURCHASED")) {
			return Json.code(MAIN_API_CALL_OBJECT_IS_NOT_FOUND);
		}
		synchronized (players) {
			if (!processedOrders.add(params.get("orderId"))) {
				return Json.code(PURCHASE_STATE_CHANGED_HAS_ALREADY_PROCESSED);
			}
			if (pricePoint[1].equals("CHIPS")) {
				player.chips += (Long) pricePoint[3];
			} else {
				player.diamonds += (Long) pricePoint[3];
			}
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "purchasedGoogleCheckoutPricePoint", pricePoint(pricePoint, params)));
	}

	/**
	 * The rewarded video on offer (args: game id, access code), PopupItemResponse's NO_ITEMS when none;
	 * its schedule id is the player's id.
	 */
	private GameServer.Answer videoReward(String[] args) {
		Player player = args.length == 2 ? players.byAccessCode(args[1]) : null;
		if (player == null || player.videoReward == 0) {
			return Json.code(NO_ITEMS);
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "expiresInMillis", VIDEO_REWARD_EXPIRES_IN, "pendingClaims", 0,
				"rewardAmount", player.videoReward, "scheduleId", player.id, "virtualGoodType", "DIAMONDS",
				"popupItemType", "CHIPS_DIAMONDS", "category", "LOW"));
	}

	/** Claims the rewarded video (args: game id, access code, schedule id), crediting its diamonds once. */
	private GameServer.Answer claimVideoReward(String[] args) {
		Player player = args.length == 3 ? players.byAccessCode(args[1]) : null;
		synchronized (players) {
			if (player == null || player.videoReward == 0 || player.id != Long.parseLong(args[2])) {
				return Json.code(NO_ITEMS);
			}
			long reward = player.videoReward;
			player.diamonds += reward;
			player.videoReward = 0;
			return Json.answer(Json.object("code", Json.SUCCESS, "rewardAmount", reward, "scheduleId", player.id,
					"virtualGoodType", "DIAMONDS", "popupItemType", "CHIPS_DIAMONDS", "category", "LOW"));
		}
	}

	private GameServer.Answer balance(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> Json.answer(Json.object("code", Json.SUCCESS,
				"chips", player.chips, "diamonds", player.diamonds, "feedfm_enabled", 0, "feedfm_privilege", 0)));
	}

	/** The instant offer: the dearest chips price point, below its old price, for half an hour. */
	static Map<String, Object> instantOffer(Map<String, String> params) {
		Map<String, Object> offer = pricePoint(PRICE_POINTS[2], params);
		offer.put("xprice", OFFER_OLD_PRICE);
		offer.put("expires_in", OFFER_EXPIRES_IN);
		return offer;
	}

	/** A price point as CheckoutPricePointResponse reads it. */
	private static Map<String, Object> pricePoint(Object[] pricePoint, Map<String, String> params) {
		return Json.object("id", pricePoint[0], "price_point_id", pricePoint[0],
				"game_id", params.getOrDefault("game_id", "0"), "game_sub_id", params.getOrDefault("game_sub_id", "0"),
				"virtual_good_type", pricePoint[1], "price", pricePoint[2], "value", pricePoint[3], "amount", pricePoint[3],
				"description", pricePoint[3] + " " + pricePoint[1].toString().toLowerCase(),
				"mixed_price_point_id", mixedPricePointId(pricePoint));
	}

	private static String mixedPricePointId(Object[] pricePoint) {
		return pricePoint[1].toString().toLowerCase() + "_" + pricePoint[3];
	}
}

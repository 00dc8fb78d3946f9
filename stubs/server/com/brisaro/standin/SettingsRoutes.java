package com.brisaro.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The settings screen's routes: the email subscription status (GeneralUserLightResponse under
 * general_user/{game}/access_code/{code}), account/setEmail and account/setUnsubscribeFromEmails,
 * android_c2dm/register_edit (GeneralResponse), bonus/redeem_promo_code (CouponRedemptionResponse),
 * coupon/claim (CouponResponse: an install referral's coupon) and the released games' icons
 * (general/game_icon/{game}/{sub}/{platform}/{size}, PNG).
 */
public class SettingsRoutes {

	// Codes of GeneralResponse.GeneralResponseCode and CouponRedemptionResponse.CouponRedemptionResponseCode
	static final int EMAIL_EXISTS = 104;
	static final int EMAIL_DOESNT_EXIST = 105;
	static final int INVALID_PROMO_CODE = 300;
	static final int EXPIRED_PROMO_CODE = 301;
	static final int USED_PROMO_CODE = 302;
	// Codes of CouponResponse.CouponResponseCode
	static final int COUPON_NOT_FOUND = 202;
	static final int COUPON_IS_ALREADY_USED = 203;

	/** A promo code of the platform, with what it gives and until when (ms since 1970; 0 = no end). */
	static class Coupon {
		final String code;
		final long chips;
		final long diamonds;
		final long expires;

		Coupon(String code, long chips, long diamonds, long expires) {
			this.code = code;
			this.chips = chips;
			this.diamonds = diamonds;
			this.expires = expires;
		}
	}

	static final List<Coupon> COUPONS = List.of(
			new Coupon("WELCOME", 500, 0, 0),
			new Coupon("SPARKLE", 1000, 5, 0),
			new Coupon("NEWYEAR2015", 2015, 0, 1420070400000L));

	private final Players players;
	/** Whether each device (udid) wants push messages; a device never edited gets none. */
	private final Map<String, Boolean> pushOfDevice = new HashMap<>();
	/** The promo codes each player (id) has redeemed. */
	private final Map<Long, Set<String>> couponsOfPlayer = new HashMap<>();

	public SettingsRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		// 3 is the slots game id (GameId.SLOTS)
		server.on("general_user/3/access_code", (args, params) -> subscriptionStatus(args));
		server.on("account/setEmail", (args, params) -> setEmail(params));
		server.on("account/setUnsubscribeFromEmails", (args, params) -> setUnsubscribe(params));
		server.on("android_c2dm/register_edit", (args, params) -> registerEdit(params));
		server.on("bonus/redeem_promo_code", (args, params) -> redeem(params, false));
		server.on("coupon/claim", (args, params) -> redeem(params, true));
		server.on("general/game_icon", (args, params) -> gameIcon(args));
	}

	private GameServer.Answer subscriptionStatus(String[] args) {
		Player player = args.length == 1 ? players.byAccessCode(args[0]) : null;
		if (player == null) {
			return Json.code(Json.GENERAL_USER_NOT_FOUND);
		}
		synchronized (players) {
			return Json.answer(Json.object("code", Json.SUCCESS, "id", player.id, "inapp_name", player.name,
					"user_type_int", player.userType, "email", player.email,
					"unsubscribe_from_emails", player.unsubscribeFromEmails ? 1 : 0,
					"pushNotificationStatus", pushOfDevice.getOrDefault(player.udid, false) ? "ON" : "OFF"));
		}
	}

	private GameServer.Answer setEmail(Map<String, String> params) {
		if (Json.missing(params, "access_code", "email")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		String email = params.get("email").trim();
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			Player owner = players.byEmail(email);
			if (owner != null && owner != player) {
				return Json.code(EMAIL_EXISTS);
			}
			player.email = email;
			player.unsubscribeFromEmails = false;
			return Json.code(Json.SUCCESS);
		});
	}

	/** status ON unsubscribes the player's address from the emails, OFF subscribes it again. */
	private GameServer.Answer setUnsubscribe(Map<String, String> params) {
		if (Json.missing(params, "access_code", "status")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			if (player.email == null) {
				return Json.code(EMAIL_DOESNT_EXIST);
			}
			player.unsubscribeFromEmails = params.get("status").equals("ON");
			return Json.code(Json.SUCCESS);
		});
	}

	private GameServer.Answer registerEdit(Map<String, String> params) {
		if (Json.missing(params, "udid", "register")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		synchronized (players) {
			pushOfDevice.put(params.get("udid"), params.get("register").equals("1"));
		}
		return Json.code(Json.SUCCESS);
	}

	/** A square PNG of the asked size, its colour from the game id. */
	private GameServer.Answer gameIcon(String[] args) {
		if (args.length != 4) {
			return null;
		}
		int size = Integer.parseInt(args[3]);
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor(Integer.parseInt(args[0]) / 10f, 0.7f, 0.9f));
		graphics.fillRect(0, 0, size, size);
		graphics.dispose();
		return new GameServer.Answer("image/png", ThemeRoutes.png(image));
	}

	/** Redeems a promo code (code), or claims one (coupon_code, CouponResponse), where no expiry is told apart. */
	private GameServer.Answer redeem(Map<String, String> params, boolean claim) {
		String name = claim ? "coupon_code" : "code";
		if (Json.missing(params, "access_code", name)) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			Coupon coupon = null;
			for (Coupon each : COUPONS) {
				if (each.code.equalsIgnoreCase(params.get(name).trim())) {
					coupon = each;
				}
			}
			if (coupon == null) {
				return Json.code(claim ? COUPON_NOT_FOUND : INVALID_PROMO_CODE);
			}
			if (coupon.expires != 0 && coupon.expires < System.currentTimeMillis()) {
				return Json.code(claim ? COUPON_NOT_FOUND : EXPIRED_PROMO_CODE);
			}
			if (!couponsOfPlayer.computeIfAbsent(player.id, id -> new HashSet<>()).add(coupon.code)) {
				return Json.code(claim ? COUPON_IS_ALREADY_USED : USED_PROMO_CODE);
			}
			player.chips += coupon.chips;
			player.diamonds += coupon.diamonds;
			return Json.answer(claim ? Json.object("code", Json.SUCCESS, "coupon_name", coupon.code, "chips", coupon.chips, "diamonds", coupon.diamonds)
					: Json.object("code", Json.SUCCESS, "wonChips", coupon.chips, "wonDiamonds", coupon.diamonds));
		});
	}
}

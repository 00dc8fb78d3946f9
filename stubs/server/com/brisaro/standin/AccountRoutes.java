/*
 * Serves the account routes from the shared in-memory Players store. Each handler answers
 * MISSING_FIELDS when a required parameter is absent. It then finds the player by device, user
 * name, email, Facebook id or Tango id, or creates one on a first guest, Facebook or Tango login
 * or a sign-up, and answers with the player's access code. Sign-up and the Facebook and Tango
 * logins look up and create while holding the Players lock; guest login does not.
 */
package com.brisaro.standin;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The platform's account/* routes: the start check and the logins (LoginResponse, SpyAccountsResponse). */
public class AccountRoutes {

	// Codes of LoginResponse.LoginResponseCode and GeneralResponse.GeneralResponseCode
	static final int WRONG_PASSWORD = 101;
	static final int WRONG_USERNAME = 102;
	static final int USERNAME_EXISTS = 103;
	static final int EMAIL_EXISTS = 104;
	static final int EMAIL_DOESNT_EXIST = 105;
	/** The chips a player earns when a Tango friend they invited joins the game. */
	static final int INVITATION_REWARD = 1000;

	private final Players players;
	/** The Facebook user id of each access token seen. */
	private final Map<String, String> facebookUserOfToken = new HashMap<>();

	public AccountRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("account/spy_accounts", (args, params) -> spyAccounts(params));
		server.on("account/guest_login", (args, params) -> guestLogin(params));
		server.on("account/abzorba_signup", (args, params) -> abzorbaSignup(params));
		server.on("account/abzorba_login", (args, params) -> abzorbaLogin(params));
		server.on("account/abzorba_recover_password", (args, params) -> abzorbaRecoverPassword(params));
		server.on("account/facebook_login", (args, params) -> facebookLogin(params));
		server.on("account/tango_login", (args, params) -> tangoLogin(params));
	}

	/** Which kinds of account were used on this device. */
	private GameServer.Answer spyAccounts(Map<String, String> params) {
		if (Json.missing(params, "udid")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		String udid = params.get("udid");
		int abzorba = players.byDevice(Player.ABZORBA, udid) != null ? 1 : 0;
		int facebook = players.byDevice(Player.FACEBOOK, udid) != null ? 1 : 0;
		int guest = players.byDevice(Player.GUEST, udid) != null ? 1 : 0;
		int tango = players.byDevice(Player.TANGO, udid) != null ? 1 : 0;
		int newUser = abzorba + facebook + guest + tango == 0 ? 1 : 0;
		return Json.answer(Json.object("code", Json.SUCCESS, "is_abzorba", abzorba, "is_facebook", facebook,
				"is_guest", guest, "is_papaya", 0, "is_tango", tango, "is_new_user", newUser));
	}

	private GameServer.Answer guestLogin(Map<String, String> params) {
		if (Json.missing(params, "udid")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player player = players.byDevice(Player.GUEST, params.get("udid"));
		if (player == null) {
			player = players.create(Player.GUEST, params.get("udid"), null);
			player.name = "Guest " + player.id;
		}
		return loggedIn(player);
	}

	private GameServer.Answer abzorbaSignup(Map<String, String> params) {
		if (Json.missing(params, "username", "password", "email")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		String userName = params.get("username").trim();
		String email = params.get("email").trim();
		synchronized (players) {
			if (players.byUserName(userName) != null) {
				return Json.code(USERNAME_EXISTS);
			}
			if (players.byEmail(email) != null) {
				return Json.code(EMAIL_EXISTS);
			}
			Player player = players.create(Player.ABZORBA, params.get("udid"), userName);
			player.userName = userName;
			player.email = email;
			player.password = params.get("password");
			return loggedIn(player);
		}
	}

	private GameServer.Answer abzorbaLogin(Map<String, String> params) {
		if (Json.missing(params, "username", "password")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player player = players.byUserName(params.get("username").trim());
		if (player == null) {
			return Json.code(WRONG_USERNAME);
		}
		if (!player.password.equals(params.get("password"))) {
			return Json.code(WRONG_PASSWORD);
		}
		player.udid = params.get("udid");
		return loggedIn(player);
	}

	private GameServer.Answer abzorbaRecoverPassword(Map<String, String> params) {
		if (Json.missing(params, "email")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.code(players.byEmail(params.get("email").trim()) != null ? Json.SUCCESS : EMAIL_DOESNT_EXIST);
	}

	/**
	 * The Facebook stand-in's tokens carry no user id; it signs in one local user per device, so a
	 * new token belongs to the Facebook user last signed in from the same device, or to a new one.
	 */
	private GameServer.Answer facebookLogin(Map<String, String> params) {
		if (Json.missing(params, "access_token")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		String token = params.get("access_token");
		String udid = params.get("udid");
		synchronized (players) {
			String facebookId = facebookUserOfToken.get(token);
			Player player = facebookId != null ? players.byFacebookId(facebookId) : players.byDevice(Player.FACEBOOK, udid);
			if (player == null) {
				player = players.create(Player.FACEBOOK, udid, null);
				player.facebookId = String.valueOf(player.id);
				player.name = "Facebook user " + player.id;
			}
			facebookUserOfToken.put(token, player.facebookId);
			player.udid = udid;
			return loggedIn(player);
		}
	}

	private GameServer.Answer tangoLogin(Map<String, String> params) {
		if (Json.missing(params, "access_token")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		String tangoId = params.get("access_token");
		synchronized (players) {
			Player player = players.byTangoId(tangoId);
			// Only a Tango id with no player yet counts as joining, so each inviter is rewarded at
			// most once per Tango id.
			boolean joins = player == null;
			if (joins) {
				player = players.create(Player.TANGO, params.get("udid"), null);
				player.tangoId = tangoId;
			}
			String name = (params.getOrDefault("first_name", "") + " " + params.getOrDefault("last_name", "")).trim();
			if (!name.isEmpty()) {
				player.name = name;
			} else if (player.name == null) {
				player.name = "Tango user " + player.id;
			}
			String picUrl = params.get("tango_pic_url");
			if (picUrl != null && !picUrl.equals(player.picUrl)) {
				player.picUrl = picUrl;
				player.picVersion++;
			}
			player.udid = params.get("udid");
			// A joining friend earns each player who invited them a reward, told of in their next profile.
			for (Player inviter : joins ? players.invitersOf(tangoId) : List.<Player>of()) {
				inviter.chips += INVITATION_REWARD;
				inviter.invitationsAccepted.add(Json.object("to_general_uid", player.id, "to_name", player.name, "date_reg", new Date(),
						"chips_amount_reward", INVITATION_REWARD));
			}
			return loggedIn(player);
		}
	}

	private static GameServer.Answer loggedIn(Player player) {
		return Json.answer(Json.object("code", Json.SUCCESS, "access_code", player.accessCode));
	}
}

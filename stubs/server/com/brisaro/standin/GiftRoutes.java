package com.brisaro.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The platform's social_gift/* routes: the gifts waiting for a player (SocialGiftsResponse), collecting them (and
 * sending one back), the Tango friends who play (TangoFriendsResponse) and sending them gifts; and tango/*, the
 * invitations sent to Tango friends (TangoInvitationsResponse).
 */
public class GiftRoutes {

	/** The chips of one social gift. */
	static final long GIFT_CHIPS = 500;

	private final Players players;
	private long lastGiftId;

	public GiftRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("social_gift/get", (args, params) -> withPlayer(params, player -> gifts(player)));
		server.on("social_gift/collect", (args, params) -> withPlayer(params, player -> collect(player, params, false)));
		server.on("social_gift/collect_and_send", (args, params) -> withPlayer(params, player -> collect(player, params, true)));
		server.on("social_gift/tango_friends", (args, params) -> withPlayer(params, player -> tangoFriends(params)));
		server.on("social_gift/send_tango", (args, params) -> withPlayer(params, player -> send(player, params.get("t_uids"), true)));
		server.on("social_gift/send_playable_friends", (args, params) -> withPlayer(params, player -> send(player, params.get("gids"), false)));
		server.on("tango/send_invitations", (args, params) -> withPlayer(params, player -> invite(player, params)));
		server.on("tango/invitations", (args, params) -> withPlayer(params, player -> invitations(player)));
	}

	private GameServer.Answer withPlayer(Map<String, String> params, Function<Player, GameServer.Answer> answer) {
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, answer);
	}

	private GameServer.Answer gifts(Player player) {
		List<Object> gifts = new ArrayList<>();
		for (Gift gift : player.gifts) {
			gifts.add(Json.object("id", gift.id, "from_general_uid", gift.from.id, "from_t_uid", gift.from.tangoId,
					"from_name", gift.from.name, "social_gift_value", gift.chips, "is_ready_to_collect", 1,
					"date_to_collect", gift.date));
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "socialGiftsResponse", gifts));
	}

	/** Adds the chips of the gifts with these ids; with sendBack, each giver gets a gift in return. */
	private GameServer.Answer collect(Player player, Map<String, String> params, boolean sendBack) {
		if (Json.missing(params, "ids")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		for (String id : params.get("ids").split(",")) {
			for (Gift gift : new ArrayList<>(player.gifts)) {
				if (String.valueOf(gift.id).equals(id.trim())) {
					player.gifts.remove(gift);
					player.chips += gift.chips;
					if (sendBack) {
						gift.from.gifts.add(new Gift(++lastGiftId, player, GIFT_CHIPS));
					}
				}
			}
		}
		return Json.code(Json.SUCCESS);
	}

	/** Those of the given Tango ids who play the game. */
	private GameServer.Answer tangoFriends(Map<String, String> params) {
		List<Object> friends = new ArrayList<>();
		if (!Json.missing(params, "t_uids")) {
			for (String tangoId : params.get("t_uids").split(",")) {
				if (players.byTangoId(tangoId.trim()) != null) {
					friends.add(Json.object("t_uid", tangoId.trim()));
				}
			}
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "tangoFriendsResponse", friends));
	}

	private GameServer.Answer invite(Player player, Map<String, String> params) {
		if (Json.missing(params, "tango_friends_list")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		for (String tangoId : params.get("tango_friends_list").split(",")) {
			player.tangoInvitations.put(tangoId.trim(), new Date());
		}
		return Json.code(Json.SUCCESS);
	}

	/** The invitations a player sent; status 1 once the friend plays. */
	private GameServer.Answer invitations(Player player) {
		List<Object> invitations = new ArrayList<>();
		for (Map.Entry<String, Date> invitation : player.tangoInvitations.entrySet()) {
			invitations.add(Json.object("to_tuid", invitation.getKey(), "status", players.byTangoId(invitation.getKey()) != null ? 1 : 0,
					"date_reg", invitation.getValue()));
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "tangoInvitationsResponse", invitations));
	}

	/** A gift to each player of these Tango ids (or player ids). */
	private GameServer.Answer send(Player player, String ids, boolean tango) {
		if (ids == null || ids.trim().isEmpty()) {
			return Json.code(Json.MISSING_FIELDS);
		}
		for (String id : ids.split(",")) {
			Player friend = tango ? players.byTangoId(id.trim()) : players.byId(Long.parseLong(id.trim()));
			if (friend != null) {
				friend.gifts.add(new Gift(++lastGiftId, player, GIFT_CHIPS));
			}
		}
		return Json.code(Json.SUCCESS);
	}
}

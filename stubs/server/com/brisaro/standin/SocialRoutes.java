/*
 * Serves the inbox, friendship, favourite, block, report, ranking and Facebook routes straight
 * from the in-memory Player objects held by Players, keeping nothing of its own beyond a message
 * id counter. Most routes go through withPlayer, which resolves the access code and answers the
 * authentication failure code when no player matches. A sent message is added to both players'
 * lists, so deleting it removes only the caller's copy. A pending friend request is held only in
 * the receiver's friendRequests, so the sent requests are found by scanning players by id from 1
 * up to the first missing id.
 */
package com.brisaro.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The platform's social routes: private messages (general/inbox, inbox_thread, send_message, delete_message,
 * delete_thread), friendships and favourites (general/add_friend ..., slots_ranking/friends, friend_requests,
 * favorites), account/facebook_upgrade and facebook/publish (stories, customizeAvatar and the event stories).
 * A thread's id is the other player's id.
 */
public class SocialRoutes {

	// Codes of the social responses (InboxResponse, PrivateMessageThreadResponse, RankingResponse, FriendshipStatusResponse)
	static final int NOT_FOUND = 101;
	static final int ACTION_IS_NOT_ALLOWED = 103;
	/** The game id of the app (Constants.GAME_ID, SLOTS). */
	static final int SLOTS_GAME_ID = 3;
	static final int FACEBOOK_UPGRADE_IS_ONLY_FOR_GUEST_AND_ABZORBA = 109;
	static final int FACEBOOK_UPGRADE_ACCESS_CODE_NOT_EXISTS = 110;
	/** The most friends a player may have. */
	static final int MAX_FRIENDS = 100;
	/** The stories (namespace:action) of the game's Facebook app that a player may publish (FacebookPublishStoriesResponse). */
	static final List<String> STORIES = List.of("sampleliveslots:customizeAvatar");

	private final Players players;
	private long lastMessageId;

	public SocialRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("general/inbox", (args, params) -> withPlayer(params, player -> inbox(player, params)));
		server.on("general/inbox_thread", (args, params) -> withPlayer(params, player -> thread(player, id(args), params)));
		server.on("general/send_message", (args, params) -> withPlayer(params, player -> sendMessage(player, id(args), params)));
		server.on("general/delete_message", (args, params) -> withPlayer(params, player -> deleteMessage(player, id(args))));
		server.on("general/delete_thread", (args, params) -> withPlayer(params, player -> deleteThread(player, id(args))));
		server.on("general/add_friend", (args, params) -> withPlayer(params, player -> addFriend(player, id(args))));
		server.on("general/remove_friend", (args, params) -> withPlayer(params, player -> removeFriend(player, id(args))));
		server.on("general/cancel_friend_request", (args, params) -> withPlayer(params, player -> removeFriend(player, id(args))));
		server.on("general/accept_friend_request", (args, params) -> withPlayer(params, player -> acceptFriend(player, id(args))));
		server.on("general/reject_friend_request", (args, params) -> withPlayer(params, player -> removeFriend(player, id(args))));
		server.on("general/add_favorite", (args, params) -> withPlayer(params, player -> favorite(player, id(args), true)));
		server.on("general/remove_favorite", (args, params) -> withPlayer(params, player -> favorite(player, id(args), false)));
		server.on("general_user_profile/general_user_profile_statistics", (args, params) -> withPlayer(params, player -> profile(player, id(args), params)));
		server.on("blockUser", (args, params) -> withPlayer(params, player -> mute(player, args, params)));
		server.on("report/user", (args, params) -> withPlayer(params, player -> report(params)));
		server.on("leaderboard/get", (args, params) -> withPlayer(params, player -> leaderboard(player, params)));
		server.on("slots_ranking/hall_of_fame", (args, params) -> withPlayer(params, player -> hallOfFame(player, params)));
		server.on("slots_ranking/friends", (args, params) -> withPlayer(params, player -> ranking(player, player.friends)));
		server.on("slots_ranking/favorites", (args, params) -> withPlayer(params, player -> ranking(player, player.favorites)));
		server.on("slots_ranking/friend_requests/in", (args, params) -> withPlayer(params, player -> ranking(player, player.friendRequests)));
		server.on("slots_ranking/friend_requests/out", (args, params) -> withPlayer(params, player -> ranking(player, requestsSentBy(player))));
		server.on("account/facebook_upgrade", (args, params) -> facebookUpgrade(params));
		server.on("facebook/publish/stories", (args, params) -> withPlayer(params, player -> Json.answer(Json.object("code", Json.SUCCESS, "stories", STORIES))));
		server.on("facebook/publish/customizeAvatar", (args, params) -> withPlayer(params, player -> publish(player, "customizeAvatar")));
		server.on("facebook/publish", (args, params) -> withPlayer(params,
				player -> publish(player, id(args) + " " + params.getOrDefault("level", params.get("theme_id")))));
	}

	/**
	 * Publishes a story on the player's wall: an EventId of PublishOnFacebookRequest with its level or
	 * theme id, or one of STORIES by its action.
	 */
	private GameServer.Answer publish(Player player, String story) {
		// Nothing is posted to Facebook here; the story is only appended to player.stories,
		// whereas a real publish sends it to Facebook for the player's token.
		player.stories.add(story);
		return Json.code(Json.SUCCESS);
	}

	/** A guest or own-account player becomes a Facebook player (LoginResponse codes). */
	private GameServer.Answer facebookUpgrade(Map<String, String> params) {
		if (Json.missing(params, "access_token")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player player = Json.missing(params, "access_code") ? null : players.byAccessCode(params.get("access_code"));
		if (player == null) {
			return Json.code(FACEBOOK_UPGRADE_ACCESS_CODE_NOT_EXISTS);
		}
		synchronized (players) {
			if (player.userType != Player.GUEST && player.userType != Player.ABZORBA) {
				return Json.code(FACEBOOK_UPGRADE_IS_ONLY_FOR_GUEST_AND_ABZORBA);
			}
			player.userType = Player.FACEBOOK;
			// The access_token is only checked for presence and is never sent to Facebook, and the
			// Facebook id is just the player's own id; a real upgrade gets the Facebook id for
			// that token from Facebook.
			player.facebookId = String.valueOf(player.id);
			return Json.answer(Json.object("code", Json.SUCCESS, "access_code", player.accessCode));
		}
	}

	private GameServer.Answer withPlayer(Map<String, String> params, Function<Player, GameServer.Answer> answer) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, answer);
	}

	private static long id(String[] args) {
		return args.length > 0 ? Long.parseLong(args[0]) : -1;
	}

	private static int number(Map<String, String> params, String name, int otherwise) {
		return Json.missing(params, name) ? otherwise : Integer.parseInt(params.get(name));
	}

	/** The threads of a player, the latest first, each with its last message. */
	private GameServer.Answer inbox(Player player, Map<String, String> params) {
		Map<Long, List<Message>> threads = new LinkedHashMap<>();
		for (int i = player.messages.size() - 1; i >= 0; i--) {
			Message message = player.messages.get(i);
			threads.computeIfAbsent(message.other(player.id), other -> new ArrayList<>()).add(message);
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<Long, List<Message>> thread : threads.entrySet()) {
			list.add(thread(player, players.byId(thread.getKey()), thread.getValue().subList(0, 1), thread.getValue()));
		}
		int offset = Math.min(number(params, "offset", 0), list.size());
		int limit = number(params, "limit", list.size());
		List<Object> page = new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
		return Json.answer(Json.object("code", Json.SUCCESS, "total_threads", list.size(), "privateMessageThreadsResponse", page));
	}

	/** The messages with one player, oldest first; reading them marks them read. */
	private GameServer.Answer thread(Player player, long otherId, Map<String, String> params) {
		Player other = players.byId(otherId);
		if (other == null) {
			return Json.code(NOT_FOUND);
		}
		List<Message> messages = messagesWith(player, otherId);
		int offset = Math.min(number(params, "offset", 0), messages.size());
		int limit = number(params, "limit", messages.size());
		// The offset counts back from the latest message.
		List<Message> page = new ArrayList<>(messages.subList(Math.max(0, messages.size() - offset - limit), messages.size() - offset));
		Map<String, Object> answer = thread(player, other, page, messages);
		for (Message message : page) {
			if (message.to == player.id) {
				message.read = true;
			}
		}
		return Json.answer(answer);
	}

	private GameServer.Answer sendMessage(Player player, long toId, Map<String, String> params) {
		Player to = players.byId(toId);
		if (to == null) {
			return Json.code(NOT_FOUND);
		}
		if (Json.missing(params, "message")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Message message = new Message(++lastMessageId, player.id, to.id, params.get("message"));
		player.messages.add(message);
		to.messages.add(message);
		List<Message> messages = messagesWith(player, to.id);
		return Json.answer(thread(player, to, messages, messages));
	}

	private GameServer.Answer deleteMessage(Player player, long messageId) {
		if (!player.messages.removeIf(message -> message.id == messageId)) {
			return Json.code(NOT_FOUND);
		}
		return Json.code(Json.SUCCESS);
	}

	private GameServer.Answer deleteThread(Player player, long otherId) {
		Player other = players.byId(otherId);
		if (other == null) {
			return Json.code(NOT_FOUND);
		}
		player.messages.removeIf(message -> message.other(player.id) == otherId);
		return Json.answer(thread(player, other, new ArrayList<>(), new ArrayList<>()));
	}

	/** Asks for friendship; a player who already asked this one becomes a friend at once. */
	private GameServer.Answer addFriend(Player player, long otherId) {
		Player other = players.byId(otherId);
		if (other == null || other == player) {
			return Json.code(NOT_FOUND);
		}
		if (player.friendRequests.contains(otherId)) {
			return acceptFriend(player, otherId);
		}
		if (!player.friends.contains(otherId) && !other.friendRequests.contains(player.id)) {
			if (player.friends.size() >= MAX_FRIENDS) {
				return friendship(FriendshipStatusOf.SENDER_TOO_MANY_FRIENDS);
			}
			other.friendRequests.add(player.id);
		}
		return friendship(status(player, other));
	}

	private GameServer.Answer acceptFriend(Player player, long otherId) {
		Player other = players.byId(otherId);
		if (other == null || !player.friendRequests.contains(otherId)) {
			return Json.code(NOT_FOUND);
		}
		if (player.friends.size() >= MAX_FRIENDS) {
			return friendship(FriendshipStatusOf.SENDER_TOO_MANY_FRIENDS);
		}
		if (other.friends.size() >= MAX_FRIENDS) {
			return friendship(FriendshipStatusOf.RECEIVER_TOO_MANY_FRIENDS);
		}
		player.friendRequests.remove(otherId);
		player.friends.add(otherId);
		other.friends.add(player.id);
		return friendship(status(player, other));
	}

	/** Ends a friendship, or drops a friend request either way. */
	private GameServer.Answer removeFriend(Player player, long otherId) {
		Player other = players.byId(otherId);
		if (other == null) {
			return Json.code(NOT_FOUND);
		}
		player.friends.remove(otherId);
		other.friends.remove(player.id);
		player.friendRequests.remove(otherId);
		other.friendRequests.remove(player.id);
		return friendship(status(player, other));
	}

	private GameServer.Answer favorite(Player player, long otherId, boolean add) {
		if (players.byId(otherId) == null) {
			return Json.code(NOT_FOUND);
		}
		player.favorites.remove(otherId);
		if (add) {
			player.favorites.add(otherId);
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "favorite_status", add ? "FAVORITE" : null));
	}

	/** Another player's profile with statistics, after the friendship or favourite action asked (1 add, 2 remove). */
	private GameServer.Answer profile(Player player, long otherId, Map<String, String> params) {
		Player other = players.byId(otherId);
		if (other == null) {
			return Json.code(NOT_FOUND);
		}
		int favoriteAction = number(params, "add_remove_favorite_action", 0);
		if (favoriteAction != 0) {
			favorite(player, otherId, favoriteAction == 1);
		}
		Map<String, Object> profile = profile(player, other);
		int friendAction = number(params, "add_remove_friend_action", 0);
		if (friendAction == 1 && player.friends.size() >= MAX_FRIENDS) {
			profile.put("friendship_status", FriendshipStatusOf.SENDER_TOO_MANY_FRIENDS);
		} else if (friendAction == 1 && other.friends.size() >= MAX_FRIENDS) {
			profile.put("friendship_status", FriendshipStatusOf.RECEIVER_TOO_MANY_FRIENDS);
		} else if (friendAction != 0) {
			if (friendAction == 1) {
				addFriend(player, otherId);
			} else {
				removeFriend(player, otherId);
			}
			profile = profile(player, other);
		}
		return Json.answer(profile);
	}

	/** blockUser/set or blockUser/unset, for the player to_guid. */
	private GameServer.Answer mute(Player player, String[] args, Map<String, String> params) {
		if (args.length == 0 || Json.missing(params, "to_guid")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		long otherId = Long.parseLong(params.get("to_guid"));
		if (players.byId(otherId) == null) {
			return Json.code(NOT_FOUND);
		}
		player.muted.remove(otherId);
		if (args[0].equals("set")) {
			player.muted.add(otherId);
		}
		return Json.code(Json.SUCCESS);
	}

	private GameServer.Answer report(Map<String, String> params) {
		if (Json.missing(params, "general_uid", "report")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player reported = players.byId(Long.parseLong(params.get("general_uid")));
		if (reported == null) {
			return Json.code(NOT_FOUND);
		}
		reported.reports.add(params.get("report"));
		return Json.code(Json.SUCCESS);
	}

	/** The week's leaderboard (weeksAgo 0) or the previous week's (1): the players with points, most first. */
	private GameServer.Answer leaderboard(Player player, Map<String, String> params) {
		boolean previous = number(params, "weeksAgo", 0) == 1;
		List<Player> ranked = new ArrayList<>();
		for (Player each : all()) {
			if ((previous ? each.previousWeekPoints : each.weekPoints) > 0) {
				ranked.add(each);
			}
		}
		ranked.sort((a, b) -> Long.compare(previous ? b.previousWeekPoints : b.weekPoints, previous ? a.previousWeekPoints : a.weekPoints));
		int offset = Math.min(number(params, "offset", 0), ranked.size());
		int limit = number(params, "limit", ranked.size());
		List<Object> entries = new ArrayList<>();
		for (int i = offset; i < Math.min(ranked.size(), offset + limit); i++) {
			entries.add(Json.object("rank", i + 1, "points", previous ? ranked.get(i).previousWeekPoints : ranked.get(i).weekPoints,
					"generalUserLightResponse", light(ranked.get(i))));
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "total", ranked.size(), "userRank", ranked.indexOf(player) + 1,
				"userPoints", previous ? player.previousWeekPoints : player.weekPoints, "entries", entries));
	}

	/** All players by chips, most first, in pages (index from 1) of batch players. */
	private GameServer.Answer hallOfFame(Player player, Map<String, String> params) {
		List<Player> ranked = all();
		ranked.sort((a, b) -> Long.compare(b.chips, a.chips));
		int batch = number(params, "batch", 50);
		int from = Math.min((number(params, "index", 1) - 1) * batch, ranked.size());
		List<Long> ids = new ArrayList<>();
		for (Player each : ranked.subList(from, Math.min(ranked.size(), from + batch))) {
			ids.add(each.id);
		}
		return ranking(player, ids);
	}

	private List<Player> all() {
		List<Player> all = new ArrayList<>();
		for (long id = 1; players.byId(id) != null; id++) {
			all.add(players.byId(id));
		}
		return all;
	}

	private GameServer.Answer ranking(Player player, List<Long> ids) {
		List<Object> profiles = new ArrayList<>();
		for (long id : ids) {
			profiles.add(profile(player, players.byId(id)));
		}
		return Json.answer(Json.object("code", Json.SUCCESS, "total_rankings", profiles.size(), "generalUserProfilesResponse", profiles));
	}

	private List<Long> requestsSentBy(Player player) {
		List<Long> ids = new ArrayList<>();
		for (Player each : all()) {
			if (each.friendRequests.contains(player.id)) {
				ids.add(each.id);
			}
		}
		return ids;
	}

	private static List<Message> messagesWith(Player player, long otherId) {
		List<Message> messages = new ArrayList<>();
		for (Message message : player.messages) {
			if (message.other(player.id) == otherId) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** A PrivateMessageThreadResponse with these messages. */
	private Map<String, Object> thread(Player player, Player other, List<Message> page, List<Message> all) {
		int unread = 0;
		for (Message message : all) {
			if (message.to == player.id && !message.read) {
				unread++;
			}
		}
		List<Object> messages = new ArrayList<>();
		for (Message message : page) {
			messages.add(Json.object("id", message.id, "from_general_uid", message.from, "to_general_uid", message.to,
					"message", message.text, "date_reg", message.date));
		}
		return Json.object("code", Json.SUCCESS, "thread_id", other.id, "total_private_messages", all.size(),
				"new_private_messages", unread, "friendship_status", status(player, other),
				"generalUserLightResponse", light(other), "privateMessagesResponse", messages);
	}

	/** A GeneralUserProfileResponse of another player, as this player sees them. */
	static Map<String, Object> profile(Player player, Player other) {
		return Json.object("code", Json.SUCCESS, "generalUserLightResponse", light(other),
				"friendship_status", status(player, other),
				"favorite_status", player.favorites.contains(other.id) ? "FAVORITE" : null,
				"blocked", player.muted.contains(other.id) ? 1 : 0,
				"statisticsResponse", Json.object("chips", other.chips, "level", other.level, "progress", other.progress));
	}

	static Map<String, Object> light(Player player) {
		return Json.object("id", player.id, "inapp_name", player.name, "user_type_int", player.userType,
				"games_released_flags", flags(true), "games_flags", flags(false));
	}

	/** One character a game id from 1: the released games (ProfileRoutes' released apps), or the ones a player has (this game). */
	static String flags(boolean released) {
		char[] flags = "0000000000".toCharArray();
		flags[SLOTS_GAME_ID - 1] = '1';
		for (Object[] game : ProfileRoutes.OTHER_GAMES) {
			if (released) {
				flags[(Integer) game[0] - 1] = '1';
			}
		}
		return new String(flags);
	}

	static String status(Player player, Player other) {
		if (player == other) {
			return FriendshipStatusOf.MYSELF;
		}
		if (player.friends.contains(other.id)) {
			return FriendshipStatusOf.FRIENDS;
		}
		if (player.friendRequests.contains(other.id) || other.friendRequests.contains(player.id)) {
			return FriendshipStatusOf.FRIEND_REQUEST_PEDDING;
		}
		return FriendshipStatusOf.NO_FRIENDS;
	}

	private static GameServer.Answer friendship(String status) {
		return Json.answer(Json.object("code", Json.SUCCESS, "friendship_status", status));
	}

	/** Names of the app's FriendshipStatus. */
	static class FriendshipStatusOf {
		static final String FRIENDS = "FRIENDS";
		static final String NO_FRIENDS = "NO_FRIENDS";
		static final String FRIEND_REQUEST_PEDDING = "FRIEND_REQUEST_PEDDING";
		static final String MYSELF = "MYSELF";
		static final String SENDER_TOO_MANY_FRIENDS = "SENDER_TOO_MANY_FRIENDS";
		static final String RECEIVER_TOO_MANY_FRIENDS = "RECEIVER_TOO_MANY_FRIENDS";
	}
}

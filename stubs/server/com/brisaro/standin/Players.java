package com.brisaro.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's players, in memory. */
public class Players {

	public static final long STARTING_CHIPS = 10000;
	public static final long STARTING_DIAMONDS = 10;

	private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final List<Player> players = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();

	/** A fresh player with a new URL-safe access code. */
	public synchronized Player create(int userType, String udid, String name) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
		}
		Player player = new Player(players.size() + 1, code.toString(), userType);
		player.udid = udid;
		player.name = name;
		player.chips = STARTING_CHIPS;
		player.diamonds = STARTING_DIAMONDS;
		players.add(player);
		return player;
	}

	/** The players who invited this Tango user. */
	public synchronized List<Player> invitersOf(String tangoId) {
		List<Player> inviters = new ArrayList<>();
		for (Player player : players) {
			if (player.tangoInvitations.containsKey(tangoId)) {
				inviters.add(player);
			}
		}
		return inviters;
	}

	public synchronized Player byAccessCode(String accessCode) {
		for (Player player : players) {
			if (player.accessCode.equals(accessCode)) {
				return player;
			}
		}
		return null;
	}

	public synchronized Player byId(long id) {
		for (Player player : players) {
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	public synchronized Player byUserName(String userName) {
		for (Player player : players) {
			if (player.userName != null && player.userName.equalsIgnoreCase(userName)) {
				return player;
			}
		}
		return null;
	}

	public synchronized Player byEmail(String email) {
		for (Player player : players) {
			if (player.email != null && player.email.equalsIgnoreCase(email)) {
				return player;
			}
		}
		return null;
	}

	public synchronized Player byFacebookId(String facebookId) {
		for (Player player : players) {
			if (facebookId.equals(player.facebookId)) {
				return player;
			}
		}
		return null;
	}

	public synchronized Player byTangoId(String tangoId) {
		for (Player player : players) {
			if (tangoId.equals(player.tangoId)) {
				return player;
			}
		}
		return null;
	}

	/** The player of this kind whose last login was from this device, or null. */
	public synchronized Player byDevice(int userType, String udid) {
		for (Player player : players) {
			if (player.userType == userType && udid != null && udid.equals(player.udid)) {
				return player;
			}
		}
		return null;
	}
}

package com.brisaro.standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** JSON answers built from plain maps; the keys are the field names of the app's response classes. */
public class Json {

	// Codes the app's response classes share (GeneralResponse.GeneralResponseCode and the others)
	static final int SUCCESS = 200;
	static final int MISSING_FIELDS = 201;
	static final int GENERAL_USER_NOT_FOUND = 101;
	static final int AUTHENTICATION_FAILED = 102;

	private static final Gson GSON = new Gson();

	/** An answer with only the code field. */
	public static GameServer.Answer code(int code) {
		return answer(object("code", code));
	}

	public static GameServer.Answer answer(Map<String, Object> fields) {
		return GameServer.Answer.json(GSON.toJson(fields));
	}

	/** A map of the given name, value pairs, in order. */
	public static Map<String, Object> object(Object... namesAndValues) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return fields;
	}

	/** True when a parameter is absent or blank. */
	public static boolean missing(Map<String, String> params, String... names) {
		for (String name : names) {
			String value = params.get(name);
			if (value == null || value.trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The answer for the player of the access_code parameter, made holding the players' lock; MISSING_FIELDS
	 * without an access code, unknownCode when no player has it.
	 */
	static GameServer.Answer withPlayer(Players players, Map<String, String> params, int unknownCode,
			Function<Player, GameServer.Answer> answer) {
		if (missing(params, "access_code")) {
			return code(MISSING_FIELDS);
		}
		Player player = players.byAccessCode(params.get("access_code"));
		if (player == null) {
			return code(unknownCode);
		}
		synchronized (players) {
			return answer.apply(player);
		}
	}
}

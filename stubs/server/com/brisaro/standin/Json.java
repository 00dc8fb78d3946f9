package com.brisaro.standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** JSON answers built from plain maps; the keys are the field names of the app's response classes. */
public class Json {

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
}

package com.brisaro.standin;

import java.util.HashMap;
import java.util.Map;

/** The platform's android_c2dm/register route: keeps the push registration id of each device. */
public class PushRoutes {

	/** The registration id of each device, by udid. */
	private final Map<String, String> registrations = new HashMap<>();

	public void register(GameServer server) {
		server.on("android_c2dm/register", (args, params) -> register(params));
	}

	public synchronized String registrationId(String udid) {
		return registrations.get(udid);
	}

	private GameServer.Answer register(Map<String, String> params) {
		if (Json.missing(params, "registration_id", "udid")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		synchronized (this) {
			registrations.put(params.get("udid"), params.get("registration_id"));
		}
		return Json.code(Json.SUCCESS);
	}
}

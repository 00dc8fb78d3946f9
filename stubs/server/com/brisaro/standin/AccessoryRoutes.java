/*
 * Serves the accessory shop routes: a fixed catalogue, each player's purchased and saved accessory
 * lists, a combined buy-and-save action, and generated placeholder pictures. register binds each
 * route name on the GameServer to a handler. The JSON handlers pass the request parameters and a
 * failure code to Json.withPlayer, which hands them a Player. They read or change that player's
 * diamonds, accessoriesPurchased, accessoriesSaved and picVersion. The picture handlers build SVG
 * text or single-colour PNGs whose colour comes from ids through colour(), and they answer null
 * when the path does not match.
 */
package com.brisaro.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's accessories/* routes (AccessoryTypesResponse, AccessoriesPurchasedResponse,
 * AccessoriesSavedResponse, buy and save) with the accessory pictures (SVG text) and the avatar
 * pictures (PNG) under accessories/avatar_set_preview and general_user/{id}/image|abzorba_personalized_avatar.
 */
public class AccessoryRoutes {

	// Codes of the accessory responses and of GeneralResponse.GeneralResponseCode
	static final int NOT_ENOUGH_DIAMONDS = 110;

	static final String MALE = "MALE";
	static final String FEMALE = "FEMALE";

	/** One accessory of the catalogue; the body ids are the ones the app picks per race. */
	static class Accessory {
		final long id;
		final long typeId;
		final String sex;
		final String name;
		final long price;
		final boolean isDefault;
		/**
		 * Ids of the sets this accessory belongs to, copied from the varargs; empty for
		 * accessories in no set.
		 */
		final List<Long> setIds = new ArrayList<>();

		Accessory(long id, long typeId, String sex, String name, long price, boolean isDefault, long... setIds) {
			this.id = id;
			this.typeId = typeId;
			this.sex = sex;
			this.name = name;
			this.price = price;
			this.isDefault = isDefault;
			for (long setId : setIds) {
				this.setIds.add(setId);
			}
		}
	}

	/**
	 * Type ids double as indexes into TYPE_NAMES, which is why slot 0 is empty. types() walks them
	 * from BODY to CLOTHES, so they must stay consecutive.
	 */
	static final long BODY = 1, HAIR = 2, HAT = 3, CLOTHES = 4;
	static final String[] TYPE_NAMES = {"", "Body", "Hair", "Hat", "Clothes"};
	/**
	 * Must match the two sets that list() sends and the set ids given in CATALOGUE.
	 */
	static final long GENTLEMAN_SET = 1, LADY_SET = 2;

	/**
	 * byId returns the first entry with a given id, so a duplicate id would never be found. Prices
	 * are in diamonds and are charged by buyAndSave.
	 */
	static final List<Accessory> CATALOGUE = List.of(
			new Accessory(1, BODY, MALE, "White", 0, true),
			new Accessory(45, BODY, MALE, "Black", 0, false),
			new Accessory(49, BODY, MALE, "Asian", 0, false),
			new Accessory(44, BODY, MALE, "Latin", 0, false),
			new Accessory(2, HAIR, MALE, "Short hair", 0, true),
			new Accessory(3, HAIR, MALE, "Long hair", 2, false),
			new Accessory(4, HAT, MALE, "Cap", 3, false, GENTLEMAN_SET),
			new Accessory(5, HAT, MALE, "Crown", 12, false),
			new Accessory(6, CLOTHES, MALE, "T-shirt", 0, true),
			new Accessory(7, CLOTHES, MALE, "Suit", 6, false, GENTLEMAN_SET),
			new Accessory(9, BODY, FEMALE, "White", 0, true),
			new Accessory(47, BODY, FEMALE, "Black", 0, false),
			new Accessory(48, BODY, FEMALE, "Asian", 0, false),
			new Accessory(46, BODY, FEMALE, "Latin", 0, false),
			new Accessory(10, HAIR, FEMALE, "Bob", 0, true),
			new Accessory(11, HAIR, FEMALE, "Braids", 2, false),
			new Accessory(12, HAT, FEMALE, "Beret", 3, false, LADY_SET),
			new Accessory(13, HAT, FEMALE, "Tiara", 12, false),
			new Accessory(14, CLOTHES, FEMALE, "Blouse", 0, true),
			new Accessory(15, CLOTHES, FEMALE, "Dress", 6, false, LADY_SET));

	/**
	 * Shared player registry; avatarImage locks on it while reading a player's saved avatar.
	 */
	private final Players players;

	public AccessoryRoutes(Players players) {
		this.players = players;
	}

	/**
	 * args holds the path segments after the route name, as the image handlers' paths show; only
	 * the image routes read it.
	 */
	public void register(GameServer server) {
		server.on("accessories/list", (args, params) -> list(params));
		server.on("accessories/list_purchased", (args, params) -> listPurchased(params));
		server.on("accessories/list_saved", (args, params) -> listSaved(params));
		server.on("accessories/buy_save", (args, params) -> buyAndSave(params));
		server.on("accessories/accessory_image", (args, params) -> accessoryImage(args));
		server.on("accessories/avatar_set_preview", (args, params) -> avatarSetPreview(args));
		server.on("general_user", (args, params) -> avatarImage(args));
	}

	private GameServer.Answer list(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			List<Object> sets = new ArrayList<>();
			sets.add(Json.object("id", GENTLEMAN_SET, "name", "Gentleman", "accessory_sex", MALE));
			sets.add(Json.object("id", LADY_SET, "name", "Lady", "accessory_sex", FEMALE));
			return Json.answer(Json.object("code", Json.SUCCESS, "maleAccessoryTypesResponse", types(MALE),
					"femaleAccessoryTypesResponse", types(FEMALE), "accessorySetsResponse", sets));
		});
	}

	/** The body comes first: the app looks for the race's body in the first type. */
	private static List<Object> types(String sex) {
		List<Object> types = new ArrayList<>();
		// Builds one type entry per id from BODY to CLOTHES, each listing the accessories of that
		// type and sex in catalogue order.
		for (long typeId = BODY; typeId <= CLOTHES; typeId++) {
			List<Object> accessories = new ArrayList<>();
			for (Accessory accessory : CATALOGUE) {
				if (accessory.typeId == typeId && accessory.sex.equals(sex)) {
					// z_order is the type id and version is always 1; is_default is sent as 1 or
					// 0.
					accessories.add(Json.object("id", accessory.id, "accessory_type_id", typeId, "name", accessory.name,
							"price", accessory.price, "z_order", (int) typeId, "version", 1,
							"is_default", accessory.isDefault ? 1 : 0, "accessory_set_ids", accessory.setIds,
							"accessory_sex", sex));
				}
			}
			// Only the body is non-removable, for both sexes; the exclusion lists are sent as
			// empty strings.
			int nonRemovable = typeId == BODY ? 1 : 0;
			types.add(Json.object("id", typeId, "name", TYPE_NAMES[(int) typeId],
					"exclude_male_accessory_type_ids", "", "exclude_female_accessory_type_ids", "",
					"non_removable_male", nonRemovable, "non_removable_female", nonRemovable,
					"accessoriesResponse", accessories));
		}
		return types;
	}

	private GameServer.Answer listPurchased(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			// Sends a copy of the purchased ids, taken at the time of the call.
			return Json.answer(Json.object("code", Json.SUCCESS, "accessoriesPurchasedResponse", new ArrayList<>(player.accessoriesPurchased)));
		});
	}

	/** The saved avatar's ids under its sex's list; neither list while nothing is saved. */
	private GameServer.Answer listSaved(Map<String, String> params) {
		return Json.withPlayer(players, params, Json.AUTHENTICATION_FAILED, player -> {
			Map<String, Object> answer = Json.object("code", Json.SUCCESS);
			if (player.accessoriesSaved != null) {
				// The sex comes from the first saved id alone. This works because buyAndSave only
				// stores a non-empty list, and only of catalogue ids.
				String sex = byId(player.accessoriesSaved.get(0)).sex;
				answer.put(sex.equals(MALE) ? "maleAccessoriesSavedResponse" : "femaleAccessoriesSavedResponse",
						new ArrayList<>(player.accessoriesSaved));
			}
			return Json.answer(answer);
		});
	}

	/**
	 * Buys the accessories of to_buy_ids that the player does not own yet, against the player's
	 * diamonds, then saves to_save_ids as the avatar; a priced accessory not owned can't be saved.
	 */
	private GameServer.Answer buyAndSave(Map<String, String> params) {
		// A failed player lookup here answers GENERAL_USER_NOT_FOUND, while the list routes answer
		// AUTHENTICATION_FAILED.
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			List<Accessory> toBuy = accessories(params.get("to_buy_ids"));
			List<Accessory> toSave = accessories(params.get("to_save_ids"));
			// Null means some id was not a number or not in the catalogue. A missing or blank list
			// is simply empty, so a request with neither list succeeds and changes nothing.
			if (toBuy == null || toSave == null) {
				return Json.code(Json.MISSING_FIELDS);
			}
			// Keying by id drops repeats and skips owned accessories. For example, if the player
			// owns 3, then to_buy_ids "3,4,4,7" gives {4, 7}, with a price of 3 + 6 = 9.
			Map<Long, Accessory> unowned = new LinkedHashMap<>();
			for (Accessory accessory : toBuy) {
				if (!player.accessoriesPurchased.contains(accessory.id)) {
					unowned.put(accessory.id, accessory);
				}
			}
			long price = 0;
			for (Accessory accessory : unowned.values()) {
				price += accessory.price;
			}
			// Every check runs before any change, so a refusal leaves the player untouched. With 8
			// diamonds, a price of 9 answers 110.
			if (price > player.diamonds) {
				return Json.code(NOT_ENOUGH_DIAMONDS);
			}
			// A free accessory can be saved without owning it. A priced one must already be owned
			// or be bought in this same request; otherwise the answer is also NOT_ENOUGH_DIAMONDS.
			for (Accessory accessory : toSave) {
				if (accessory.price > 0 && !unowned.containsKey(accessory.id) && !player.accessoriesPurchased.contains(accessory.id)) {
					return Json.code(NOT_ENOUGH_DIAMONDS);
				}
			}
			// Only reached when every check has passed.
			player.diamonds -= price;
			player.accessoriesPurchased.addAll(unowned.keySet());
			// An empty to_save_ids keeps the earlier avatar and its picVersion.
			if (!toSave.isEmpty()) {
				// A fresh list replaces the old one, so listSaved's lookup of the first id follows
				// the new avatar; repeated ids are kept.
				player.accessoriesSaved = new ArrayList<>();
				for (Accessory accessory : toSave) {
					player.accessoriesSaved.add(accessory.id);
				}
				player.picVersion++;
			}
			return Json.code(Json.SUCCESS);
		});
	}

	/** The accessories of a comma separated id list (none for an absent list), or null for an unknown id. */
	private static List<Accessory> accessories(String ids) {
		List<Accessory> accessories = new ArrayList<>();
		if (ids == null || ids.trim().isEmpty()) {
			return accessories;
		}
		// Each piece is trimmed. "1,,2" holds an empty piece, which fails to parse and gives null,
		// while a trailing comma in "1,2," is dropped by split.
		for (String id : ids.split(",")) {
			Accessory accessory;
			try {
				accessory = byId(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
			if (accessory == null) {
				return null;
			}
			accessories.add(accessory);
		}
		return accessories;
	}

	/**
	 * Linear search of CATALOGUE; null for an unknown id.
	 */
	private static Accessory byId(long id) {
		for (Accessory accessory : CATALOGUE) {
			if (accessory.id == id) {
				return accessory;
			}
		}
		return null;
	}

	/** accessory_image/{id}: a plain SVG shape in the accessory's colour, placed by its type on a 100×200 avatar. */
	private GameServer.Answer accessoryImage(String[] args) {
		// Only a single path segment is accepted; any other count answers null.
		Accessory accessory = args.length == 1 ? byId(Long.parseLong(args[0])) : null;
		if (accessory == null) {
			return null;
		}
		// Any type other than body, hair or hat gets the clothes rectangle.
		String shape;
		if (accessory.typeId == BODY) {
			shape = "<ellipse cx='50' cy='110' rx='40' ry='85'";
		} else if (accessory.typeId == HAIR) {
			shape = "<rect x='20' y='20' width='60' height='25'";
		} else if (accessory.typeId == HAT) {
			shape = "<rect x='15' y='5' width='70' height='20'";
		} else {
			shape = "<rect x='15' y='80' width='70' height='80'";
		}
		// %06x pads the colour to six hex digits, so 0x00ab12 becomes "#00ab12".
		String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='200' viewBox='0 0 100 200'>"
				+ shape + " fill='" + String.format("#%06x", colour(accessory.id)) + "'/></svg>";
		return new GameServer.Answer("image/svg+xml", svg.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** avatar_set_preview/{setId}/{race}/{size}/1: a plain PNG in the set's colour. */
	private GameServer.Answer avatarSetPreview(String[] args) {
		// Needs the set id and race; any further segments are ignored, and the picture is always
		// 120×200.
		if (args.length < 2) {
			return null;
		}
		// The seed mixes the set id with the race string: setId * 31 + race.hashCode().
		return png(120, 200, colour(Long.parseLong(args[0]) * 31 + args[1].hashCode()));
	}

	/**
	 * {userId}/image/{size} and {userId}/abzorba_personalized_avatar/{size}: a square PNG, grey
	 * until the player saves an avatar, then in a colour of the saved accessories.
	 */
	private GameServer.Answer avatarImage(String[] args) {
		// Exactly three segments are needed, and the middle one must name one of the two picture
		// kinds.
		if (args.length != 3 || !(args[1].equals("image") || args[1].equals("abzorba_personalized_avatar"))) {
			return null;
		}
		Player player;
		try {
			player = players.byId(Long.parseLong(args[0]));
		} catch (NumberFormatException e) {
			return null;
		}
		if (player == null) {
			return null;
		}
		// The size is raised to at least 1, because BufferedImage rejects zero or negative
		// dimensions.
		int size = Math.max(1, Integer.parseInt(args[2]));
		synchronized (players) {
			// A List hash depends on its ids and their order, so the same saved avatar always gets
			// the same colour.
			return png(size, size, player.accessoriesSaved == null ? 0x808080 : colour(player.accessoriesSaved.hashCode()));
		}
	}

	/**
	 * Multiplies the seed and keeps the low 24 bits as RGB. For example, seed 1 gives 0x9E3779B1 &
	 * 0xFFFFFF = 0x3779B1.
	 */
	private static int colour(long seed) {
		return (int) ((seed * 0x9E3779B1L) & 0xFFFFFF);
	}

	private static GameServer.Answer png(int width, int height, int rgb) {
		// An RGB image with no alpha, filled pixel by pixel and then encoded by ThemeRoutes.png.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// new Color(rgb).getRGB() adds an opaque alpha byte; every pixel gets the same
				// value.
				image.setRGB(x, y, new Color(rgb).getRGB());
			}
		}
		return new GameServer.Answer("image/png", ThemeRoutes.png(image));
	}
}

/*
 * Serves theme requests entirely from in-memory data: a fixed four-theme catalogue, one symbol
 * table and reel strip shared by every theme, and a map of bought themes per access code that buy
 * fills and that owns and list read under its lock. Theme images are single-colour PNGs drawn on
 * each request. The zip bundles a generated configuration with placeholder images of the same kind
 * and short silent sound files, so no real theme art or audio is ever served.
 */
package com.brisaro.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The platform's slots_themes/* routes: the theme lists (ThemesResponse), the theme images, the theme
 * zip (slot_configuration.xml, plain placeholder images and silent sounds) and buying a theme with diamonds; and the
 * game server's spin routes on these themes (SpinRoutes).
 */
public class ThemeRoutes {

	// Codes of ThemesResponse.ThemesResponseCode and GeneralResponse.GeneralResponseCode
	static final int NOT_ENOUGH_DIAMONDS = 110;

	// Ids of ThemeType
	static final int THREE_REEL = 1;
	static final int FIVE_REEL = 2;

	/** One theme of the catalogue. */
	static class Theme {
		final long id;
		final String name;
		final int availableOnLevel;
		final int type;
		/** The paylines the theme's configuration has: the first of SpinRoutes.PATTERNS. */
		final int paylineCount;
		final int price;
		final int version;
		final Color color;

		Theme(long id, String name, int availableOnLevel, int type, int paylineCount, int price, int version, Color color) {
			this.id = id;
			this.name = name;
			this.availableOnLevel = availableOnLevel;
			this.type = type;
			this.paylineCount = paylineCount;
			this.price = price;
			this.version = version;
			this.color = color;
		}

		int reelCount() {
			return type == THREE_REEL ? 3 : 5;
		}
	}

	static final Theme[] THEMES = {
		new Theme(1, "Classic", 1, THREE_REEL, 5, 0, 1, new Color(0x8B0000)),
		new Theme(2, "Fruits", 1, FIVE_REEL, 25, 0, 1, new Color(0x228B22)),
		new Theme(3, "Pharaoh", 2, FIVE_REEL, 20, 5, 1, new Color(0xDAA520)),
		new Theme(4, "Dragon", 10, FIVE_REEL, 25, 50, 1, new Color(0x4B0082))
	};

	// Symbol types of SymbolType
	static final String WILD = "WILD";
	static final String SCATTER = "SCATTER";
	static final String BONUS = "BONUS";
	static final String NORMAL = "NORMAL";

	/** The symbols of every theme, by id: type, name, the payouts (count of symbols, multiplier), then a special one's sound. */
	static final Object[][] SYMBOLS = {
		{WILD, "Wild", new int[][] {{3, 50}, {4, 200}, {5, 1000}}, "wild.mp3"},
		{SCATTER, "Scatter", new int[][] {{3, 5}, {4, 20}, {5, 100}}, "scatter.mp3"},
		{BONUS, "Bonus", new int[][] {{3, 10}, {4, 20}, {5, 50}}, "bonus.mp3"},
		{NORMAL, "Cherry", new int[][] {{2, 2}, {3, 5}, {4, 15}, {5, 50}}},
		{NORMAL, "Lemon", new int[][] {{3, 5}, {4, 15}, {5, 60}}},
		{NORMAL, "Orange", new int[][] {{3, 8}, {4, 20}, {5, 80}}},
		{NORMAL, "Plum", new int[][] {{3, 10}, {4, 25}, {5, 100}}},
		{NORMAL, "Bell", new int[][] {{3, 15}, {4, 40}, {5, 150}}},
		{NORMAL, "Bar", new int[][] {{3, 20}, {4, 60}, {5, 250}}},
		{NORMAL, "Seven", new int[][] {{3, 30}, {4, 100}, {5, 500}}}
	};

	/** The reel strip all reels are cut from; reel r starts 3 * r further on. */
	static final int[] STRIP = {3, 4, 5, 3, 6, 7, 3, 4, 8, 0, 9, 5, 3, 1, 4, 6, 2, 3, 5, 7};

	/** Rows per reel in a spin answer and strip length Reel draws from (slot_configuration.xml). */
	static final int ROW_COUNT = 10;

	private static final String[] IMAGES = {"foregroundGraphic", "symbolsImage", "linesButton", "linesButtonPressed",
		"linesButtonDisabled", "coinsButton", "coinsButtonPressed", "coinsButtonDisabled", "betMaxButton",
		"betMaxButtonPressed", "betMaxButtonDisabled", "spinButton", "spinButtonPressed", "spinButtonDisabled",
		"autoSpinButton", "autoSpinButtonPressed", "stopAutoSpinButton", "stopAutoSpinButtonPressed", "paytableButton",
		"paytableButtonPressed", "buyButton", "buyButtonPressed", "exitButton", "exitButtonPressed", "progressFilled",
		"soundEnabled", "soundEnabledPressed", "soundDisabled", "soundDisabledPressed", "linesBanner", "lineNumbers",
		"leverBackground", "lever", "levelUp", "newLines", "newMaxBet", "newThemeUnlocked", "coinAnimation",
		"paytableBackground", "paytablePreviousButton", "paytablePreviousButtonPressed", "paytableNextButton",
		"paytableNextButtonPressed", "paytableItemBackground", "paytableSpecialItemBackground", "paytableExitButton",
		"paytableExitButtonPressed"};

	/** The sounds the slot screen plays from the files entry (first, second and third extra file). */
	private static final String[] EXTRA_FILES = {"win.mp3", "spin.mp3", "background.mp3"};

	private static final String[] COLORS = {"balanceText", "levelText", "valueText", "winText", "paylineNumberText",
		"specialSymbolText", "normalSymbolText", "specialSymbolDescriptionText", "levelUpBonusCoinsText",
		"levelUpNewMaxBetText", "levelUpLevelText", "levelUpNewThemeText"};

	private final Players players;
	/** The themes each player bought, by access code. */
	private final Map<String, Set<Long>> purchases = new HashMap<>();

	public ThemeRoutes(Players players) {
		this.players = players;
	}

	public void register(GameServer server) {
		server.on("slots_themes/list", (args, params) -> list(args, params));
		server.on("slots_themes/theme_image", (args, params) -> image(args));
		server.on("slots_themes/theme_zip", (args, params) -> zip(args));
		server.on("slots_themes/buy", (args, params) -> buy(args, params));
		new SpinRoutes(players, this).register(server);
	}

	static Theme theme(long id) {
		for (Theme theme : THEMES) {
			if (theme.id == id) {
				return theme;
			}
		}
		return null;
	}

	boolean owns(Player player, Theme theme) {
		synchronized (purchases) {
			return player.level >= theme.availableOnLevel || purchases.getOrDefault(player.accessCode, new HashSet<>()).contains(theme.id);
		}
	}

	private GameServer.Answer list(String[] args, Map<String, String> params) {
		if (args.length < 1 || Json.missing(params, "access_code")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		return Json.withPlayer(players, params, Json.GENERAL_USER_NOT_FOUND, player -> {
			List<Object> themes = new ArrayList<>();
			for (Theme theme : THEMES) {
				if (String.valueOf(theme.type).equals(args[0])) {
					boolean purchased;
					synchronized (purchases) {
						purchased = purchases.getOrDefault(player.accessCode, new HashSet<>()).contains(theme.id);
					}
					themes.add(Json.object("id", theme.id, "name", theme.name, "available_on_level", theme.availableOnLevel,
							"theme_type", theme.type, "price", theme.price, "version_number", theme.version,
							"is_purchased", purchased ? 1 : 0));
				}
			}
			return Json.answer(Json.object("code", Json.SUCCESS, "themesResponse", themes));
		});
	}

	/** Three squares side by side, px wide each: normal, pressed (darker) and locked (grey). */
	private GameServer.Answer image(String[] args) {
		Theme theme = args.length < 2 ? null : theme(Long.parseLong(args[0]));
		if (theme == null) {
			return null;
		}
		int size = Integer.parseInt(args[1]);
		BufferedImage image = new BufferedImage(size * 3, size, BufferedImage.TYPE_INT_ARGB);
		fill(image, 0, size, theme.color);
		fill(image, size, size, theme.color.darker());
		fill(image, size * 2, size, Color.GRAY);
		return new GameServer.Answer("image/png", png(image));
	}

	private GameServer.Answer zip(String[] args) {
		Theme theme = args.length < 3 ? null : theme(Long.parseLong(args[0]));
		if (theme == null) {
			return null;
		}
		int height = Math.min(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		int width = Math.max(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("slot_configuration.xml"));
			zip.write(configuration(theme).getBytes(StandardCharsets.UTF_8));
			for (String name : IMAGES) {
				zip.putNextEntry(new ZipEntry(name + ".png"));
				zip.write(png(placeholder(name, width, height, theme.color)));
			}
			zip.putNextEntry(new ZipEntry("winAnimation.png"));
			zip.write(png(plain(size(height, 1.6f), size(height, 0.2f), Color.YELLOW)));
			for (Object[] symbol : SYMBOLS) {
				if (symbol.length > 3) {
					zip.putNextEntry(new ZipEntry((String) symbol[3]));
					zip.write(silence());
				}
			}
			for (String name : EXTRA_FILES) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(silence());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new GameServer.Answer("application/zip", bytes.toByteArray());
	}

	private GameServer.Answer buy(String[] args, Map<String, String> params) {
		if (args.length < 1 || Json.missing(params, "access_code")) {
			return Json.code(Json.MISSING_FIELDS);
		}
		Player player = players.byAccessCode(params.get("access_code"));
		Theme theme = theme(Long.parseLong(args[0]));
		if (player == null || theme == null) {
			return Json.code(Json.GENERAL_USER_NOT_FOUND);
		}
		synchronized (players) {
			if (player.diamonds < theme.price) {
				return Json.code(NOT_ENOUGH_DIAMONDS);
			}
			player.diamonds -= theme.price;
		}
		synchronized (purchases) {
			purchases.computeIfAbsent(player.accessCode, code -> new HashSet<>()).add(theme.id);
		}
		return Json.code(Json.SUCCESS);
	}

	/** slot_configuration.xml in the format read by the app's GraphicsConfigParser. */
	private static String configuration(Theme theme) {
		StringBuilder xml = new StringBuilder("<slotConfiguration>\n");
		xml.append("<config themeId=\"").append(theme.id).append("\" reelCount=\"").append(theme.reelCount())
				.append("\" rowCount=\"").append(ROW_COUNT).append("\" reelLength=\"").append(ROW_COUNT)
				.append("\" paylineCount=\"").append(theme.paylineCount).append("\">\n<files");
		for (String name : IMAGES) {
			xml.append(' ').append(name).append("=\"").append(name).append(".png\"");
		}
		xml.append(" firstExtraFile=\"").append(EXTRA_FILES[0]).append("\" secondExtraFile=\"").append(EXTRA_FILES[1])
				.append("\" thirdExtraFile=\"").append(EXTRA_FILES[2]).append("\"/>\n<colors");
		for (String name : COLORS) {
			xml.append(' ').append(name).append("=\"#FFFFFFFF\"");
		}
		xml.append("/>\n<winAnimation name=\"winAnimation.png\"><frame weight=\"0.5\"/><frame weight=\"0.5\"/></winAnimation>\n");
		for (Object[] symbol : SYMBOLS) {
			xml.append("<symbol type=\"").append(symbol[0]).append("\" name=\"").append(symbol[1]).append("\" label=\"")
					.append(symbol[1]).append(symbol.length > 3 ? "\" extraFile=\"" + symbol[3] : "").append("\">");
			for (int[] payout : (int[][]) symbol[2]) {
				xml.append("<payout count=\"").append(payout[0]).append("\" value=\"").append(payout[1]).append("\"/>");
			}
			xml.append("</symbol>\n");
		}
		return xml.append("</config>\n</slotConfiguration>\n").toString();
	}

	/** A plain image of the size the slot screen lays it out at (OptimizedAllPrecomputations, fractions of the height). */
	private static BufferedImage placeholder(String name, int width, int height, Color color) {
		int segment = size(height, 0.2f);
		if (name.equals("symbolsImage")) {
			// three columns (normal, moving, winning) of square cells, one row per symbol
			BufferedImage image = new BufferedImage(segment * 3, segment * SYMBOLS.length, BufferedImage.TYPE_INT_ARGB);
			for (int row = 0; row < SYMBOLS.length; row++) {
				Color symbolColor = Color.getHSBColor(row / (float) SYMBOLS.length, 0.8f, 0.9f);
				for (int column = 0; column < 3; column++) {
					for (int y = row * segment; y < (row + 1) * segment; y++) {
						for (int x = column * segment; x < (column + 1) * segment; x++) {
							image.setRGB(x, y, (column == 1 ? symbolColor.darker() : symbolColor).getRGB());
						}
					}
				}
			}
			return image;
		} else if (name.equals("foregroundGraphic")) {
			return plain(width, height, new Color(0, 0, 0, 0));
		} else if (name.equals("paytableBackground")) {
			return plain(width, height, color.darker());
		} else if (name.equals("lineNumbers")) {
			return plain(size(height, 0.05f), size(height, 0.04f) * 25, Color.WHITE);
		} else if (name.equals("coinAnimation")) {
			return plain(size(height, 0.08f) * 4, size(height, 0.08f), Color.YELLOW);
		} else if (name.equals("linesBanner")) {
			return plain(size(height, 0.6f), size(height, 0.12f), color);
		} else if (name.equals("progressFilled")) {
			return plain(size(height, 0.3f), size(height, 0.08f), Color.GREEN);
		} else if (name.equals("leverBackground")) {
			return plain(size(height, 0.1f), size(height, 0.6f), Color.DARK_GRAY);
		} else if (name.startsWith("lines") || name.startsWith("coins") || name.startsWith("betMax") || name.contains("pinButton")) {
			return plain(size(height, 0.26f), size(height, 0.13f), name.endsWith("Disabled") ? Color.GRAY : color.brighter());
		} else if (name.startsWith("level") || name.startsWith("new")) {
			return plain(size(height, 1f), size(height, 0.8f), color);
		} else if (name.startsWith("paytableItem")) {
			return plain(size(height, 0.3f), size(height, 0.32f), color);
		} else if (name.startsWith("paytableSpecial")) {
			return plain(size(height, 0.4f), size(height, 0.66f), color);
		} else if (name.startsWith("paytable") && !name.equals("paytableButton") && !name.equals("paytableButtonPressed")) {
			return plain(size(height, 0.14f), size(height, 0.14f), Color.LIGHT_GRAY);
		}
		return plain(size(height, 0.1f), size(height, 0.1f), Color.LIGHT_GRAY);
	}

	/** A short silent sound: eight MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono) of 104 bytes, with no sound data. */
	private static byte[] silence() {
		byte[] frames = new byte[8 * 104];
		for (int frame = 0; frame < frames.length; frame += 104) {
			frames[frame] = (byte) 0xFF;
			frames[frame + 1] = (byte) 0xFB;
			frames[frame + 2] = 0x10;
			frames[frame + 3] = (byte) 0xC0;
		}
		return frames;
	}

	private static int size(int height, float fraction) {
		return Math.max(1, Math.round(height * fraction));
	}

	static BufferedImage plain(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		fill(image, 0, width, color);
		return image;
	}

	private static void fill(BufferedImage image, int left, int width, Color color) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = left; x < left + width; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
	}

	static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}

package com.brisaro.standin;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The season the server has set (none until a test sets one), as the profile's seasonalResourcesResponse,
 * and the platform's resources/seasonal_* routes: plain placeholder images and a silent Ogg sound.
 */
public class SeasonalRoutes {

	/** A season: its id (the seasonal type of the app's factories) and which resources it has (1) or not (0). */
	public static class Season {
		public final int id;
		public int sound = 1;
		public int menuImage = 1;
		public int particlesImage = 1;
		public int purchasesImage = 1;
		public int specialMenuImage;

		public Season(int id) {
			this.id = id;
		}
	}

	/** Scale of each density bucket the image requests name. */
	private static final Map<String, Float> SCALES = Map.of("mdpi", 1f, "hdpi", 1.5f, "xhdpi", 2f, "xxhdpi", 3f);

	/** The current season; null when no season is on. */
	public volatile Season season;

	public void register(GameServer server) {
		server.on("resources/seasonal_menu_image", (args, params) -> image(args, 320, 480, new Color(0x0B3D91)));
		server.on("resources/seasonal_particles_image", (args, params) -> image(args, 16, 16, Color.WHITE));
		server.on("resources/seasonal_purchases_image", (args, params) -> image(args, 300, 100, new Color(0xB22222)));
		server.on("resources/seasonal_sound_ogg", (args, params) -> sound(args));
	}

	/** The profile's seasonalResourcesResponse: id 0 when no season is on. */
	Map<String, Object> response() {
		Season current = season;
		if (current == null) {
			return Json.object("seasonalResourcesId", 0);
		}
		return Json.object("seasonalResourcesId", current.id, "sound", current.sound, "menu_image", current.menuImage,
				"particles_image", current.particlesImage, "purchases_image", current.purchasesImage,
				"special_menu_image", current.specialMenuImage);
	}

	private boolean current(String[] args) {
		Season current = season;
		return current != null && args.length > 0 && args[0].equals(String.valueOf(current.id));
	}

	private GameServer.Answer image(String[] args, int width, int height, Color color) {
		if (!current(args) || args.length < 2 || !SCALES.containsKey(args[1])) {
			return null;
		}
		float scale = SCALES.get(args[1]);
		return new GameServer.Answer("image/png",
				ThemeRoutes.png(ThemeRoutes.plain(Math.round(width * scale), Math.round(height * scale), color)));
	}

	/** An Ogg Opus stream with its two header pages and no audio: a silent sound of no length. */
	private GameServer.Answer sound(String[] args) {
		if (!current(args)) {
			return null;
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		head.writeBytes("OpusHead".getBytes(StandardCharsets.US_ASCII));
		head.writeBytes(new byte[] {1, 1, (byte) 0x38, 1, (byte) 0x80, (byte) 0xBB, 0, 0, 0, 0, 0});
		ByteArrayOutputStream tags = new ByteArrayOutputStream();
		byte[] vendor = "standin".getBytes(StandardCharsets.US_ASCII);
		tags.writeBytes("OpusTags".getBytes(StandardCharsets.US_ASCII));
		tags.writeBytes(new byte[] {(byte) vendor.length, 0, 0, 0});
		tags.writeBytes(vendor);
		tags.writeBytes(new byte[] {0, 0, 0, 0});
		ByteArrayOutputStream ogg = new ByteArrayOutputStream();
		ogg.writeBytes(oggPage(0x02, 0, head.toByteArray()));
		ogg.writeBytes(oggPage(0x04, 1, tags.toByteArray()));
		return new GameServer.Answer("audio/ogg", ogg.toByteArray());
	}

	/** One Ogg page (of one packet under 255 bytes) with its CRC. */
	private static byte[] oggPage(int headerType, int sequence, byte[] packet) {
		byte[] page = new byte[27 + 1 + packet.length];
		System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, page, 0, 4);
		page[5] = (byte) headerType;
		page[14] = 1;
		page[18] = (byte) sequence;
		page[26] = 1;
		page[27] = (byte) packet.length;
		System.arraycopy(packet, 0, page, 28, packet.length);
		int crc = 0;
		for (byte b : page) {
			crc ^= (b & 0xFF) << 24;
			for (int bit = 0; bit < 8; bit++) {
				crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
			}
		}
		for (int i = 0; i < 4; i++) {
			page[22 + i] = (byte) (crc >>> (8 * i));
		}
		return page;
	}
}

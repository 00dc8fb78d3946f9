package com.brisaro.slots.graphics;

import android.graphics.Path;
import android.graphics.RectF;

import unnamed.Paylines;

/**
 * Layout of the slot screen, the paytable and the new-theme dialog for one screen size. Like
 * AllPrecomputations, every length is a fraction of HEIGHT, the shorter side; x positions are
 * taken from the left edge, the right edge or the centre of WIDTH. Bitmaps are drawn at their own
 * size at these positions, so a theme's art is made for the same fractions. The paytable shows 3
 * special and 7 normal symbols.
 */
public class OptimizedAllPrecomputations {

	/**
	 * Payline colours, indexed by payline; scatter wins use the first one.
	 */
	public static final int[] COLORS_30 = {
		0xFFFF0000, 0xFF00C000, 0xFF0060FF, 0xFFFFD700, 0xFFFF00FF,
		0xFF00E5FF, 0xFFFF8000, 0xFF8000FF, 0xFF80FF00, 0xFFFF0080,
		0xFF00FF80, 0xFF0080FF, 0xFFC08040, 0xFFFF8080, 0xFF80FF80,
		0xFF8080FF, 0xFFFFFF80, 0xFFFF80FF, 0xFF80FFFF, 0xFFC00000,
		0xFF008000, 0xFF0000C0, 0xFFC0C000, 0xFFC000C0, 0xFF00C0C0,
		0xFFFFFFFF, 0xFFFFC080, 0xFF80C0FF, 0xFFC0FF80, 0xFFFF4040
	};

	public int WIDTH;
	public int HEIGHT;

	public float LINE_WIDTH;
	public float REEL_SEGMENT_SIZE;
	public RectF[] REEL_RECT_3;
	public RectF[] REEL_RECT_5;
	public RectF[][] REEL_SEGMENT_RECT_3;
	public RectF[][] REEL_SEGMENT_RECT_5;
	public Path[] PATHS_3;
	public Path[] PATHS_5;

	public RectF BALANCE_CHIP_RECT;
	public RectF BALANCE_TEXT_RECT;
	public RectF BALANCE_BUY_RECT;
	public RectF LEVEL_PANEL_RECT;
	public RectF PAYTABLE_PANEL_RECT;
	public RectF SOUND_BUTTON_RECT;
	public RectF EXIT_BUTTON_RECT;

	public RectF[] BOTTOM_PANEL_UP_RECT;
	public RectF[] BOTTOM_PANEL_DOWN_RECT;

	public RectF LINES_PANEL_FINAL_POSITION_RECT;
	public float LINES_PANEL_HEIGHT;
	public RectF FREE_SPINS_PANEL_TEXT_RECT;
	public RectF WIN_SPRITE_PANEL_FINAL_POSITION_RECT;
	public float WIN_SPRITE_PANEL_HEIGHT;

	public RectF SLIDER_RECT;
	public RectF SLIDER_ACTIVE_AREA_RECT;
	public float SLIDER_HANDLE_SIZE;
	public float SLIDER_ACTIVE_AREA_HEIGHT;

	public RectF PAYTABLE_BACKGROUND_RECT;
	public RectF PAYTABLE_EXIT_RECT;
	public RectF PAYTABLE_BACK_RECT;
	public RectF PAYTABLE_FRONT_RECT;
	public RectF[] PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT;
	public RectF[] PAYTABLE_NORMAL_ITEM_SYMBOL_RECT;
	public RectF[][] PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT;
	public float PAYTABLE_NORMAL_TEXT_SIZE;
	public RectF[] PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT;
	public RectF[] PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT;
	public RectF[][] PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT;
	public RectF[] PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT;
	public float PAYTABLE_SPECIAL_TEXT_SIZE;
	public float PAYTABLE_SPECIAL_DESCRIPTION_TEXT_SIZE;
	public RectF[] PAYTABLE_PAYLINE_IMAGE_RECT;
	public RectF[] PAYTABLE_PAYLINE_LOCK_RECT;
	public RectF[] PAYTABLE_PAYLINE_TEXTVIEW_RECT;
	public float PAYTABLE_PAYLINE_NUMBER_TEXT_SIZE;

	public RectF NEW_THEME_UNLOCKED_RECT;
	public RectF NEW_THEME_UNLOCKED_THEME_RECT;
	public RectF NEW_THEME_UNLOCKED_TWITTER_RECT;
	public RectF NEW_THEME_UNLOCKED_FACEBOOK_RECT;
	public RectF NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT;
	public RectF NEW_THEME_UNLOCKED_CHANGE_THEME_RECT;
	public float LEVEL_UP_NEW_THEME_TEXT_SIZE;

	private final Path levelClipPath = new Path();

	/**
	 * As in AllPrecomputations, WIDTH is the longer of the two sides.
	 */
	public OptimizedAllPrecomputations(int width, int height) {
		if (width > height) {
			WIDTH = width;
			HEIGHT = height;
		} else {
			HEIGHT = width;
			WIDTH = height;
		}
		float centerX = WIDTH / 2f;

		// reels: three rows of square segments from 0.15 to 0.75, 0.015 apart, centred
		REEL_SEGMENT_SIZE = get(0.2f);
		LINE_WIDTH = get(0.008f);
		REEL_RECT_3 = reelRects(3);
		REEL_RECT_5 = reelRects(5);
		REEL_SEGMENT_RECT_3 = segmentRects(REEL_RECT_3);
		REEL_SEGMENT_RECT_5 = segmentRects(REEL_RECT_5);
		PATHS_3 = paths(REEL_RECT_3, 5);
		PATHS_5 = paths(REEL_RECT_5, Paylines.PATTERNS.length);

		// top bar: balance on the left, level in the middle, buttons on the right. The chip rect
		// is the 0.1875 coin less the balance text height, which BalancePanel draws around it.
		BALANCE_TEXT_RECT = new RectF(get(0.2f), get(0.06375f), get(0.39f), get(0.12625f));
		BALANCE_CHIP_RECT = new RectF(get(0.04f), get(0.0325f), get(0.165f), get(0.1575f));
		BALANCE_BUY_RECT = new RectF(get(0.4f), get(0.045f), get(0.5f), get(0.145f));
		LEVEL_PANEL_RECT = new RectF(centerX - get(0.15f), get(0.055f), centerX + get(0.15f), get(0.135f));
		PAYTABLE_PANEL_RECT = new RectF(WIDTH - get(0.34f), get(0.045f), WIDTH - get(0.24f), get(0.145f));
		SOUND_BUTTON_RECT = new RectF(WIDTH - get(0.23f), get(0.045f), WIDTH - get(0.13f), get(0.145f));
		EXIT_BUTTON_RECT = new RectF(WIDTH - get(0.12f), get(0.045f), WIDTH - get(0.02f), get(0.145f));

		// bottom: lines, chips, bet max and spin buttons, each under its text (the last is the win)
		BOTTOM_PANEL_UP_RECT = new RectF[4];
		BOTTOM_PANEL_DOWN_RECT = new RectF[4];
		for (int i = 0; i < 4; i++) {
			float left = centerX - get(0.58f) + i * get(0.3f);
			BOTTOM_PANEL_UP_RECT[i] = new RectF(left, get(0.77f), left + get(0.26f), get(0.835f));
			BOTTOM_PANEL_DOWN_RECT[i] = new RectF(left, get(0.845f), left + get(0.26f), get(0.975f));
		}

		// banners sliding over the reels
		LINES_PANEL_HEIGHT = get(0.12f);
		LINES_PANEL_FINAL_POSITION_RECT = new RectF(centerX - get(0.3f), get(0.15f), centerX + get(0.3f), get(0.15f) + LINES_PANEL_HEIGHT);
		FREE_SPINS_PANEL_TEXT_RECT = new RectF(centerX - get(0.3f), get(0.23f), centerX + get(0.3f), get(0.3f));
		WIN_SPRITE_PANEL_HEIGHT = get(0.2f);
		WIN_SPRITE_PANEL_FINAL_POSITION_RECT = new RectF(centerX - get(0.4f), get(0.55f), centerX + get(0.4f), get(0.55f) + WIN_SPRITE_PANEL_HEIGHT);

		// lever right of the five-reel area; the handle's middle travels over the active area
		SLIDER_HANDLE_SIZE = get(0.1f);
		SLIDER_RECT = new RectF(centerX + get(0.56f), get(0.15f), centerX + get(0.66f), get(0.75f));
		SLIDER_ACTIVE_AREA_RECT = new RectF(SLIDER_RECT.left, SLIDER_RECT.top + SLIDER_HANDLE_SIZE / 2, SLIDER_RECT.right, SLIDER_RECT.bottom - SLIDER_HANDLE_SIZE / 2);
		SLIDER_ACTIVE_AREA_HEIGHT = SLIDER_ACTIVE_AREA_RECT.height();

		// paytable: the whole area, exit top right, previous and next at the bottom corners
		PAYTABLE_BACKGROUND_RECT = new RectF(0, 0, WIDTH, HEIGHT);
		PAYTABLE_EXIT_RECT = new RectF(WIDTH - get(0.14f), get(0.02f), WIDTH - get(0.02f), get(0.14f));
		PAYTABLE_BACK_RECT = new RectF(get(0.02f), get(0.84f), get(0.16f), get(0.98f));
		PAYTABLE_FRONT_RECT = new RectF(WIDTH - get(0.16f), get(0.84f), WIDTH - get(0.02f), get(0.98f));

		// normal symbols: 4 then 3 items, symbol on top of the four payout rows
		PAYTABLE_NORMAL_TEXT_SIZE = get(0.032f);
		PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT = new RectF[7];
		PAYTABLE_NORMAL_ITEM_SYMBOL_RECT = new RectF[7];
		PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT = new RectF[7][4];
		for (int i = 0; i < 7; i++) {
			int inRow = i < 4 ? 4 : 3;
			float left = centerX - (inRow * get(0.3f) + (inRow - 1) * get(0.03f)) / 2 + (i % 4) * get(0.33f);
			float top = get(i < 4 ? 0.16f : 0.51f);
			PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT[i] = new RectF(left, top, left + get(0.3f), top + get(0.32f));
			PAYTABLE_NORMAL_ITEM_SYMBOL_RECT[i] = new RectF(left + get(0.08f), top + get(0.01f), left + get(0.22f), top + get(0.15f));
			for (int j = 0; j < 4; j++) {
				PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT[i][j] = new RectF(left + get(0.01f), top + get(0.16f + j * 0.04f), left + get(0.29f), top + get(0.2f + j * 0.04f));
			}
		}

		// special symbols: 3 items, symbol, four payout rows and the description
		PAYTABLE_SPECIAL_TEXT_SIZE = get(0.04f);
		PAYTABLE_SPECIAL_DESCRIPTION_TEXT_SIZE = get(0.03f);
		PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT = new RectF[3];
		PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT = new RectF[3];
		PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT = new RectF[3][4];
		PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT = new RectF[3];
		for (int i = 0; i < 3; i++) {
			float left = centerX - get(0.63f) + i * get(0.43f);
			float top = get(0.16f);
			PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT[i] = new RectF(left, top, left + get(0.4f), top + get(0.66f));
			PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT[i] = new RectF(left + get(0.11f), top + get(0.01f), left + get(0.29f), top + get(0.19f));
			for (int j = 0; j < 4; j++) {
				PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT[i][j] = new RectF(left + get(0.01f), top + get(0.2f + j * 0.05f), left + get(0.39f), top + get(0.25f + j * 0.05f));
			}
			PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT[i] = new RectF(left + get(0.02f), top + get(0.41f), left + get(0.38f), top + get(0.65f));
		}

		// paylines: 5 x 5, number then picture; the three-reel lines use the middle row (10 to 14)
		PAYTABLE_PAYLINE_NUMBER_TEXT_SIZE = get(0.04f);
		PAYTABLE_PAYLINE_IMAGE_RECT = new RectF[25];
		PAYTABLE_PAYLINE_LOCK_RECT = new RectF[25];
		PAYTABLE_PAYLINE_TEXTVIEW_RECT = new RectF[25];
		for (int i = 0; i < 25; i++) {
			float left = centerX - get(0.615f) + (i % 5) * get(0.25f);
			float top = get(0.16f) + (i / 5) * get(0.135f);
			PAYTABLE_PAYLINE_TEXTVIEW_RECT[i] = new RectF(left, top, left + get(0.05f), top + get(0.11f));
			PAYTABLE_PAYLINE_IMAGE_RECT[i] = new RectF(left + get(0.05f), top, left + get(0.23f), top + get(0.11f));
			PAYTABLE_PAYLINE_LOCK_RECT[i] = new RectF(PAYTABLE_PAYLINE_IMAGE_RECT[i]);
		}

		// new theme: the picture in the middle, the name over it, share and choice buttons below
		LEVEL_UP_NEW_THEME_TEXT_SIZE = get(0.06f);
		NEW_THEME_UNLOCKED_RECT = new RectF(centerX - get(0.5f), get(0.1f), centerX + get(0.5f), get(0.9f));
		NEW_THEME_UNLOCKED_THEME_RECT = new RectF(centerX - get(0.4f), get(0.42f), centerX + get(0.4f), get(0.52f));
		NEW_THEME_UNLOCKED_TWITTER_RECT = new RectF(centerX - get(0.17f), get(0.58f), centerX - get(0.02f), get(0.68f));
		NEW_THEME_UNLOCKED_FACEBOOK_RECT = new RectF(centerX + get(0.02f), get(0.58f), centerX + get(0.17f), get(0.68f));
		NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT = new RectF(centerX - get(0.42f), get(0.74f), centerX - get(0.02f), get(0.84f));
		NEW_THEME_UNLOCKED_CHANGE_THEME_RECT = new RectF(centerX + get(0.02f), get(0.74f), centerX + get(0.42f), get(0.84f));
	}

	public float get(float a) {
		return HEIGHT * a;
	}

	/**
	 * The filled part of the level bar, from its left edge to progress (0 to 1) of its width. The
	 * same Path is returned each time.
	 */
	public Path getLevelClipPath(float progress) {
		levelClipPath.reset();
		levelClipPath.addRect(LEVEL_PANEL_RECT.left, LEVEL_PANEL_RECT.top, LEVEL_PANEL_RECT.left + LEVEL_PANEL_RECT.width() * progress, LEVEL_PANEL_RECT.bottom, Path.Direction.CW);
		return levelClipPath;
	}

	private RectF[] reelRects(int reelCount) {
		float reelsWidth = reelCount * REEL_SEGMENT_SIZE + (reelCount - 1) * get(0.015f);
		float left = WIDTH / 2f - reelsWidth / 2;
		RectF[] rects = new RectF[reelCount];
		for (int i = 0; i < reelCount; i++) {
			float reelLeft = left + i * (REEL_SEGMENT_SIZE + get(0.015f));
			rects[i] = new RectF(reelLeft, get(0.15f), reelLeft + REEL_SEGMENT_SIZE, get(0.15f) + 3 * REEL_SEGMENT_SIZE);
		}
		return rects;
	}

	/**
	 * Indexed [row][reel].
	 */
	private RectF[][] segmentRects(RectF[] reels) {
		RectF[][] rects = new RectF[3][reels.length];
		for (int row = 0; row < 3; row++) {
			for (int reel = 0; reel < reels.length; reel++) {
				rects[row][reel] = new RectF(reels[reel].left, reels[reel].top + row * REEL_SEGMENT_SIZE, reels[reel].right, reels[reel].top + (row + 1) * REEL_SEGMENT_SIZE);
			}
		}
		return rects;
	}

	/**
	 * One path per payline of Paylines.PATTERNS, through the middle of the segment it crosses on
	 * each reel, from the left edge of the first reel to the right edge of the last.
	 */
	private Path[] paths(RectF[] reels, int lineCount) {
		Path[] paths = new Path[lineCount];
		for (int line = 0; line < lineCount; line++) {
			int[] rows = Paylines.PATTERNS[line];
			paths[line] = new Path();
			paths[line].moveTo(reels[0].left, rowCenter(reels[0], rows[0]));
			for (int reel = 0; reel < reels.length; reel++) {
				paths[line].lineTo(reels[reel].centerX(), rowCenter(reels[reel], rows[reel]));
			}
			paths[line].lineTo(reels[reels.length - 1].right, rowCenter(reels[reels.length - 1], rows[reels.length - 1]));
		}
		return paths;
	}

	private float rowCenter(RectF reel, int row) {
		return reel.top + (row + 0.5f) * REEL_SEGMENT_SIZE;
	}
}

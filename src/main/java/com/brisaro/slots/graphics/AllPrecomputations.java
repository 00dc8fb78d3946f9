/*
 * Converts layout sizes given as fractions of screen height into pixels and keeps the results in
 * static fields that any caller can read. precompute must run first: it fixes WIDTH and HEIGHT,
 * then derives the bonus-game sizes and the five treasure and text rectangles plus a centred
 * return button. Every get overload only multiplies by HEIGHT, so before precompute runs HEIGHT is
 * still the int default 0 and every result is 0. Running precompute again replaces all fields and
 * arrays with new objects.
 */
package com.brisaro.slots.graphics;

import android.graphics.PointF;
import android.graphics.RectF;

public class AllPrecomputations {

	public final static float HEIGHT_DIMENSION = 64;
	public static float WIDTH_DIMENSION;

	public static int WIDTH;
	public static int HEIGHT;
	public static float RATIO;

	public static float BONUS_GAME_TREASURE_SIZE_REL = 0.2375f;
	public static float BONUS_GAME_TREASURE_SIZE;
	public static float BONUS_GAME_RETURN_TO_GAME_SIZE_REL = 0.2875f;
	public static float BONUS_GAME_RETURN_TO_GAME_SIZE;
	public static float BONUS_GAME_TEXT_X_REL = 0.078125f;
	public static float BONUS_GAME_TEXT_X;
	public static float BONUS_GAME_TEXT_Y_REL = 0.04375f;
	public static float BONUS_GAME_TEXT_Y;
	public static float BONUS_GAME_TEXT_WIDTH_REL = 0.078125f;
	public static float BONUS_GAME_TEXT_WIDTH;
	public static float BONUS_GAME_TEXT_HEIGHT_REL = 0.053125f;
	public static float BONUS_GAME_TEXT_HEIGHT;
	public static float BONUS_GAME_TEXT_SIZE;

	public static RectF[] BONUS_GAME_TREASURE_RECT;
	public static RectF[] BONUS_GAME_TEXT_RECT;
	public static RectF BONUS_GAME_RETURN_TO_GAME_RECT;

	public static void precompute(int width, int height) {
		// The larger side always becomes WIDTH, so a portrait call with 720 by 1280 gives WIDTH
		// 1280 and HEIGHT 720. Equal sides take the else branch and give the same values either
		// way.
		if (width > height) {
			WIDTH = width;
			HEIGHT = height;
		} else {
			HEIGHT = width;
			WIDTH = height;
		}

		// With WIDTH 1280 and HEIGHT 720, RATIO is about 1.778 and WIDTH_DIMENSION is about 113.8
		// units against the fixed 64 for height.
		RATIO = WIDTH / (float) HEIGHT;
		WIDTH_DIMENSION = HEIGHT_DIMENSION * RATIO;

		BONUS_GAME_TREASURE_SIZE = get(BONUS_GAME_TREASURE_SIZE_REL);
		BONUS_GAME_RETURN_TO_GAME_SIZE = get(BONUS_GAME_RETURN_TO_GAME_SIZE_REL);
		BONUS_GAME_TEXT_X = get(BONUS_GAME_TEXT_X_REL);
		BONUS_GAME_TEXT_Y = get(BONUS_GAME_TEXT_Y_REL);
		BONUS_GAME_TEXT_WIDTH = get(BONUS_GAME_TEXT_WIDTH_REL);
		BONUS_GAME_TEXT_HEIGHT = get(BONUS_GAME_TEXT_HEIGHT_REL);
		// Text size grows with height: 10 at HEIGHT 320, 22.5 at HEIGHT 720.
		BONUS_GAME_TEXT_SIZE = 10 * HEIGHT / 320f;

		int treasureCount = 5;

		BONUS_GAME_TREASURE_RECT = new RectF[treasureCount];
		BONUS_GAME_TEXT_RECT = new RectF[treasureCount];

		// The layout is symmetric: cases 0 and 4 mirror each other about the vertical centre line,
		// and so do cases 1 and 3, using the same insets measured from opposite edges.
		for (int i = 0; i < treasureCount; i++) {
			switch (i) {
			case 0:
				// top right
				BONUS_GAME_TREASURE_RECT[i] = new RectF(WIDTH - get(0.0375f) - BONUS_GAME_TREASURE_SIZE, HEIGHT - get(0.4875f) - BONUS_GAME_TREASURE_SIZE, WIDTH - get(0.0375f), HEIGHT - get(0.4875f));
				break;
			case 1:
				// middle right
				BONUS_GAME_TREASURE_RECT[i] = new RectF(WIDTH - get(0.1625f) - BONUS_GAME_TREASURE_SIZE, HEIGHT - get(0.1625f) - BONUS_GAME_TREASURE_SIZE, WIDTH - get(0.1625f), HEIGHT - get(0.1625f));
				break;
			case 2:
				// bottom middle
				BONUS_GAME_TREASURE_RECT[i] = new RectF((WIDTH - BONUS_GAME_TREASURE_SIZE) / 2, HEIGHT - get(0.0375f) - BONUS_GAME_TREASURE_SIZE, (WIDTH - BONUS_GAME_TREASURE_SIZE) / 2 + BONUS_GAME_TREASURE_SIZE, HEIGHT - get(0.0375f));
				break;
			case 3:
				// middle left
				BONUS_GAME_TREASURE_RECT[i] = new RectF(get(0.1625f), HEIGHT - get(0.1625f) - BONUS_GAME_TREASURE_SIZE, get(0.1625f) + BONUS_GAME_TREASURE_SIZE, HEIGHT - get(0.1625f));
				break;
			case 4:
				// top left
				BONUS_GAME_TREASURE_RECT[i] = new RectF(get(0.0375f), HEIGHT - get(0.4875f) - BONUS_GAME_TREASURE_SIZE, get(0.0375f) + BONUS_GAME_TREASURE_SIZE, HEIGHT - get(0.4875f));
				break;
			}

			// Each text box sits on its treasure but reaches one treasure size further out on each
			// side. At HEIGHT 320, SIZE is 76, TEXT_X and TEXT_WIDTH are 25, TEXT_Y is 14 and
			// TEXT_HEIGHT is 17, so the box is 177 wide and 17 tall, starting 14 below the
			// treasure top.
			BONUS_GAME_TEXT_RECT[i] = new RectF(BONUS_GAME_TREASURE_RECT[i].left + BONUS_GAME_TEXT_X - BONUS_GAME_TREASURE_SIZE, BONUS_GAME_TREASURE_RECT[i].top + BONUS_GAME_TEXT_Y, BONUS_GAME_TREASURE_RECT[i].left + BONUS_GAME_TEXT_X + BONUS_GAME_TEXT_WIDTH + BONUS_GAME_TREASURE_SIZE, BONUS_GAME_TREASURE_RECT[i].top + BONUS_GAME_TEXT_Y + BONUS_GAME_TEXT_HEIGHT);
		}

		// The result is a square of side RETURN_TO_GAME_SIZE centred on the screen. At 1280 by 720
		// the side is 207, so the left edge is at 536.5.
		BONUS_GAME_RETURN_TO_GAME_RECT = new RectF((WIDTH - BONUS_GAME_RETURN_TO_GAME_SIZE) / 2, (HEIGHT - BONUS_GAME_RETURN_TO_GAME_SIZE) / 2, BONUS_GAME_RETURN_TO_GAME_SIZE + (WIDTH - BONUS_GAME_RETURN_TO_GAME_SIZE) / 2, BONUS_GAME_RETURN_TO_GAME_SIZE + (HEIGHT - BONUS_GAME_RETURN_TO_GAME_SIZE) / 2);
	}

	public static float get(float a) {
		return HEIGHT * a;
	}

	public static PointF get(PointF a) {
		return new PointF(HEIGHT * a.x, HEIGHT * a.y);
	}

	public static RectF get(RectF rect) {
		return new RectF(HEIGHT * rect.left, HEIGHT * rect.top, HEIGHT * rect.right, HEIGHT * rect.bottom);
	}

	/**
	 * Each cell is overwritten with its value times HEIGHT. Rows may differ in length, and an
	 * empty array is left unchanged.
	 */
	public static void inplaceConversionFromRelativeToAbsolute(float[][] relative) {
		for (int i = 0; i < relative.length; i++) {
			for (int j = 0; j < relative[i].length; j++) {
				relative[i][j] = AllPrecomputations.get(relative[i][j]);
			}
		}
	}

}

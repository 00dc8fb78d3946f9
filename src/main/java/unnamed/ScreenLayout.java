/*
 * Computes layout values from the screen size once and keeps them in static fields that drawing
 * code reads. setScreenSize orders the two dimensions into a short side and a long side, derives
 * the aspect ratio and cell size, and then calls computeLayout, which fills in the rectangles,
 * sizes and the arrow path. Most lengths are fractions of the short side turned into pixels by
 * scaleToScreen. The computed fields hold zero or null until setScreenSize has run, and they have
 * to be recomputed whenever the screen size changes.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Layout metrics derived from the screen size; the longer side is treated as
 * the width.
 */
public class ScreenLayout {

	/**
	 * Smaller of the two dimensions given to setScreenSize. Every scaleToScreen result is a
	 * multiple of it.
	 */
	public static int screenShortSide;
	public static int screenLongSide;
	/**
	 * Long side divided by short side, so at least 1. For example, 1920 by 1080 gives about 1.778.
	 */
	public static float aspectRatio;
	/**
	 * aspectRatio times 64. With an aspect ratio of 1.778 this is about 113.78.
	 */
	public static float cellSize;
	public static float barHeight;
	public static float gapPixels;
	public static float bottomBarHeight;
	public static float textPaddingTop;
	public static float textPaddingLeft;
	public static float buttonWidthPixels;
	public static float buttonHeightPixels;
	public static RectF contentRect;
	public static RectF iconRectTop;
	public static RectF iconRectBottom;
	public static float titleTextSize;
	public static float topOffset;
	public static float sideMargin;
	public static float paddingInset;
	public static float smallPadding;
	public static float itemWidth;
	public static float unitSize;
	public static float contentWidth;
	public static float headerHeight;
	public static float footerHeight;
	public static float unitPixels;
	public static RectF leftButtonRect;
	public static RectF rightButtonRect;
	public static RectF topBar;
	public static float centerWidth;
	public static float midWidth;
	public static float sideWidth;
	public static float thinMargin;
	public static RectF bottomLeftBar;
	public static RectF bottomRightBar;
	public static RectF topLeftBar;
	public static RectF topRightCornerRect;
	public static RectF bottomCenterRect;
	public static RectF xBottomHalfRect;
	public static RectF xTopHalfRect;
	public static RectF yBottomHalfRect;
	public static RectF yTopHalfRect;
	public static RectF yLeftHalfRect;
	public static RectF yRightHalfRect;
	public static RectF fLeftHalfRect;
	public static RectF fRightHalfRect;
	public static float strokeWidth;

	public static Typeface defaultTypeface;
	public static Typeface italicTypeface;
	public static float radius;

	public static int dialogMargin;
	public static float borderWidth;
	public static float highlightHeight;
	public static float lowerPadding;
	public static float insetPadding;
	public static RectF screenRect;
	public static RectF insetScreenRect;
	public static RectF bottomLeftRect;
	public static RectF bottomRightRect;
	public static RectF tooltipRect;

	/**
	 * Fractions of the short side read by computeLayout. Changing one takes effect only on the
	 * next setScreenSize call.
	 */
	public static float barRatio = 0.1456f;
	public static float gapRatio = 0.119444445f;
	public static float bottomBarRatio = 0.1456f;
	public static float textPaddingRatio = 0.036111113f;
	public static float iconPaddingRatio = 0.022222223f;
	public static float buttonWidthRatio = 0.35f;
	public static float buttonHeightRatio = 21f / 144;
	public static float titleSizeRatio = 77f / 144;
	public static float maxTextSize = 15f;


	public static Path arrowPath;

	/**
	 * The result does not depend on orientation: 1920x1080 and 1080x1920 both give a short side of
	 * 1080 and a long side of 1920. Equal sides take the else branch. A short side of zero makes
	 * aspectRatio infinite or NaN, because float division does not throw.
	 */
	public static void setScreenSize(int width, int height) {
		if (width > height) {
			screenShortSide = height;
			screenLongSide = width;
		} else {
			screenShortSide = width;
			screenLongSide = height;
		}

		aspectRatio = (float) screenLongSide / (float) screenShortSide;
		cellSize = aspectRatio * 64;
		computeLayout();
	}

	/**
	 * Relies on screenShortSide, screenLongSide and aspectRatio having been set by setScreenSize,
	 * the only caller.
	 */
	private static void computeLayout() {
		topOffset = scaleToScreen(24f / 144);
		// With 1080x1920, (1.7778 - 1.1069) / 2 * 1080 gives about 362.25 px. An aspect ratio
		// below 1.1069444 makes this margin negative.
		sideMargin = scaleToScreen((aspectRatio - 1.1069444f) / 2);

		// sideMargin * 64 / screenShortSide equals (aspectRatio - 1.1069444) / 2 * 64. For
		// 1080x1920 the sum is 21.47 * 2 + 10.5 + 11.20, about 64.64.
		float surroundingPadding = sideMargin * 64 / screenShortSide * 2 + 10.5f
				+ 11.204443f;

		// Both rectangles use the long side as x. The inset version pulls in by sideMargin
		// horizontally and by topOffset (180 px on a 1080 short side) vertically.
		screenRect = new RectF(0, 0, screenLongSide, screenShortSide);
		insetScreenRect = new RectF(sideMargin, topOffset, screenLongSide
				- sideMargin, screenShortSide - topOffset);
		paddingInset = scaleToScreen(7f / 128);

		headerHeight = scaleToScreen(0.28444442f);
		smallPadding = scaleToScreen(7f / 128);
		footerHeight = scaleToScreen(0.07333338f);
		itemWidth = scaleToScreen(0.17506942f);
		unitPixels = scaleToScreen(unitSize);

		// Continuing the example, 113.78 - 64.64 gives 49.14, unitSize becomes about 0.768, and
		// unitPixels becomes about 829 px.
		contentWidth = cellSize - surroundingPadding;
		unitSize = contentWidth / 64;
		unitPixels = scaleToScreen(unitSize);

		// Square of side itemWidth (about 189 px at 1080) placed smallPadding (about 59 px) in
		// from the side margin and from the top. The right button starts one padding after it, is
		// unitPixels wide and has the same height.
		leftButtonRect = new RectF(sideMargin + smallPadding, smallPadding,
				sideMargin + smallPadding + itemWidth, smallPadding + itemWidth);
		rightButtonRect = new RectF(sideMargin + 2 * smallPadding + itemWidth,
				smallPadding, sideMargin + 2 * smallPadding + itemWidth
						+ unitPixels, smallPadding + itemWidth);

		topBar = new RectF(0, 0, screenLongSide, topOffset);

		centerWidth = scaleToScreen(0.43226767f);
		thinMargin = scaleToScreen(0.1456f);
		midWidth = scaleToScreen(0.46879807f);
		sideWidth = scaleToScreen(0.3728f);
		// Strip of height 0.1456 of the short side (157.2 px at 1080) and width centerWidth (about
		// 466.8 px) in the bottom-left corner. bottomRightBar mirrors it on the right edge.
		bottomLeftBar = new RectF(0, screenShortSide - scaleToScreen(0.1456f),
				centerWidth, screenShortSide);
		bottomRightBar = new RectF(screenLongSide - centerWidth, screenShortSide
				- scaleToScreen(0.1456f), screenLongSide, screenShortSide);
		topLeftBar = new RectF(0, 0, centerWidth, scaleToScreen(0.1456f));

		// Centered horizontally: at a 1920 long side and a midWidth of about 506.3, the left edge
		// sits at (1920 - 506.3) / 2, about 706.9.
		bottomCenterRect = new RectF((screenLongSide - midWidth) / 2,
				screenShortSide - scaleToScreen(0.1456f), midWidth
						+ (screenLongSide - midWidth) / 2, screenShortSide);

		topRightCornerRect = new RectF(screenLongSide - sideWidth, 0,
				screenLongSide, scaleToScreen(0.1456f));
		strokeWidth = scaleToScreen(3f / 128);

		// Split rectangles: the x halves divide bottomLeftBar into top and bottom, and the y
		// halves divide bottomRightBar both vertically and horizontally.
		xTopHalfRect = new RectF(bottomLeftBar.left, bottomLeftBar.top,
				bottomLeftBar.right, (bottomLeftBar.top + bottomLeftBar.bottom) / 2);
		xBottomHalfRect = new RectF(bottomLeftBar.left,
				(bottomLeftBar.top + bottomLeftBar.bottom) / 2, bottomLeftBar.right,
				bottomLeftBar.bottom);

		yTopHalfRect = new RectF(bottomRightBar.left, bottomRightBar.top,
				bottomRightBar.right, (bottomRightBar.top + bottomRightBar.bottom) / 2);
		yBottomHalfRect = new RectF(bottomRightBar.left,
				(bottomRightBar.top + bottomRightBar.bottom) / 2, bottomRightBar.right,
				bottomRightBar.bottom);
		yLeftHalfRect = new RectF(bottomRightBar.left, bottomRightBar.top,
				(bottomRightBar.left + bottomRightBar.right) / 2, bottomRightBar.bottom);
		yRightHalfRect = new RectF((bottomRightBar.left + bottomRightBar.right) / 2,
				bottomRightBar.top, bottomRightBar.right, bottomRightBar.bottom);
		// Splits yBottomHalfRect into left and right, so that rectangle has to be computed first.
		fLeftHalfRect = new RectF(yBottomHalfRect.left, yBottomHalfRect.top,
				(yBottomHalfRect.left + yBottomHalfRect.right) / 2, yBottomHalfRect.bottom);
		fRightHalfRect = new RectF((yBottomHalfRect.left + yBottomHalfRect.right) / 2,
				yBottomHalfRect.top, yBottomHalfRect.right, yBottomHalfRect.bottom);

		defaultTypeface = Typeface.DEFAULT;
		italicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
		// Spans between the side margins. It starts at headerHeight + footerHeight (307.2 + 79.2 =
		// 386.4 px at 1080) and is headerHeight tall.
		tooltipRect = new RectF(sideMargin, headerHeight + footerHeight,
				screenLongSide - sideMargin, headerHeight + footerHeight
						+ headerHeight);

		// Closed path through (-1,0), (0,1), (1,0) and (0,-1), with every control point at the
		// origin, so each edge bows in toward the center. Its coordinates span only -1 to 1, so it
		// has to be scaled to appear at a useful size.
		arrowPath = new Path();
		arrowPath.moveTo(-1f, 0f);
		arrowPath.cubicTo(0f, 0f, 0f, 0f, 0f, 1f);
		arrowPath.cubicTo(0f, 0f, 0f, 0f, 1f, 0f);
		arrowPath.cubicTo(0f, 0f, 0f, 0f, 0f, -1f);
		arrowPath.cubicTo(0f, 0f, 0f, 0f, -1f, 0f);
		arrowPath.close();

		radius = scaleToScreen(0.1040625f);
		// Truncated to int: 0.085 * 1080 = 91.8 becomes 91.
		dialogMargin = (int) (0.085f * (float) screenShortSide);

		// Truncated before being stored as a float: 1080 * 8 / 1280 = 6.75 becomes 6.
		borderWidth = (int) scaleToScreen(8f / 1280);
		// These two stay fractions of the short side, not pixels: 0.1456 / 2 = 0.0728, giving
		// 0.05824 and 0.01456. Only insetPadding converts to pixels, about 15.7 px at 1080.
		highlightHeight = 0.8f * (bottomRightBar.height() / screenShortSide / 2);
		lowerPadding = 0.2f * (bottomRightBar.height() / screenShortSide / 2);
		insetPadding = scaleToScreen(lowerPadding);

		// Same bounds as bottomLeftBar and bottomRightBar, but separate RectF objects, so changing
		// one does not move the other.
		bottomLeftRect = new RectF(0, screenShortSide - scaleToScreen(0.1456f),
				centerWidth, screenShortSide);
		bottomRightRect = new RectF(screenLongSide - centerWidth, screenShortSide
				- scaleToScreen(0.1456f), screenLongSide, screenShortSide);


		barHeight = scaleToScreen(barRatio);
		textPaddingTop = scaleToScreen(textPaddingRatio);
		textPaddingLeft = scaleToScreen(iconPaddingRatio);
		buttonWidthPixels = scaleToScreen(buttonWidthRatio);
		buttonHeightPixels = scaleToScreen(buttonHeightRatio);
		gapPixels = scaleToScreen(gapRatio);
		bottomBarHeight = scaleToScreen(bottomBarRatio);
		// The rectangle is buttonWidthPixels wide and buttonHeightPixels tall, 378 by 157.5 px on
		// a 1080 short side.
		contentRect = new RectF(textPaddingTop, textPaddingLeft, textPaddingTop
				+ buttonWidthPixels, textPaddingLeft + buttonHeightPixels);

		titleTextSize = scaleToScreen(titleSizeRatio);

		// Local rectangle that is only split into top and bottom halves. At 1080 it is 111 px
		// tall, so each half is 55.5 px.
		RectF iconRect = new RectF(scaleToScreen(0.036111113f), scaleToScreen(15f / 720),
				scaleToScreen(0.036111113f) + scaleToScreen(0.30277777f), scaleToScreen(15f / 720)
						+ scaleToScreen(37f / 360));
		iconRectTop = new RectF(iconRect.left, iconRect.top, iconRect.right,
				iconRect.top + iconRect.height() / 2);
		iconRectBottom = new RectF(iconRect.left,
				iconRect.top + iconRect.height() / 2, iconRect.right, iconRect.top
						+ iconRect.height());

	}

	/**
	 * Converts a fraction of the short side to pixels, e.g. 0.1456 at 1080 gives 157.248. It
	 * returns 0 until setScreenSize has run.
	 */
	public static float scaleToScreen(float percentage) {
		return screenShortSide * percentage;
	}
}

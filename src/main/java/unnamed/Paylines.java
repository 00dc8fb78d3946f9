package unnamed;

/**
 * The 25 paylines of the five-reel machine: PATTERNS[line][reel] is the row (0 top, 1 middle,
 * 2 bottom) the line crosses on that reel. The three-reel machine uses the first 5 lines on its
 * three reels.
 */
public class Paylines {

	public static final int[][] PATTERNS = {
		{1, 1, 1, 1, 1},
		{0, 0, 0, 0, 0},
		{2, 2, 2, 2, 2},
		{0, 1, 2, 1, 0},
		{2, 1, 0, 1, 2},
		{0, 0, 1, 2, 2},
		{2, 2, 1, 0, 0},
		{1, 0, 0, 0, 1},
		{1, 2, 2, 2, 1},
		{1, 0, 1, 0, 1},
		{1, 2, 1, 2, 1},
		{0, 1, 0, 1, 0},
		{2, 1, 2, 1, 2},
		{1, 1, 0, 1, 1},
		{1, 1, 2, 1, 1},
		{0, 1, 1, 1, 0},
		{2, 1, 1, 1, 2},
		{0, 2, 0, 2, 0},
		{2, 0, 2, 0, 2},
		{0, 0, 2, 0, 0},
		{2, 2, 0, 2, 2},
		{0, 2, 2, 2, 0},
		{2, 0, 0, 0, 2},
		{1, 0, 2, 0, 1},
		{1, 2, 0, 2, 1}
	};
}

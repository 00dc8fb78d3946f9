/*
 * Holds one theme's machine in final fields: the counts, the symbol strip, the per-symbol segments
 * and the win animation. File names and colours live in two maps keyed by fixed strings, and each
 * accessor reads one key, so the accessors differ only in the key they use. A colour accessor
 * unboxes an Integer, so every colour key it reads must be present. Some getters are aliases that
 * return the same field.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One theme's machine as read from slot_configuration.xml by GraphicsConfigParser. Symbol id n is
 * symbol n of getSymbols(), segment n of getSegments() and row n of the symbols sheet. File names
 * that the XML leaves out are null.
 */
public class GraphicsConfig {

	/**
	 * Stored as read; nothing here checks the counts against each other or against the symbol
	 * strip.
	 */
	private final int themeId;
	private final int reelCount;
	private final int rowCount;
	private final int reelLength;
	private final int paylineCount;
	/**
	 * Keyed by fixed names such as "spinButton"; a file getter can only find a value stored under
	 * exactly its key.
	 */
	private final Map<String, String> files;
	private final Map<String, Integer> colors;
	/**
	 * Indexed by symbol id; its size serves as both the symbol count and the segment count.
	 */
	private final ReelStrip symbols;
	/**
	 * Needs one entry for each symbol id, because getSegment indexes the list directly.
	 */
	private final Segments segments;
	private final ReelSymbolGroup winAnimation;

	public GraphicsConfig(int themeId, int reelCount, int rowCount, int reelLength, int paylineCount, Map<String, String> files,
			Map<String, Integer> colors, ReelStrip symbols, Segments segments, ReelSymbolGroup winAnimation) {
		this.themeId = themeId;
		this.reelCount = reelCount;
		this.rowCount = rowCount;
		this.reelLength = reelLength;
		this.paylineCount = paylineCount;
		this.files = files;
		this.colors = colors;
		this.symbols = symbols;
		this.segments = segments;
		this.winAnimation = winAnimation;
	}

	/**
	 * The per-symbol parts the graphics loader reads: the symbol's animation strip and the extra
	 * file copied with it.
	 */
	public static class Segment {

		private final ReelSymbolGroup symbolGroup;
		private final String extraFileName;

		public Segment(ReelSymbolGroup symbolGroup, String extraFileName) {
			this.symbolGroup = symbolGroup;
			this.extraFileName = extraFileName;
		}

		public ReelSymbolGroup getSymbolGroup() {
			return symbolGroup;
		}

		public String getExtraFileName() {
			return extraFileName;
		}
	}

	public static class Segments {

		private final List<Segment> segments;

		public Segments(List<Segment> segments) {
			this.segments = segments;
		}

		/**
		 * index is a symbol id; an id past the end of the list throws IndexOutOfBoundsException.
		 */
		public Segment getSegment(int index) {
			return segments.get(index);
		}
	}

	public int getThemeId() {
		return themeId;
	}

	public int getReelCount() {
		return reelCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getReelLength() {
		return reelLength;
	}

	public int getPaylineCount() {
		return paylineCount;
	}

	/**
	 * Alias for getPaylineCount.
	 */
	public int getLineCount() {
		return paylineCount;
	}

	public int getSymbolCount() {
		return symbols.size();
	}

	/**
	 * Counts symbols rather than the segment list, because each symbol has exactly one segment.
	 */
	public int getNumberOfSegments() {
		return symbols.size();
	}

	public ReelStrip getSymbols() {
		return symbols;
	}

	/**
	 * Alias for getSymbols.
	 */
	public ReelStrip getSymbolSet() {
		return symbols;
	}

	public Segments getSegments() {
		return segments;
	}

	public ReelSymbolGroup getWinAnimation() {
		return winAnimation;
	}

	/**
	 * Each file getter reads one key; for example, this one reads "firstExtraFile" and returns
	 * null when that key was not stored.
	 */
	public String getFirstExtraFileName() {
		return files.get("firstExtraFile");
	}

	public String getSecondExtraFileName() {
		return files.get("secondExtraFile");
	}

	public String getThirdExtraFileName() {
		return files.get("thirdExtraFile");
	}

	public String getForegroundGraphicName() {
		return files.get("foregroundGraphic");
	}

	public String getSymbolsImageName() {
		return files.get("symbolsImage");
	}

	/**
	 * Most buttons have normal, pressed and disabled images, each stored under its own key.
	 */
	public String getLinesButtonName() {
		return files.get("linesButton");
	}

	public String getLinesButtonPressedName() {
		return files.get("linesButtonPressed");
	}

	public String getLinesButtonDisabledName() {
		return files.get("linesButtonDisabled");
	}

	public String getCoinsButtonName() {
		return files.get("coinsButton");
	}

	public String getCoinsButtonPressedName() {
		return files.get("coinsButtonPressed");
	}

	public String getCoinsButtonDisabledName() {
		return files.get("coinsButtonDisabled");
	}

	public String getBetMaxButtonName() {
		return files.get("betMaxButton");
	}

	public String getBetMaxButtonPressedName() {
		return files.get("betMaxButtonPressed");
	}

	public String getBetMaxButtonDisabledName() {
		return files.get("betMaxButtonDisabled");
	}

	public String getSpinButtonName() {
		return files.get("spinButton");
	}

	public String getSpinButtonPressedName() {
		return files.get("spinButtonPressed");
	}

	public String getSpinButtonDisabledName() {
		return files.get("spinButtonDisabled");
	}

	/**
	 * The auto-spin and stop buttons have a pressed image but no disabled one.
	 */
	public String getAutoSpinButtonName() {
		return files.get("autoSpinButton");
	}

	public String getAutoSpinButtonPressedName() {
		return files.get("autoSpinButtonPressed");
	}

	public String getStopAutoSpinButtonName() {
		return files.get("stopAutoSpinButton");
	}

	public String getStopAutoSpinButtonPressedName() {
		return files.get("stopAutoSpinButtonPressed");
	}

	public String getPaytableButtonName() {
		return files.get("paytableButton");
	}

	public String getPaytableButtonPressedName() {
		return files.get("paytableButtonPressed");
	}

	public String getBuyButtonName() {
		return files.get("buyButton");
	}

	public String getBuyButtonPressedName() {
		return files.get("buyButtonPressed");
	}

	public String getExitButtonName() {
		return files.get("exitButton");
	}

	public String getExitButtonPressedName() {
		return files.get("exitButtonPressed");
	}

	public String getProgressFilledName() {
		return files.get("progressFilled");
	}

	/**
	 * Sound has enabled and disabled states, each with a pressed image, which makes four keys.
	 */
	public String getSoundEnabledName() {
		return files.get("soundEnabled");
	}

	public String getSoundEnabledPressedName() {
		return files.get("soundEnabledPressed");
	}

	public String getSoundDisabledName() {
		return files.get("soundDisabled");
	}

	public String getSoundDisabledPressedName() {
		return files.get("soundDisabledPressed");
	}

	public String getLinesBannerName() {
		return files.get("linesBanner");
	}

	public String getLineNumbersName() {
		return files.get("lineNumbers");
	}

	public String getLeverBackgroundName() {
		return files.get("leverBackground");
	}

	public String getLeverName() {
		return files.get("lever");
	}

	public String getLevelUpName() {
		return files.get("levelUp");
	}

	public String getNewLinesName() {
		return files.get("newLines");
	}

	public String getNewMaxBetName() {
		return files.get("newMaxBet");
	}

	public String getNewThemeUnlockedName() {
		return files.get("newThemeUnlocked");
	}

	public String getCoinAnimationName() {
		return files.get("coinAnimation");
	}

	/**
	 * The paytable screen's images come from the same files map as the main screen's.
	 */
	public String getPaytableBackgroundName() {
		return files.get("paytableBackground");
	}

	public String getPaytablePreviousButtonName() {
		return files.get("paytablePreviousButton");
	}

	public String getPaytablePreviousButtonPressedName() {
		return files.get("paytablePreviousButtonPressed");
	}

	public String getPaytableNextButtonName() {
		return files.get("paytableNextButton");
	}

	public String getPaytableNextButtonPressedName() {
		return files.get("paytableNextButtonPressed");
	}

	public String getPaytableItemBackgroundName() {
		return files.get("paytableItemBackground");
	}

	public String getPaytableSpecialItemBackgroundName() {
		return files.get("paytableSpecialItemBackground");
	}

	public String getPaytableExitButtonName() {
		return files.get("paytableExitButton");
	}

	public String getPaytableExitButtonPressedName() {
		return files.get("paytableExitButtonPressed");
	}

	/**
	 * Unboxes the stored Integer, so an absent colour key throws NullPointerException instead of
	 * returning a default.
	 */
	public int getColorOfBalanceText() {
		return colors.get("balanceText");
	}

	public int getColorOfLevelText() {
		return colors.get("levelText");
	}

	public int getColorOfValueText() {
		return colors.get("valueText");
	}

	public int getColorOfWinText() {
		return colors.get("winText");
	}

	public int getColorOfPaylineNumberText() {
		return colors.get("paylineNumberText");
	}

	public int getColorOfSpecialSymbolText() {
		return colors.get("specialSymbolText");
	}

	public int getColorOfNormalSymbolText() {
		return colors.get("normalSymbolText");
	}

	public int getColorOfSpecialSymbolDescriptionText() {
		return colors.get("specialSymbolDescriptionText");
	}

	/**
	 * The level-up colours are separate keys from the main text colours, so each one must be
	 * present on its own.
	 */
	public int getColorOfLevelUpBonusCoinsText() {
		return colors.get("levelUpBonusCoinsText");
	}

	public int getColorOfLevelUpNewMaxBetText() {
		return colors.get("levelUpNewMaxBetText");
	}

	public int getColorOfLevelUpLevelText() {
		return colors.get("levelUpLevelText");
	}

	/**
	 * Reads "levelUpNewThemeText" under the same rule as the other colours.
	 */
	public int getColorOfLevelUpNewThemeText() {
		return colors.get("levelUpNewThemeText");
	}
}

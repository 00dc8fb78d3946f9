/*
 * Holds the shared set of bitmaps, sprite animations, integer text colors and a segment count for
 * a slot-machine screen, as one bag of references that other code fills and reads. Every field is
 * public and each has a getter and a setter that only read or write that field, with no checks,
 * copying or loading, so direct field access and the accessors are interchangeable. Nothing is set
 * at construction, so Bitmap, array and SpriteAnimation fields start null and int fields start at
 * 0. No order of calls is enforced, and anything read before it is set comes back as null or 0.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field at its Java
 * default. The class never recycles, replaces or releases a Bitmap on its own; whatever was
 * assigned stays until a setter or a direct write overwrites it.
 */
public class SlotCommonGraphics {
	/**
	 * A single Bitmap that stays null until it is set. Because the field is public, it can be
	 * swapped directly without going through setForegroundGraphic, and both routes have the same
	 * effect.
	 */
	public Bitmap foregroundGraphic;
	/**
	 * A plain count with no bounds check. It is 0 until set, and negative or very large values are
	 * stored exactly as given.
	 */
	public int numberOfSegments;

	//symbols
	public Bitmap[] normalSymbols;
	/**
	 * This array is kept separate from normalSymbols and winningSymbols. Nothing here ties the
	 * lengths of the three arrays together, so any index shared across them is a rule the callers
	 * must keep themselves.
	 */
	public Bitmap[] movingSymbols;
	public Bitmap[] winningSymbols;
	/**
	 * An array of Bitmaps despite the singular name. Its getter hands back the same array object,
	 * so writing an element through that result changes what every other reader of this field
	 * sees.
	 */
	public Bitmap[] coinImage;
	
	//animations
	public SpriteAnimation[] spriteAnimation;
	/**
	 * A single SpriteAnimation, separate from the spriteAnimation array above. Setting one never
	 * touches the other.
	 */
	public SpriteAnimation winAnimation;
	
	//buttons
	public Bitmap linesButtonImage;
	/**
	 * Buttons come in groups of a normal image, a pressed image and, for some, a disabled image,
	 * each in its own field. No method here chooses among them by button state, so picking the
	 * right image is left to the caller.
	 */
	public Bitmap linesButtonPressedImage;
	public Bitmap linesButtonDisabledImage;

	public Bitmap coinsButtonImage;
	public Bitmap coinsButtonPressedImage;
	public Bitmap coinsButtonDisabledImage;
	
	public Bitmap betMaxButtonImage;
	public Bitmap betMaxButtonPressedImage;
	public Bitmap betMaxButtonDisabledImage;

	
	public Bitmap spinButtonImage;
	public Bitmap spinButtonPressedImage;
	public Bitmap spinButtonDisabledImage;

	/**
	 * The auto-spin and stop-auto-spin groups hold only normal and pressed images, whereas the
	 * spin group also has a disabled one.
	 */
	public Bitmap autoSpinButtonImage;
	public Bitmap autoSpinButtonPressedImage;
	
	public Bitmap stopAutoSpinButtonImage;
	public Bitmap stopAutoSpinButtonPressedImage;
	
	public Bitmap paytableButtonImage;
	public Bitmap paytableButtonPressedImage;

	public Bitmap buyButtonImage;
	public Bitmap buyButtonPressedImage;

	public Bitmap exitButtonImage;
	public Bitmap exitButtonPressedImage;
	
	/**
	 * Sound uses two pairs, enabled and disabled, each with its own pressed image, so four fields
	 * cover the on/off and up/down combinations.
	 */
	public Bitmap soundEnabledImage;
	public Bitmap soundEnabledPressedImage;

	public Bitmap soundDisabledImage;
	public Bitmap soundDisabledPressedImage;
	
	/**
	 * A single image with no companion empty or pressed variant in this class.
	 */
	public Bitmap progressFilledImage;
	
	//lever background
	public Bitmap leverBackgroundImage;

	//lever
	public Bitmap leverImage;
	
	//text colors
	public int colorOfValueText;
	/**
	 * Text colors are raw ints stored without validation, so any int is accepted. The default of 0
	 * cannot be told apart from an explicit setColor...(0).
	 */
	public int colorOfWinText;
	public int colorOfBalanceText;
	public int colorOfLevelText;
	
	//lines banners
	public Bitmap linesBannerImage;
	/**
	 * The array is held by reference, and its length is not tied to any other field here,
	 * including the number of segments.
	 */
	public Bitmap[] lineNumberImages;
	public int colorOfPaylineNumberText;
	
	//level-up banners
	public Bitmap levelUpImage;
	/**
	 * The four level-up text colors are independent ints. Setting one leaves the other three at
	 * whatever they held, which is 0 if they were never set.
	 */
	public int colorOfLevelUpBonusCoinsText;
	public int colorOfLevelUpNewMaxBetText;
	public int colorOfLevelUpLevelText;
	public int colorOfLevelUpNewThemeText;
	
	/**
	 * These three banner images are single Bitmaps, each null until set, with no colors of their
	 * own in this class.
	 */
	public Bitmap newLinesImage;
	public Bitmap newMaxBetImage;
	public Bitmap newThemeUnlockedImage;
	
	//paytable
	public Bitmap paytableBackgroundImage;

	/**
	 * The paytable's previous, next and exit buttons each have only a normal and a pressed image,
	 * with no disabled variant.
	 */
	public Bitmap paytablePreviousButtonImage;
	public Bitmap paytablePreviousButtonPressedImage;
	
	public Bitmap paytableNextButtonImage;
	public Bitmap paytableNextButtonPressedImage;
	
	public Bitmap paytableExitButtonImage;
	public Bitmap paytableExitButtonPressedImage;
	
	/**
	 * Normal and special paytable items use separate background fields. Setting one does not fill
	 * in the other, so a reader of an unset one gets null.
	 */
	public Bitmap paytableItemBackgroundImage;
	public Bitmap paytableSpecialItemBackgroundImage;
	
	/**
	 * These are raw int colors like the other text colors, stored without checks and starting at
	 * 0.
	 */
	public int colorOfSpecialSymbolText;
	public int colorOfNormalSymbolText;
	public int colorOfSpecialSymbolDescriptionText;

	/**
	 * Returns the stored int as it is, exactly as reading the public field would.
	 */
	public int getNumberOfSegments() {
		return numberOfSegments;
	}

	public void setNumberOfSegments(int numberOfSegments) {
		this.numberOfSegments = numberOfSegments;
	}

	/**
	 * Returns the current reference, which is null if neither the setter nor a direct field write
	 * has run yet.
	 */
	public Bitmap getForegroundGraphic() {
		return foregroundGraphic;
	}

	public void setForegroundGraphic(Bitmap foregroundGraphic) {
		this.foregroundGraphic = foregroundGraphic;
	}

	/**
	 * Returns the array object itself, not a copy, so changing an element of the result changes
	 * the stored symbols. It returns null before setNormalSymbols or a direct assignment.
	 */
	public Bitmap[] getNormalSymbols() {
		return normalSymbols;
	}

	/**
	 * Stores the caller's array by reference, so later changes the caller makes to that array's
	 * elements show up here. Passing null clears the field.
	 */
	public void setNormalSymbols(Bitmap[] normalSymbols) {
		this.normalSymbols = normalSymbols;
	}

	public Bitmap[] getMovingSymbols() {
		return movingSymbols;
	}

	public void setMovingSymbols(Bitmap[] movingSymbols) {
		this.movingSymbols = movingSymbols;
	}

	public Bitmap[] getWinningSymbols() {
		return winningSymbols;
	}

	public void setWinningSymbols(Bitmap[] winningSymbols) {
		this.winningSymbols = winningSymbols;
	}

	/**
	 * Returns the stored SpriteAnimation array reference itself, or null if it was never set.
	 */
	public SpriteAnimation[] getSpriteAnimation() {
		return spriteAnimation;
	}

	/**
	 * Keeps the given array by reference without checking its length or its elements, so null
	 * entries are stored as they are.
	 */
	public void setSpriteAnimation(SpriteAnimation[] spriteAnimation) {
		this.spriteAnimation = spriteAnimation;
	}
	
	public Bitmap getLinesButtonImage() {
		return linesButtonImage;
	}

	public void setLinesButtonImage(Bitmap linesButtonImage) {
		this.linesButtonImage = linesButtonImage;
	}

	public Bitmap getLinesButtonPressedImage() {
		return linesButtonPressedImage;
	}

	public void setLinesButtonPressedImage(Bitmap linesButtonPressedImage) {
		this.linesButtonPressedImage = linesButtonPressedImage;
	}

	public Bitmap getLinesButtonDisabledImage() {
		return linesButtonDisabledImage;
	}

	public void setLinesButtonDisabledImage(Bitmap linesButtonDisabledImage) {
		this.linesButtonDisabledImage = linesButtonDisabledImage;
	}

	
	public Bitmap getCoinsButtonImage() {
		return coinsButtonImage;
	}

	public void setCoinsButtonImage(Bitmap coinsButtonImage) {
		this.coinsButtonImage = coinsButtonImage;
	}

	public Bitmap getCoinsButtonPressedImage() {
		return coinsButtonPressedImage;
	}

	public void setCoinsButtonPressedImage(Bitmap coinsButtonPressedImage) {
		this.coinsButtonPressedImage = coinsButtonPressedImage;
	}

	public Bitmap getCoinsButtonDisabledImage() {
		return coinsButtonDisabledImage;
	}

	public void setCoinsButtonDisabledImage(Bitmap coinsButtonDisabledImage) {
		this.coinsButtonDisabledImage = coinsButtonDisabledImage;
	}

	
	public Bitmap getBetMaxButtonImage() {
		return betMaxButtonImage;
	}

	public void setBetMaxButtonImage(Bitmap betMaxButtonImage) {
		this.betMaxButtonImage = betMaxButtonImage;
	}

	public Bitmap getBetMaxButtonPressedImage() {
		return betMaxButtonPressedImage;
	}

	public void setBetMaxButtonPressedImage(Bitmap betMaxButtonPressedImage) {
		this.betMaxButtonPressedImage = betMaxButtonPressedImage;
	}

	public Bitmap getBetMaxButtonDisabledImage() {
		return betMaxButtonDisabledImage;
	}

	public void setBetMaxButtonDisabledImage(Bitmap betMaxButtonDisabledImage) {
		this.betMaxButtonDisabledImage = betMaxButtonDisabledImage;
	}

	
	/**
	 * Together with the pressed image and the disabled accessors at the end of the class, this
	 * reads and writes the three spin-button fields declared together above.
	 */
	public Bitmap getSpinButtonImage() {
		return spinButtonImage;
	}

	public void setSpinButtonImage(Bitmap spinButtonImage) {
		this.spinButtonImage = spinButtonImage;
	}

	public Bitmap getSpinButtonPressedImage() {
		return spinButtonPressedImage;
	}

	public void setSpinButtonPressedImage(Bitmap spinButtonPressedImage) {
		this.spinButtonPressedImage = spinButtonPressedImage;
	}
	
	public Bitmap getPaytableButtonImage() {
		return paytableButtonImage;
	}

	public void setPaytableButtonImage(Bitmap paytableButtonImage) {
		this.paytableButtonImage = paytableButtonImage;
	}

	public Bitmap getPaytableButtonPressedImage() {
		return paytableButtonPressedImage;
	}

	public void setPaytableButtonPressedImage(Bitmap paytableButtonPressedImage) {
		this.paytableButtonPressedImage = paytableButtonPressedImage;
	}

	public Bitmap getBuyButtonImage() {
		return buyButtonImage;
	}

	public void setBuyButtonImage(Bitmap buyButtonImage) {
		this.buyButtonImage = buyButtonImage;
	}

	public Bitmap getBuyButtonPressedImage() {
		return buyButtonPressedImage;
	}

	public void setBuyButtonPressedImage(Bitmap buyButtonPressedImage) {
		this.buyButtonPressedImage = buyButtonPressedImage;
	}

	public Bitmap getExitButtonImage() {
		return exitButtonImage;
	}

	public void setExitButtonImage(Bitmap exitButtonImage) {
		this.exitButtonImage = exitButtonImage;
	}

	public Bitmap getExitButtonPressedImage() {
		return exitButtonPressedImage;
	}

	public void setExitButtonPressedImage(Bitmap exitButtonPressedImage) {
		this.exitButtonPressedImage = exitButtonPressedImage;
	}

	public Bitmap getProgressFilledImage() {
		return progressFilledImage;
	}

	public void setProgressFilledImage(Bitmap progressFilledImage) {
		this.progressFilledImage = progressFilledImage;
	}

	public Bitmap getSoundEnabledImage() {
		return soundEnabledImage;
	}

	public void setSoundEnabledImage(Bitmap soundEnabledImage) {
		this.soundEnabledImage = soundEnabledImage;
	}

	public Bitmap getSoundEnabledPressedImage() {
		return soundEnabledPressedImage;
	}

	public void setSoundEnabledPressedImage(Bitmap soundEnabledPressedImage) {
		this.soundEnabledPressedImage = soundEnabledPressedImage;
	}

	public Bitmap getSoundDisabledImage() {
		return soundDisabledImage;
	}

	public void setSoundDisabledImage(Bitmap soundDisabledImage) {
		this.soundDisabledImage = soundDisabledImage;
	}
	
	public Bitmap getSoundDisabledPressedImage() {
		return soundDisabledPressedImage;
	}

	public void setSoundDisabledPressedImage(Bitmap soundDisabledPressedImage) {
		this.soundDisabledPressedImage = soundDisabledPressedImage;
	}

	public int getColorOfValueText() {
		return colorOfValueText;
	}

	/**
	 * Overwrites the color with no check. For example, setColorOfValueText(0) leaves the field
	 * equal to its default, so a later reader cannot tell it was set.
	 */
	public void setColorOfValueText(int colorOfValueText) {
		this.colorOfValueText = colorOfValueText;
	}

	public int getColorOfWinText() {
		return colorOfWinText;
	}

	public void setColorOfWinText(int colorOfWinText) {
		this.colorOfWinText = colorOfWinText;
	}

	public int getColorOfBalanceText() {
		return colorOfBalanceText;
	}

	public void setColorOfBalanceText(int colorOfBalanceText) {
		this.colorOfBalanceText = colorOfBalanceText;
	}

	public int getColorOfLevelText() {
		return colorOfLevelText;
	}

	public void setColorOfLevelText(int colorOfLevelText) {
		this.colorOfLevelText = colorOfLevelText;
	}

	/**
	 * Replaces only the single winAnimation reference. The array stored by setSpriteAnimation is
	 * untouched.
	 */
	public void setWinAnimation(SpriteAnimation winAnimation) {
		this.winAnimation = winAnimation;
	}

	public SpriteAnimation getWinAnimation() {
		return winAnimation;
	}

	public void setLinesBannerImage(Bitmap linesBannerImage) {
		this.linesBannerImage = linesBannerImage;
	}

	public Bitmap getLinesBannerImage() {
		return linesBannerImage;
	}

	/**
	 * Stores the array by reference, with no copy and no length check.
	 */
	public void setLineNumberImages(Bitmap[] lineNumberImages) {
		this.lineNumberImages = lineNumberImages;
	}

	/**
	 * Returns the same array that was last stored, so element writes through it are shared with
	 * every other holder of that reference.
	 */
	public Bitmap[] getLineNumberImages() {
		return lineNumberImages;
	}

	public Bitmap getLeverBackgroundImage() {
		return leverBackgroundImage;
	}

	public void setLeverBackgroundImage(Bitmap leverBackgroundImage) {
		this.leverBackgroundImage = leverBackgroundImage;
	}

	public Bitmap getLeverImage() {
		return leverImage;
	}

	public void setLeverImage(Bitmap leverImage) {
		this.leverImage = leverImage;
	}

	public void setLevelUpImage(Bitmap levelUpImage) {
		this.levelUpImage = levelUpImage;
	}

	public Bitmap getLevelUpImage() {
		return levelUpImage;
	}

	public Bitmap getNewLinesImage() {
		return newLinesImage;
	}

	public void setNewLinesImage(Bitmap newLinesImage) {
		this.newLinesImage = newLinesImage;
	}

	public Bitmap getNewMaxBetImage() {
		return newMaxBetImage;
	}

	public void setNewMaxBetImage(Bitmap newMaxBetImage) {
		this.newMaxBetImage = newMaxBetImage;
	}

	public Bitmap getNewThemeUnlockedImage() {
		return newThemeUnlockedImage;
	}

	public void setNewThemeUnlockedImage(Bitmap newThemeUnlockedImage) {
		this.newThemeUnlockedImage = newThemeUnlockedImage;
	}

	public Bitmap getPaytableBackgroundImage() {
		return paytableBackgroundImage;
	}

	public void setPaytableBackgroundImage(Bitmap paytableBackgroundImage) {
		this.paytableBackgroundImage = paytableBackgroundImage;
	}

	public Bitmap getPaytablePreviousButtonImage() {
		return paytablePreviousButtonImage;
	}

	public void setPaytablePreviousButtonImage(Bitmap paytablePreviousButtonImage) {
		this.paytablePreviousButtonImage = paytablePreviousButtonImage;
	}

	public Bitmap getPaytablePreviousButtonPressedImage() {
		return paytablePreviousButtonPressedImage;
	}

	public void setPaytablePreviousButtonPressedImage(
			Bitmap paytablePreviousButtonPressedImage) {
		this.paytablePreviousButtonPressedImage = paytablePreviousButtonPressedImage;
	}

	public Bitmap getPaytableNextButtonImage() {
		return paytableNextButtonImage;
	}

	public void setPaytableNextButtonImage(Bitmap paytableNextButtonImage) {
		this.paytableNextButtonImage = paytableNextButtonImage;
	}

	public Bitmap getPaytableNextButtonPressedImage() {
		return paytableNextButtonPressedImage;
	}

	public void setPaytableNextButtonPressedImage(
			Bitmap paytableNextButtonPressedImage) {
		this.paytableNextButtonPressedImage = paytableNextButtonPressedImage;
	}

	public Bitmap getPaytableItemBackgroundImage() {
		return paytableItemBackgroundImage;
	}

	public void setPaytableItemBackgroundImage(Bitmap paytableItemBackgroundImage) {
		this.paytableItemBackgroundImage = paytableItemBackgroundImage;
	}

	public Bitmap getPaytableSpecialItemBackgroundImage() {
		return paytableSpecialItemBackgroundImage;
	}

	public void setPaytableSpecialItemBackgroundImage(
			Bitmap paytableSpecialItemBackgroundImage) {
		this.paytableSpecialItemBackgroundImage = paytableSpecialItemBackgroundImage;
	}

	public Bitmap getPaytableExitButtonImage() {
		return paytableExitButtonImage;
	}

	public void setPaytableExitButtonImage(Bitmap paytableExitButtonImage) {
		this.paytableExitButtonImage = paytableExitButtonImage;
	}

	public Bitmap getPaytableExitButtonPressedImage() {
		return paytableExitButtonPressedImage;
	}

	public void setPaytableExitButtonPressedImage(
			Bitmap paytableExitButtonPressedImage) {
		this.paytableExitButtonPressedImage = paytableExitButtonPressedImage;
	}

	public int getColorOfPaylineNumberText() {
		return colorOfPaylineNumberText;
	}

	public void setColorOfPaylineNumberText(int colorOfPaylineNumberText) {
		this.colorOfPaylineNumberText = colorOfPaylineNumberText;
	}

	public int getColorOfSpecialSymbolText() {
		return colorOfSpecialSymbolText;
	}

	public void setColorOfSpecialSymbolText(int colorOfSpecialSymbolText) {
		this.colorOfSpecialSymbolText = colorOfSpecialSymbolText;
	}

	public int getColorOfNormalSymbolText() {
		return colorOfNormalSymbolText;
	}

	public void setColorOfNormalSymbolText(int colorOfNormalSymbolText) {
		this.colorOfNormalSymbolText = colorOfNormalSymbolText;
	}
	
	public int getColorOfSpecialSymbolDescriptionText() {
		return colorOfSpecialSymbolDescriptionText;
	}

	public void setColorOfSpecialSymbolDescriptionText(
			int colorOfSpecialSymbolDescriptionText) {
		this.colorOfSpecialSymbolDescriptionText = colorOfSpecialSymbolDescriptionText;
	}

	public int getColorOfLevelUpBonusCoinsText() {
		return colorOfLevelUpBonusCoinsText;
	}

	public void setColorOfLevelUpBonusCoinsText(int colorOfLevelUpBonusCoinsText) {
		this.colorOfLevelUpBonusCoinsText = colorOfLevelUpBonusCoinsText;
	}

	public int getColorOfLevelUpNewMaxBetText() {
		return colorOfLevelUpNewMaxBetText;
	}

	public void setColorOfLevelUpNewMaxBetText(int colorOfLevelUpNewMaxBetText) {
		this.colorOfLevelUpNewMaxBetText = colorOfLevelUpNewMaxBetText;
	}

	public int getColorOfLevelUpLevelText() {
		return colorOfLevelUpLevelText;
	}

	public void setColorOfLevelUpLevelText(int colorOfLevelUpLevelText) {
		this.colorOfLevelUpLevelText = colorOfLevelUpLevelText;
	}

	public int getColorOfLevelUpNewThemeText() {
		return colorOfLevelUpNewThemeText;
	}

	public void setColorOfLevelUpNewThemeText(int colorOfLevelUpNewThemeText) {
		this.colorOfLevelUpNewThemeText = colorOfLevelUpNewThemeText;
	}

	/**
	 * Returns the coin array itself. It is null until setCoinImage or a direct write assigns one.
	 */
	public Bitmap[] getCoinImage() {
		return coinImage;
	}

	/**
	 * Keeps the caller's array by reference, so later element changes made through either
	 * reference are seen by both.
	 */
	public void setCoinImage(Bitmap[] coinImage) {
		this.coinImage = coinImage;
	}

	public Bitmap getAutoSpinButtonImage() {
		return autoSpinButtonImage;
	}

	public void setAutoSpinButtonImage(Bitmap autoSpinButtonImage) {
		this.autoSpinButtonImage = autoSpinButtonImage;
	}

	public Bitmap getAutoSpinButtonPressedImage() {
		return autoSpinButtonPressedImage;
	}

	public void setAutoSpinButtonPressedImage(Bitmap autoSpinButtonPressedImage) {
		this.autoSpinButtonPressedImage = autoSpinButtonPressedImage;
	}
	
	public Bitmap getStopAutoSpinButtonImage() {
		return stopAutoSpinButtonImage;
	}

	public void setStopAutoSpinButtonImage(Bitmap stopAutoSpinButtonImage) {
		this.stopAutoSpinButtonImage = stopAutoSpinButtonImage;
	}

	/**
	 * Returns the stored pressed image for the stop-auto-spin button, or null if it was never set.
	 */
	public Bitmap getStopAutoSpinButtonPressedImage() {
		return stopAutoSpinButtonPressedImage;
	}

	public void setStopAutoSpinButtonPressedImage(
			Bitmap stopAutoSpinButtonPressedImage) {
		this.stopAutoSpinButtonPressedImage = stopAutoSpinButtonPressedImage;
	}

	/**
	 * Placed apart from the other spin accessors, but it writes the same spinButtonDisabledImage
	 * field that belongs to the spin group.
	 */
	public void setSpinButtonDisabledImage(Bitmap spinButtonDisabledImage) {
		this.spinButtonDisabledImage = spinButtonDisabledImage;
	}

	/**
	 * Returns spinButtonDisabledImage, which is null until this group's setter or a direct field
	 * write assigns it.
	 */
	public Bitmap getSpinButtonDisabledImage() {
		return spinButtonDisabledImage;
	}
	
}

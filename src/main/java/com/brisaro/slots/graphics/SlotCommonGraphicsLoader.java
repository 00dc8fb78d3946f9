/*
 * Reads a theme archive entry by entry, decoding each image whose name matches a name in the
 * GraphicsConfig and copying named extra files to app-private storage. It then slices the decoded
 * sheets into per-symbol, per-frame and per-line bitmaps and packs them, with the config's text
 * colors, into one SlotCommonGraphics. The single public method drives everything: one pass over
 * the zip stream fills local variables, and the slicing runs only after the stream is exhausted,
 * so every sheet it cuts must have been found in the archive. Progress goes to the callback once
 * per entry, measured against an expected entry count computed from the config.
 */
package com.brisaro.slots.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brisaro.slots.SlotsApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.DebugLogger;
import unnamed.GraphicsConfig;
import unnamed.Paylines;
import unnamed.ReelSymbolGroup;
import unnamed.ThemeFileStore;
import unnamed.WeightedSymbol;

/**
 * Has only static members and keeps no state between calls.
 */
public class SlotCommonGraphicsLoader {
	
	 /**
	  * Consumes the stream from its current position to the end but does not close it, so the
	  * caller still owns it. Any button or banner entry missing from the archive leaves its setter
	  * given null. The symbol sheet, coin sheet, line numbers sheet and win animation strip are
	  * sliced below, so those four must be present.
	  */
	 public static SlotCommonGraphics load(ZipInputStream inputStream, GraphicsConfig config, ThemeFileStore.ProgressCallback callback) throws IOException{
			
			Bitmap foregroundGraphic = null;
			Bitmap symbolSheet = null;		
			Bitmap linesButton = null;
			Bitmap linesButtonPressed = null;
			Bitmap linesButtonDisabled = null;
			Bitmap coinsButton = null;
			Bitmap coinsButtonPressed = null;
			Bitmap coinsButtonDisabled = null;
			Bitmap betMaxButton = null;
			Bitmap betMaxButtonPressed = null;
			Bitmap betMaxButtonDisabled = null;
			Bitmap spinButton = null;
			Bitmap spinButtonPressed = null;
			Bitmap spinButtonDisabled = null;
			Bitmap autoSpinButton = null;
			Bitmap autoSpinButtonPressed = null;
			Bitmap stopAutoSpinButton = null;
			Bitmap stopAutoSpinButtonPressed = null;
			Bitmap paytableButton = null;
			Bitmap paytableButtonPressed = null;
			Bitmap buyButton = null;
			Bitmap buyButtonPressed = null;
			Bitmap exitButton = null;
			Bitmap exitButtonPressed = null;
			Bitmap progressFilled = null;
			Bitmap soundEnabled = null;
			Bitmap soundEnabledPressed = null;
			Bitmap soundDisabled = null;
			Bitmap soundDisabledPressed = null;
			Bitmap linesBanner = null;
			Bitmap leverBackground = null;
			Bitmap lever = null;
			Bitmap levelUp = null;
			Bitmap newLines = null;
			Bitmap newMaxBet = null;
			Bitmap newThemeUnlocked = null;
			Bitmap coinSheet = null;
			
			Bitmap paytableBackground = null;
			Bitmap paytablePrevious = null;
			Bitmap paytablePreviousPressed = null;
			Bitmap paytableNext = null;
			Bitmap paytableNextPressed = null;
			Bitmap paytableItemBackground = null;
			Bitmap paytableSpecialItemBackground = null;
			Bitmap paytableExitButton = null;
			Bitmap paytableExitButtonPressed = null;
			
			Bitmap lineNumbers = null;
			Bitmap winAnimationBitmap = null;
			
			// expected entries: 55 fixed ones plus one per animated segment
			int totalNEntires = 55;
			// Counts the entries read so far; it is the numerator of the progress percentage.
			int i = 0;
			// Only segments whose symbol group has at least one symbol add to the expected total;
			// for example, three such segments give 55 + 3 = 58.
			for (int j = 0; j < config.getNumberOfSegments(); j++) {
				if (config.getSegments().getSegment(j).getSymbolGroup().getSymbols().size() > 0){
					totalNEntires++;
				}
			}
			// Holds one slot per segment, filled by index when an entry matches that segment's
			// symbol group name; a slot left null falls back to a single static frame further
			// down.
			Bitmap[] characterBitmaps = new Bitmap[config.getNumberOfSegments()];		
			
			ZipEntry entry;
			// getNextEntry positions the stream at the start of the next entry's data, so
			// decodeStream and saveEntry below read only that entry's bytes.
			while ((entry = inputStream.getNextEntry()) != null){
				i++;
				// Integer percent, truncated: entry 11 of 55 reports 20. Entries that the config
				// does not name still advance the count.
				callback.onProgress((int) ((((float)i / (float)totalNEntires) * 100)));
				String name = entry.getName();
				DebugLogger.log("TRACK", "name: " + name);
				
				// Matching ignores case, and the chain is ordered, so if two config names coincide
				// only the first branch receives the entry. An entry that none of them match falls
				// through to the per-segment search at the end.
				if (name.equalsIgnoreCase(config.getForegroundGraphicName())){
					foregroundGraphic = BitmapFactory.decodeStream(inputStream);					
				}
				else if (name.equalsIgnoreCase(config.getSymbolsImageName())){
					symbolSheet = BitmapFactory.decodeStream(inputStream);	
				}
				else if (name.equalsIgnoreCase(config.getLinesButtonName())){
					linesButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLinesButtonPressedName())){
					linesButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLinesButtonDisabledName())){
					linesButtonDisabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getCoinsButtonName())){
					coinsButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getCoinsButtonPressedName())){
					coinsButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getCoinsButtonDisabledName())){
					coinsButtonDisabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getBetMaxButtonName())){
					betMaxButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getBetMaxButtonPressedName())){
					betMaxButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getBetMaxButtonDisabledName())){
					betMaxButtonDisabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSpinButtonName())){
					spinButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSpinButtonPressedName())){
					spinButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSpinButtonDisabledName())){
					spinButtonDisabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getAutoSpinButtonName())){
					autoSpinButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getAutoSpinButtonPressedName())){
					autoSpinButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getStopAutoSpinButtonName())){
					stopAutoSpinButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getStopAutoSpinButtonPressedName())){
					stopAutoSpinButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableButtonName())){
					paytableButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableButtonPressedName())){
					paytableButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getBuyButtonName())){
					buyButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getBuyButtonPressedName())){
					buyButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getExitButtonName())){
					exitButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getExitButtonPressedName())){
					exitButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getProgressFilledName())){
					progressFilled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSoundEnabledName())){
					soundEnabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSoundEnabledPressedName())){
					soundEnabledPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSoundDisabledName())){
					soundDisabled = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getSoundDisabledPressedName())){
					soundDisabledPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getWinAnimation().getName())){
					winAnimationBitmap = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLinesBannerName())){
					linesBanner = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLineNumbersName())){
					lineNumbers = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLeverBackgroundName())){
					leverBackground = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLeverName())){
					lever = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getLevelUpName())){
					levelUp = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getNewLinesName())){
					newLines = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getNewMaxBetName())){
					newMaxBet = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getNewThemeUnlockedName())){
					newThemeUnlocked = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getCoinAnimationName())){
					coinSheet = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableBackgroundName())){
					paytableBackground = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytablePreviousButtonName())){
					paytablePrevious = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytablePreviousButtonPressedName())){
					paytablePreviousPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableNextButtonName())){
					paytableNext = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableNextButtonPressedName())){
					paytableNextPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableItemBackgroundName())){
					paytableItemBackground = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableSpecialItemBackgroundName())){
					paytableSpecialItemBackground = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableExitButtonName())){
					paytableExitButton = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getPaytableExitButtonPressedName())){
					paytableExitButtonPressed = BitmapFactory.decodeStream(inputStream);
				}
				else if (name.equalsIgnoreCase(config.getFirstExtraFileName())){
					// Extra files are not decoded but written out under the entry's own name.
					saveEntry(name, inputStream);					
				}
				else if (name.equalsIgnoreCase(config.getThirdExtraFileName())){
					saveEntry(name, inputStream);					
				}
				else if (name.equalsIgnoreCase(config.getSecondExtraFileName())){
					saveEntry(name, inputStream);					
				}
				else {
					// Segments are searched in index order. A symbol group name match decodes into
					// that segment's slot and stops the search, while an extra file name match
					// saves the entry and the search goes on.
					for (int j = 0; j < config.getNumberOfSegments(); j++) {
						if (name.equalsIgnoreCase(config.getSegments().getSegment(j).getSymbolGroup().getName())){
							characterBitmaps[j] = BitmapFactory.decodeStream(inputStream);	
							break;
						}
						else if (name.equalsIgnoreCase(config.getSegments().getSegment(j).getExtraFileName())){
							saveEntry(name, inputStream);
						}
					}
				}
			}
			
			
			// The symbol sheet is a grid three cells wide, with square cells of side width/3.
			// Column 0 holds normal, column 1 moving and column 2 winning images, one row per
			// segment. For a 300-pixel-wide sheet, segment 2's moving symbol is the 100x100 cell
			// at x=100, y=200.
			Bitmap[] normalSymbols = new Bitmap[config.getNumberOfSegments()];
			Bitmap[] movingSymbols = new Bitmap[config.getNumberOfSegments()];
			Bitmap[] winningSymbols = new Bitmap[config.getNumberOfSegments()];
			for (int j = 0; j < normalSymbols.length; j++) {
				normalSymbols[j] = Bitmap.createBitmap(symbolSheet,
						0,
						symbolSheet.getWidth() / 3 * j,
						symbolSheet.getWidth() / 3,
						symbolSheet.getWidth() / 3);						
			}
			for (int j = 0; j < movingSymbols.length; j++) {
				movingSymbols[j] = Bitmap.createBitmap(symbolSheet,
						symbolSheet.getWidth() / 3,
						symbolSheet.getWidth() / 3 * j,
						symbolSheet.getWidth() / 3,
						symbolSheet.getWidth() / 3);						
			}
			for (int j = 0; j < winningSymbols.length; j++) {
				winningSymbols[j] = Bitmap.createBitmap(symbolSheet,
						symbolSheet.getWidth() * 2 / 3,
						symbolSheet.getWidth() / 3 * j,
						symbolSheet.getWidth() / 3,
						symbolSheet.getWidth() / 3);						
			}
			
			// The animation count comes from the sheet's row count, height divided by cell size: a
			// 300x800 sheet gives 800/100 = 8. characterBitmaps and normalSymbols are sized by
			// segment count, so the sheet must have no more rows than there are segments.
			SpriteAnimation[] spriteAnimation = new SpriteAnimation[symbolSheet.getHeight() / (symbolSheet.getWidth() / 3)];
			for (int j = 0; j < spriteAnimation.length; j++) {
				spriteAnimation[j] = new SpriteAnimation();
				if (characterBitmaps[j] != null){
					ReelSymbolGroup sg = config.getSegments().getSegment(j).getSymbolGroup();
					int symbolsInReel = sg.getSymbols().size();
					// There is one frame per symbol in the segment's group. The character strip is
					// a horizontal row of square frames whose side is the strip height, so with a
					// height of 64, frame k starts at x = 64*k.
					spriteAnimation[j].frames = new Frame[symbolsInReel];
					for (int k = 0; k < symbolsInReel; k++) {
						spriteAnimation[j].frames[k] = new Frame();
						spriteAnimation[j].frames[k].frame = Bitmap.createBitmap(characterBitmaps[j], characterBitmaps[j].getHeight() * k,
								0,
								characterBitmaps[j].getHeight(),
								characterBitmaps[j].getHeight());
						// Each frame's duration share is the weight of the symbol at the same list
						// index. The cast requires every symbol in the group to be a
						// WeightedSymbol.
						spriteAnimation[j].frames[k].durationPercentage = (((WeightedSymbol)sg.getSymbols().get(k)).getWeight());
					}
				}
				else {
					// Without a character strip, the segment gets a one-frame animation that
					// reuses its normal symbol image with a duration share of 1.
					spriteAnimation[j].frames = new Frame[1];
					spriteAnimation[j].frames[0] = new Frame();
					// create a image for fall off
					spriteAnimation[j].frames[0].frame = normalSymbols[j];	
					
					spriteAnimation[j].frames[0].durationPercentage = (1);
					
				}
			}
			
			
			// Coin frames are squares whose side equals the sheet height, laid side by side. The
			// frame count is width divided by height, truncated, so a 480x60 sheet yields 8 frames
			// of 60x60, and any leftover columns are dropped.
			int coinAnimationFrameWidth = coinSheet.getHeight();
			int coinAnimationFrameSize = coinSheet.getWidth() / coinSheet.getHeight();
				
			Bitmap[] coinImage = new Bitmap[coinAnimationFrameSize];
			for (int j = 0; j < coinImage.length; j++) {
				coinImage[j] = Bitmap.createBitmap(
						coinSheet, 
						coinAnimationFrameWidth * j, 
						0, 
						coinAnimationFrameWidth, 
						coinAnimationFrameWidth);
			}
			
			SlotCommonGraphics graphics = new SlotCommonGraphics();
			graphics.setBetMaxButtonDisabledImage(betMaxButtonDisabled);
			graphics.setBetMaxButtonImage(betMaxButton);
			graphics.setBetMaxButtonPressedImage(betMaxButtonPressed);
			graphics.setBuyButtonImage(buyButton);
			graphics.setBuyButtonPressedImage(buyButtonPressed);
			graphics.setCoinsButtonDisabledImage(coinsButtonDisabled);
			graphics.setCoinsButtonImage(coinsButton);
			graphics.setCoinsButtonPressedImage(coinsButtonPressed);
			graphics.setExitButtonImage(exitButton);
			graphics.setExitButtonPressedImage(exitButtonPressed);			
			graphics.setForegroundGraphic(foregroundGraphic);
			graphics.setLinesButtonDisabledImage(linesButtonDisabled);
			graphics.setLinesButtonImage(linesButton);
			graphics.setLinesButtonPressedImage(linesButtonPressed);
			graphics.setNormalSymbols(normalSymbols);
			graphics.setMovingSymbols(movingSymbols);
			graphics.setWinningSymbols(winningSymbols);
			graphics.setSpriteAnimation(spriteAnimation);
			graphics.setNumberOfSegments(config.getNumberOfSegments());
			graphics.setPaytableButtonImage(paytableButton);
			graphics.setPaytableButtonPressedImage(paytableButtonPressed);
			graphics.setProgressFilledImage(progressFilled);
			graphics.setSoundDisabledImage(soundDisabled);
			graphics.setSoundDisabledPressedImage(soundDisabledPressed);
			graphics.setSoundEnabledImage(soundEnabled);
			graphics.setSoundEnabledPressedImage(soundEnabledPressed);
			graphics.setSpinButtonImage(spinButton);
			graphics.setSpinButtonPressedImage(spinButtonPressed);
			graphics.setSpinButtonDisabledImage(spinButtonDisabled);
			graphics.setAutoSpinButtonImage(autoSpinButton);
			graphics.setAutoSpinButtonPressedImage(autoSpinButtonPressed);
			graphics.setStopAutoSpinButtonImage(stopAutoSpinButton);
			graphics.setStopAutoSpinButtonPressedImage(stopAutoSpinButtonPressed);
			graphics.setLinesBannerImage(linesBanner);
			graphics.setLeverBackgroundImage(leverBackground);
			graphics.setLeverImage(lever);
			graphics.setLevelUpImage(levelUp);
			graphics.setNewLinesImage(newLines);
			graphics.setNewMaxBetImage(newMaxBet);
			graphics.setNewThemeUnlockedImage(newThemeUnlocked);
			graphics.setCoinImage(coinImage);
			
			// The line numbers sheet is stacked vertically, one band per payline pattern, with
			// band height equal to sheet height divided by the pattern count. For example, 20
			// patterns on a 400-pixel-tall sheet give 20-pixel bands at y = 20*j.
			Bitmap[] lineNumbersImages = new Bitmap[Paylines.PATTERNS.length];
			int lineNumberImageWidth = lineNumbers.getWidth();
			int lineNumberImageHeight = lineNumbers.getHeight() / Paylines.PATTERNS.length;
			for (int j = 0; j < lineNumbersImages.length; j++) {
				lineNumbersImages[j] = Bitmap.createBitmap(lineNumbers,
						0,
						j * lineNumberImageHeight,
						lineNumberImageWidth,
						lineNumberImageHeight);
			}
			graphics.setLineNumberImages(lineNumbersImages);
			
			// paytable
			graphics.setPaytableBackgroundImage(paytableBackground);
			graphics.setPaytablePreviousButtonImage(paytablePrevious);
			graphics.setPaytablePreviousButtonPressedImage(paytablePreviousPressed);
			graphics.setPaytableNextButtonImage(paytableNext);
			graphics.setPaytableNextButtonPressedImage(paytableNextPressed);
			graphics.setPaytableItemBackgroundImage(paytableItemBackground);
			graphics.setPaytableSpecialItemBackgroundImage(paytableSpecialItemBackground);
			graphics.setPaytableExitButtonImage(paytableExitButton);
			graphics.setPaytableExitButtonPressedImage(paytableExitButtonPressed);
			
			// Text colors are copied unchanged from the config.
			graphics.setColorOfBalanceText(config.getColorOfBalanceText());
			graphics.setColorOfLevelText(config.getColorOfLevelText());
			graphics.setColorOfValueText(config.getColorOfValueText());
			graphics.setColorOfWinText(config.getColorOfWinText());
			graphics.setColorOfPaylineNumberText(config.getColorOfPaylineNumberText());
			graphics.setColorOfSpecialSymbolText(config.getColorOfSpecialSymbolText());
			graphics.setColorOfNormalSymbolText(config.getColorOfNormalSymbolText());
			graphics.setColorOfSpecialSymbolDescriptionText(config.getColorOfSpecialSymbolDescriptionText());
			
			graphics.setColorOfLevelUpBonusCoinsText(config.getColorOfLevelUpBonusCoinsText());
			graphics.setColorOfLevelUpNewMaxBetText(config.getColorOfLevelUpNewMaxBetText());
			graphics.setColorOfLevelUpLevelText(config.getColorOfLevelUpLevelText());
			graphics.setColorOfLevelUpNewThemeText(config.getColorOfLevelUpNewThemeText());
			
			// The frame count comes from the win animation group's symbol list, and the strip is
			// split into equal-width, full-height columns: a 600-pixel strip with 6 symbols gives
			// 100-pixel frames. The j-th symbol's weight becomes the j-th frame's duration share.
			SpriteAnimation winAnimation = new SpriteAnimation();
			winAnimation.frames = new Frame[config.getWinAnimation().getSymbols().size()];
			int width = winAnimationBitmap.getWidth() / winAnimation.frames.length;
			for (int j = 0; j < winAnimation.frames.length; j++) {
				winAnimation.frames[j] = new Frame();
				winAnimation.frames[j].durationPercentage = (((WeightedSymbol)config.getWinAnimation().getSymbols().get(j)).getWeight());
				winAnimation.frames[j].frame = Bitmap.createBitmap(
						winAnimationBitmap,
						width * j,
						0,
						width,
						winAnimationBitmap.getHeight());
			}
			graphics.setWinAnimation(winAnimation);
			
			return graphics;
		}
		
		/**
		 * Copies the rest of the current zip entry into a private app file named after the entry,
		 * 1 KiB at a time, until read returns -1 at the entry's end. The output stream is closed
		 * in the finally block even if reading or writing throws. The zip stream stays open so the
		 * caller can move on to the next entry.
		 */
		private static void saveEntry(String filename, ZipInputStream inputStream) throws IOException{
			
			// MODE_PRIVATE replaces any existing file with the same name.
			FileOutputStream outputStream = SlotsApplication.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
			
			byte[] buffer = new byte[1024];
			int count = -1;
			try {
				while ((count = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
			} finally {
				outputStream.close();
			}
			
			
		}
}

package unnamed;

/*
 * slot_configuration.xml, the first entry of a theme zip (SlotsApplication.initSlotConfiguration):
 *
 * <slotConfiguration>
 *   <config themeId="7" reelCount="5" rowCount="10" reelLength="10" paylineCount="25">
 *     <files foregroundGraphic="foreground.png" symbolsImage="symbols.png" ... firstExtraFile="win.mp3"/>
 *     <colors balanceText="#FFFFFFFF" levelText="#FFFFFFFF" ... />
 *     <winAnimation name="win_animation.png">
 *       <frame weight="0.5"/> <frame weight="0.5"/>
 *     </winAnimation>
 *     <symbol type="WILD" name="wild" label="Wild" count="1" animation="wild_animation.png" extraFile="wild.mp3">
 *       <payout count="5" value="1000"/> <payout count="4" value="200"/>
 *       <frame weight="0.25"/> ...
 *     </symbol>
 *     ... one <symbol> per symbol id, in id order
 *   </config>
 *   ... more <config> elements; initSlotConfiguration keeps the last one with the wanted themeId
 * </slotConfiguration>
 *
 * config: themeId is the theme's id; reelCount 3 or 5; paylineCount 5 (3 reels) or 25 (5 reels);
 * rowCount is the number of rows per reel in a spin answer's slotState, and reelLength the strip
 * length Reel draws from (10, with rows 0 to 2 shown). All five are required integers.
 * files: every attribute is a zip entry name. Image names: foregroundGraphic, symbolsImage,
 * linesButton, linesButtonPressed, linesButtonDisabled, coinsButton, coinsButtonPressed,
 * coinsButtonDisabled, betMaxButton, betMaxButtonPressed, betMaxButtonDisabled, spinButton,
 * spinButtonPressed, spinButtonDisabled, autoSpinButton, autoSpinButtonPressed, stopAutoSpinButton,
 * stopAutoSpinButtonPressed, paytableButton, paytableButtonPressed, buyButton, buyButtonPressed,
 * exitButton, exitButtonPressed, progressFilled, soundEnabled, soundEnabledPressed, soundDisabled,
 * soundDisabledPressed, linesBanner, lineNumbers, leverBackground, lever, levelUp, newLines,
 * newMaxBet, newThemeUnlocked, coinAnimation, paytableBackground, paytablePreviousButton,
 * paytablePreviousButtonPressed, paytableNextButton, paytableNextButtonPressed,
 * paytableItemBackground, paytableSpecialItemBackground, paytableExitButton,
 * paytableExitButtonPressed. Copied files: firstExtraFile, secondExtraFile, thirdExtraFile (the slot
 * screen plays win.mp3, spin.mp3 and background.mp3 from these).
 * colors (all required, Color.parseColor form): balanceText, levelText, valueText, winText,
 * paylineNumberText, specialSymbolText, normalSymbolText, specialSymbolDescriptionText,
 * levelUpBonusCoinsText, levelUpNewMaxBetText, levelUpLevelText, levelUpNewThemeText.
 * winAnimation: name is the zip entry of the win sprite strip, one equal-width frame per <frame>;
 * weight is the frame's share of the animation time.
 * symbol: the n-th <symbol> is symbol id n and row n of the symbols sheet. The first three are
 * the special ones (paytable page 2), the others the normal ones. type is NORMAL, WILD, SCATTER or
 * BONUS; name and label are text; count (optional, 0 when absent) is kept on the ReelSymbol;
 * payout maps a count of symbols (2 to 5) to its multiplier; animation (optional) is the zip
 * entry of a strip of square frames, one per <frame>; extraFile (optional) is copied like the
 * config's extra files (wild.mp3, scatter.mp3, bonus.mp3 for the special symbols).
 */

import android.graphics.Color;

import com.brisaro.slots.configuration.SymbolType;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class GraphicsConfigParser {

	/**
	 * Reads the stream to its end, so on a zip stream it takes the current entry only.
	 */
	public static List<GraphicsConfig> parse(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();

		List<GraphicsConfig> configs = new ArrayList<GraphicsConfig>();
		NodeList configElements = root.getElementsByTagName("config");
		for (int i = 0; i < configElements.getLength(); i++) {
			configs.add(parseConfig((Element) configElements.item(i)));
		}
		return configs;
	}

	private static GraphicsConfig parseConfig(Element config) {
		Map<String, String> files = new HashMap<String, String>();
		NamedNodeMap fileAttributes = child(config, "files").getAttributes();
		for (int i = 0; i < fileAttributes.getLength(); i++) {
			Node attribute = fileAttributes.item(i);
			files.put(attribute.getNodeName(), attribute.getNodeValue());
		}

		Map<String, Integer> colors = new HashMap<String, Integer>();
		NamedNodeMap colorAttributes = child(config, "colors").getAttributes();
		for (int i = 0; i < colorAttributes.getLength(); i++) {
			Node attribute = colorAttributes.item(i);
			colors.put(attribute.getNodeName(), Color.parseColor(attribute.getNodeValue()));
		}

		Element winAnimationElement = child(config, "winAnimation");
		ReelSymbolGroup winAnimation = new ReelSymbolGroup(frames(winAnimationElement));
		winAnimation.setName(attribute(winAnimationElement, "name"));

		List<ReelSymbol> symbols = new ArrayList<ReelSymbol>();
		List<GraphicsConfig.Segment> segments = new ArrayList<GraphicsConfig.Segment>();
		NodeList symbolElements = config.getElementsByTagName("symbol");
		for (int i = 0; i < symbolElements.getLength(); i++) {
			Element symbol = (Element) symbolElements.item(i);

			Map<Integer, Integer> payouts = new HashMap<Integer, Integer>();
			NodeList payoutElements = symbol.getElementsByTagName("payout");
			for (int j = 0; j < payoutElements.getLength(); j++) {
				Element payout = (Element) payoutElements.item(j);
				payouts.put(Integer.parseInt(payout.getAttribute("count")), Integer.parseInt(payout.getAttribute("value")));
			}

			ReelSymbolGroup group = new ReelSymbolGroup(frames(symbol));
			group.setName(attribute(symbol, "animation"));

			String count = attribute(symbol, "count");
			symbols.add(new ReelSymbol(i, SymbolType.valueOf(symbol.getAttribute("type")), count == null ? 0 : Integer.parseInt(count),
					payouts, attribute(symbol, "label"), group, attribute(symbol, "name")));
			segments.add(new GraphicsConfig.Segment(group, attribute(symbol, "extraFile")));
		}

		return new GraphicsConfig(
				Integer.parseInt(config.getAttribute("themeId")),
				Integer.parseInt(config.getAttribute("reelCount")),
				Integer.parseInt(config.getAttribute("rowCount")),
				Integer.parseInt(config.getAttribute("reelLength")),
				Integer.parseInt(config.getAttribute("paylineCount")),
				files,
				colors,
				new ReelStrip(symbols),
				new GraphicsConfig.Segments(segments),
				winAnimation);
	}

	/**
	 * The frame at index k of the list is frame k of the strip.
	 */
	private static List<WeightedSymbol> frames(Element parent) {
		List<WeightedSymbol> frames = new ArrayList<WeightedSymbol>();
		NodeList frameElements = parent.getElementsByTagName("frame");
		for (int i = 0; i < frameElements.getLength(); i++) {
			frames.add(new WeightedSymbol(Float.parseFloat(((Element) frameElements.item(i)).getAttribute("weight")), i));
		}
		return frames;
	}

	private static Element child(Element parent, String name) {
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}

/*
 * Parses the fixed XML in SAMPLE with GraphicsConfigParser and checks the resulting GraphicsConfig
 * objects field by field. The first test covers the config-level sizes, file names, colors and win
 * animation of both configs. The second covers the symbols, in document order, and the segments
 * that hold each symbol's animation and extra file, matched to the symbols by index. SAMPLE and
 * parseSample are public static, so other test classes can use the same data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisaro.slots.configuration.SymbolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** slot_configuration.xml read into the configs the slot screen and the graphics loader use. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsConfigParserTest {

	/** A three-reel config, then a five-reel one with the four kinds of symbol. */
	public static final String SAMPLE = "<slotConfiguration>\n"
			+ "<config themeId=\"1\" reelCount=\"3\" rowCount=\"10\" reelLength=\"10\" paylineCount=\"5\">\n"
			+ "<files foregroundGraphic=\"classic.png\"/><colors balanceText=\"#FFFFFFFF\"/>\n"
			+ "<winAnimation name=\"win.png\"><frame weight=\"1\"/></winAnimation>\n"
			+ "<symbol type=\"NORMAL\" name=\"bar\" label=\"Bar\"><payout count=\"3\" value=\"20\"/></symbol>\n"
			+ "</config>\n"
			+ "<config themeId=\"2\" reelCount=\"5\" rowCount=\"10\" reelLength=\"10\" paylineCount=\"25\">\n"
			+ "<files foregroundGraphic=\"foreground.png\" symbolsImage=\"symbols.png\" firstExtraFile=\"win.mp3\"/>\n"
			+ "<colors balanceText=\"#FF00FF00\" winText=\"#80112233\"/>\n"
			+ "<winAnimation name=\"win_animation.png\"><frame weight=\"0.25\"/><frame weight=\"0.75\"/></winAnimation>\n"
			+ "<symbol type=\"WILD\" name=\"wild\" label=\"Wild\" count=\"2\" animation=\"wild_animation.png\" extraFile=\"wild.mp3\">"
			+ "<payout count=\"5\" value=\"1000\"/><payout count=\"3\" value=\"50\"/><frame weight=\"0.5\"/><frame weight=\"0.5\"/></symbol>\n"
			+ "<symbol type=\"SCATTER\" name=\"scatter\" label=\"Scatter\"><payout count=\"3\" value=\"5\"/></symbol>\n"
			+ "<symbol type=\"BONUS\" name=\"bonus\" label=\"Bonus\"><payout count=\"3\" value=\"10\"/></symbol>\n"
			+ "<symbol type=\"NORMAL\" name=\"cherry\" label=\"Cherry\"><payout count=\"2\" value=\"2\"/><payout count=\"3\" value=\"5\"/></symbol>\n"
			+ "</config>\n"
			+ "</slotConfiguration>\n";

	public static List<GraphicsConfig> parseSample() throws Exception {
		// The sample is turned into UTF-8 bytes because the parser takes a stream, and each call
		// parses afresh, so the tests never share parsed objects.
		return GraphicsConfigParser.parse(new ByteArrayInputStream(SAMPLE.getBytes(StandardCharsets.UTF_8)));
	}

	/** Each config keeps its own sizes, files, colors, win animation and symbols, in document order. */
	@Test
	public void eachConfigIsReadWithItsOwnParts() throws Exception {
		List<GraphicsConfig> configs = parseSample();
		// Two config elements give two entries, and the order of the list is the order of the
		// document.
		assertEquals(2, configs.size());
		assertEquals(1, configs.get(0).getThemeId());
		assertEquals(3, configs.get(0).getReelCount());
		assertEquals("classic.png", configs.get(0).getForegroundGraphicName());
		// The first config has one symbol element, so symbols are counted per config, not across
		// the whole document.
		assertEquals(1, configs.get(0).getSymbolCount());

		GraphicsConfig config = configs.get(1);
		assertEquals(2, config.getThemeId());
		assertEquals(5, config.getReelCount());
		assertEquals(10, config.getRowCount());
		assertEquals(10, config.getReelLength());
		assertEquals(25, config.getPaylineCount());
		assertEquals("foreground.png", config.getForegroundGraphicName());
		assertEquals("symbols.png", config.getSymbolsImageName());
		assertEquals("win.mp3", config.getFirstExtraFileName());
		// No linesButton attribute appears under files, so the getter gives null rather than a
		// default name.
		assertNull(config.getLinesButtonName());
		// Colors are #AARRGGBB strings read as ARGB ints: #FF00FF00 becomes 0xFF00FF00, and
		// #80112233 keeps its 0x80 alpha, which makes it a negative int.
		assertEquals(0xFF00FF00, config.getColorOfBalanceText());
		assertEquals(0x80112233, config.getColorOfWinText());

		assertEquals("win_animation.png", config.getWinAnimation().getName());
		assertEquals(2, config.getWinAnimation().getSymbols().size());
		// A delta of 0 works because 0.25 and 0.75 are exact in binary floating point.
		assertEquals(0.25f, config.getWinAnimation().getSymbols().get(0).getWeight(), 0);
		assertEquals(0.75f, config.getWinAnimation().getSymbols().get(1).getWeight(), 0);
	}

	/** Symbol n is the n-th element: its type, payouts, name, animation and extra file; absent ones are null. */
	@Test
	public void symbolsAreNumberedInDocumentOrder() throws Exception {
		GraphicsConfig config = parseSample().get(1);
		assertEquals(4, config.getSymbolCount());
		// The types expected in the order the symbol elements appear: wild, scatter, bonus, then
		// cherry.
		SymbolType[] types = {SymbolType.WILD, SymbolType.SCATTER, SymbolType.BONUS, SymbolType.NORMAL};
		for (int i = 0; i < 4; i++) {
			// getOrder equals the index, so order numbers start at 0 within each config.
			assertEquals(i, config.getSymbolSet().getSymbol(i).getOrder());
			assertEquals(types[i], config.getSymbolSet().getSymbol(i).getType());
		}

		ReelSymbol wild = config.getSymbolSet().getSymbol(0);
		Map<Integer, Integer> payouts = new HashMap<Integer, Integer>();
		payouts.put(5, 1000);
		payouts.put(3, 50);
		// The payout elements become a map from count to value, and the frame children of the same
		// symbol element add nothing to it.
		assertEquals(payouts, wild.getPayouts());
		assertEquals("wild", wild.getName());
		// A symbol's animation name, frames and extra file sit on the segment with the same index,
		// not on the ReelSymbol; segment 0 belongs to wild.
		assertEquals("wild_animation.png", config.getSegments().getSegment(0).getSymbolGroup().getName());
		assertEquals(2, config.getSegments().getSegment(0).getSymbolGroup().getSymbols().size());
		assertEquals("wild.mp3", config.getSegments().getSegment(0).getExtraFileName());

		ReelSymbol cherry = config.getSymbolSet().getSymbol(3);
		assertEquals("cherry", cherry.getName());
		// Cherry pays for counts 2 and 3, and count 2 maps to value 2.
		assertEquals(Integer.valueOf(2), cherry.getPayouts().get(2));
		assertEquals(2, cherry.getPayouts().size());
		// Cherry has no animation, frames or extraFile, but its segment still exists, with a null
		// name, an empty frame list and a null extra file.
		assertNull(config.getSegments().getSegment(3).getSymbolGroup().getName());
		assertEquals(0, config.getSegments().getSegment(3).getSymbolGroup().getSymbols().size());
		assertNull(config.getSegments().getSegment(3).getExtraFileName());
	}
}

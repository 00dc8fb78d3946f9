/*
 * Checks NumberFormatter's two outputs: full amounts with comma thousands separators, negatives
 * included, and compact amounts with K, M or B suffixes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How chips, diamonds and prizes are written on the screens. */
public class NumberFormatterTest {

	@Test
	public void amountsGetThousandsSeparators() {
		assertEquals("0", NumberFormatter.format(0));
		assertEquals("999", NumberFormatter.format(999));
		assertEquals("1,234,567", NumberFormatter.format(1234567));
		assertEquals("-10,000", NumberFormatter.format(-10000));
	}

	@Test
	public void compactAmountsKeepOneDecimalUnlessItIsZero() {
		assertEquals("999", NumberFormatter.formatCompact(999));
		assertEquals("1K", NumberFormatter.formatCompact(1000));
		assertEquals("1.5K", NumberFormatter.formatCompact(1500));
		assertEquals("2M", NumberFormatter.formatCompact(2000000));
		// 3,250,000,000 is beyond the int range, hence the long literal, and it is written 3.2B,
		// not 3.3B.
		assertEquals("3.2B", NumberFormatter.formatCompact(3250000000L));
	}
}

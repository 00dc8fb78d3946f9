package unnamed;

import java.util.Locale;

/**
 * Amounts are written with comma thousands separators, e.g. 1234567 gives "1,234,567".
 * formatCompact shortens them with K, M or B, e.g. 1500 gives "1.5K" and 2000000 gives "2M".
 */
public class NumberFormatter
{
	public static String format(long value)
	{
		return String.format(Locale.US, "%,d", value);
	}

	public static String formatNumber(long value)
	{
		return format(value);
	}

	public static String formatMoney(long value)
	{
		return format(value);
	}

	public static String formatAmount(long value)
	{
		return format(value);
	}

	public static String formatReward(long value)
	{
		return format(value);
	}

	public static String formatCompact(long value)
	{
		long absolute = Math.abs(value);
		if (absolute >= 1000000000L)
			return compact(value, 1000000000L, "B");
		if (absolute >= 1000000L)
			return compact(value, 1000000L, "M");
		if (absolute >= 1000L)
			return compact(value, 1000L, "K");
		return String.valueOf(value);
	}

	// One decimal is kept, and dropped when it is zero: 1500 gives "1.5K", 1000 gives "1K".
	private static String compact(long value, long unit, String suffix)
	{
		long tenths = value * 10 / unit;
		if (tenths % 10 == 0)
			return (tenths / 10) + suffix;
		return String.format(Locale.US, "%.1f%s", tenths / 10.0, suffix);
	}
}

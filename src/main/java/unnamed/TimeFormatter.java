/*
 * Formats a past date as "N seconds/minutes/hours ago" text when it is under a day old, and as a
 * day-and-date pattern otherwise. It also breaks a millisecond duration into days, hours, minutes
 * and seconds, either as text or as an array.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter
{
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
	static
	{
		dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
	}

	public static String formatTimeAgo(Context context, Date oldDate)
	{
		// A future date gives a negative duration, which falls into the seconds branch.
		long duration = System.currentTimeMillis() - oldDate.getTime();
		String result;
		long temp;

		if(duration < 60000)
		{
			temp = duration/1000;
			// The singular string is used only for exactly 1, so 0 takes the plural. Example:
			// 90000 ms is 1 minute and uses minute_ago.
			result = temp + " " + (temp == 1 ? context.getString(R.string.second_ago) : context.getString(R.string.seconds_ago));
		}
		else if(duration < 3600000)
		{
			temp = duration / 60000;
			result = temp + " " + (temp == 1 ? context.getString(R.string.minute_ago) : context.getString(R.string.minutes_ago));
		}
		else if(duration < 86400000)
		{
			temp = duration / 3600000;
			result = temp + " " + (temp == 1 ? context.getString(R.string.hour_ago) : context.getString(R.string.hours_ago));
		}
		else
		{
			result = dateFormat.format(oldDate);
		}

		return result;
	}

	public static String formatDuration(long durationMillis)
	{
		long seconds = durationMillis / 1000;

		long days = seconds / (24 * 3600);
		long remTime = seconds % (24 * 3600);

		long hours = remTime  /3600;
		remTime = remTime % 3600;

		long minutes = remTime / 60;
		remTime = remTime % 60;

		// Example: 90061000 ms is 90061 s, which splits into 1 day and 3661 s, then 1 h 1 min 1 s,
		// giving "1d:1:01:01"; 3661000 ms gives "1:01:01".
		return days > 0 ? String.format("%dd:%d:%02d:%02d", days, hours, minutes, remTime)
				: String.format("%d:%02d:%02d", hours, minutes, remTime);
	}

	public static long[] splitDuration(long durationMillis)
	{
		// Holds days, hours, minutes and seconds in that order, using the same arithmetic as
		// formatDuration.
		long[] split = new long[4];
		long seconds = durationMillis / 1000;

		long days = seconds / (24 * 3600);
		long remTime = seconds % (24 * 3600);

		long hours = remTime  /3600;
		remTime = remTime % 3600;

		long minutes = remTime / 60;
		remTime = remTime % 60;

		split[0] = days;
		split[1] = hours;
		split[2] = minutes;
		split[3] = remTime;

		return split;
	}
}

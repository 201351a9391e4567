/*
 * Formats a millisecond duration as day, hour, minute, second and millisecond parts with unit
 * suffixes, leaving out zero parts; zero or negative input gives the text for zero milliseconds.
 */
package com.symero.utils.date;

public class DateKit {

	public static final String timeDifferenceFormat(long timeDifference) {

		String reval = null;

		if (0l >= timeDifference) {

			reval = "0毫秒";

		} else {

			final int SS_IN_MS = 1000;
			final int MIN_IN_MS = 60 * SS_IN_MS;
			final int HOUR_IN_MS = 60 * MIN_IN_MS;
			final int DAY_IN_MS = 24 * HOUR_IN_MS;

			// Each part is what remains after the larger units, divided by its own unit: 90061001
			// gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, while 60000 yields only the minute
			// part.
			long day = timeDifference / DAY_IN_MS;
			long hour = (timeDifference - day * DAY_IN_MS) / HOUR_IN_MS;
			long minute = (timeDifference - (day * DAY_IN_MS) - (hour * HOUR_IN_MS)) / MIN_IN_MS;
			long second = (timeDifference - (day * DAY_IN_MS) - (hour * HOUR_IN_MS) - (minute * MIN_IN_MS)) / SS_IN_MS;
			long milliSecond = timeDifference - (day * DAY_IN_MS) - (hour * HOUR_IN_MS) - (minute * MIN_IN_MS) - (second * SS_IN_MS);

			StringBuilder sb = new StringBuilder();

			if (day > 0)
				sb.append(day + "天");

			if (hour > 0)
				sb.append(hour + "小时");

			if (minute > 0)
				sb.append(minute + "分");

			if (second > 0)
				sb.append(second + "秒");

			if (milliSecond > 0)
				sb.append(milliSecond + "毫秒");

			reval = sb.toString();

		}

		return reval;

	}

}

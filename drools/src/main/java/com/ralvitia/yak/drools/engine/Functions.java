package com.ralvitia.yak.drools.engine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date functions that the generated rule text calls.
 */
public class Functions {

	private static final Pattern OFFSET = Pattern.compile("([+-])(\\d+)([a-zA-Z]+)");
	/** SmartGWT's time units, small to large */
	private static final List<String> UNITS = Arrays.asList("ms", "s", "mn", "h", "d", "w", "m", "q", "y", "dc", "c");
	private static final int[] FIELDS = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
			Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH,
			Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR };
	private static final int[] TIMES = { 1, 1, 1, 1, 1, 1, 1, 3, 1, 10, 100 };
	/** SmartGWT's named relative dates: name, offset, and start (-) or end (+) of which unit */
	private static final String[][] NAMED = { { "$now", "+0ms", "" },
			{ "$today", "+0d", "-d" }, { "$startOfToday", "+0d", "-d" }, { "$endOfToday", "+0d", "+d" },
			{ "$yesterday", "-1d", "-d" }, { "$startOfYesterday", "-1d", "-d" }, { "$endOfYesterday", "-1d", "+d" },
			{ "$tomorrow", "+1d", "-d" }, { "$startOfTomorrow", "+1d", "-d" }, { "$endOfTomorrow", "+1d", "+d" },
			{ "$weekAgo", "-1w", "-d" }, { "$weekFromNow", "+1w", "-d" },
			{ "$monthAgo", "-1m", "-d" }, { "$monthFromNow", "+1m", "-d" },
			{ "$startOfWeek", "+0w", "-w" }, { "$endOfWeek", "+0w", "+w" },
			{ "$startOfMonth", "+0m", "-m" }, { "$endOfMonth", "+0m", "+m" },
			{ "$startOfYear", "+0y", "-y" }, { "$endOfYear", "+0y", "+y" } };

	/** parses a date written as yyyy-MM-dd HH:mm */
	public static Date toDate(String value) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException(value, e);
		}
	}

	/**
	 * The date, from now, of a SmartGWT relative date: a name such as $today, or a signed offset such
	 * as -1d or +2w; an upper-case unit (+1D) goes to the end (+) or start (-) of that unit.
	 */
	public static Date rebuidDate(String value) {
		String round = "";
		for (String[] named : NAMED) {
			if (named[0].equals(value)) {
				value = named[1];
				round = named[2];
			}
		}
		Matcher m = OFFSET.matcher(value);
		if (!m.matches() || !UNITS.contains(m.group(3).toLowerCase()))
			throw new IllegalArgumentException(value);
		int unit = UNITS.indexOf(m.group(3).toLowerCase());
		Calendar cal = Calendar.getInstance();
		cal.add(FIELDS[unit], Integer.parseInt(m.group(1) + m.group(2)) * TIMES[unit]);
		if (!m.group(3).equals(m.group(3).toLowerCase()))
			round = m.group(1) + m.group(3).toLowerCase();
		if (round.length() == 0)
			return cal.getTime();
		// start of the unit, then for the end one unit on, less a millisecond
		int r = UNITS.indexOf(round.substring(1));
		int[] smaller = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY };
		for (int i = 0; i < Math.min(r, smaller.length); i++)
			cal.set(smaller[i], 0);
		if (r == 5)
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		if (r >= 6)
			cal.set(Calendar.DAY_OF_MONTH, 1);
		if (r >= 7)
			cal.set(Calendar.MONTH, r == 7 ? cal.get(Calendar.MONTH) / 3 * 3 : 0);
		if (r >= 9)
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) / TIMES[r] * TIMES[r]);
		if (round.startsWith("+")) {
			cal.add(FIELDS[r], TIMES[r]);
			cal.add(Calendar.MILLISECOND, -1);
		}
		return cal.getTime();
	}

}

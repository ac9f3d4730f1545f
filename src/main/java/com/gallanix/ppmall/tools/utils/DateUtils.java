package com.gallanix.ppmall.tools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a server time (yyyyMMddHHmmss) into a friendly text.
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * "刚刚" under a minute, then minutes, hours and days ago up to a week; older times, and
	 * times in the future, as the date. A text that is no server time comes back unchanged.
	 */
	public static String getStandardDate(String time) {
		Date date;
		try {
			// A new formatter on each call, because SimpleDateFormat is not thread-safe. The text
			// is read in the device's time zone.
			date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		long ago = System.currentTimeMillis() - date.getTime();
		// A negative gap means a time in the future, for example when clocks differ, and is shown
		// as the date.
		if (ago < 0 || ago >= 7 * DAY) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		} else if (ago >= DAY) {
			// Integer division rounds down: 47 hours ago gives "1天前".
			return ago / DAY + "天前";
		} else if (ago >= HOUR) {
			return ago / HOUR + "小时前";
		} else if (ago >= MINUTE) {
			return ago / MINUTE + "分钟前";
		}
		return "刚刚";
	}
}

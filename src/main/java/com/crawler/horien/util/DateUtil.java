/*
 * Offsets the current time by a day count given as a string.
 */
package com.crawler.horien.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时间之后若干天的时间
	 * @param days 天数
	 */
	public static Date getAfterDayDateAno(String days) {
		Calendar calendar = Calendar.getInstance();
		// "7" moves seven days ahead and keeps the time of day; non-numeric text throws
		// NumberFormatException.
		calendar.add(Calendar.DATE, Integer.parseInt(days));
		return calendar.getTime();
	}
}

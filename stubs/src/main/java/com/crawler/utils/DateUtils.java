// Stand-in for the maker's com.crawler.utils.DateUtils: the date helpers the project calls.
package com.crawler.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";
	private static final String LONG_DATE = "yyyyMMddHHmmss";

	public static String formatDateByFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date date) {
		return formatDateByFormat(date, DATE_TIME);
	}

	/**
	 * parses the text with the format; null when it does not parse
	 */
	public static Date toDate(String text, String format) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when it does not parse
	 */
	public static Date stringToDate(String text) {
		if (text == null) {
			return null;
		}
		return toDate(text, text.trim().length() > DATE.length() ? DATE_TIME : DATE);
	}

	/**
	 * now as yyyyMMddHHmmss
	 */
	public static String getLongDate() {
		return formatDateByFormat(new Date(), LONG_DATE);
	}

	/**
	 * parses a yyyyMMddHHmmss text; null when it does not parse
	 */
	public static Date parseLongDate(String text) {
		return toDate(text, LONG_DATE);
	}

	/**
	 * now in epoch milliseconds
	 */
	public static long getLongNow() {
		return System.currentTimeMillis();
	}

	/**
	 * now as yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateNow() {
		return formatDateTime(new Date());
	}

	/**
	 * the current year, e.g. "2024"
	 */
	public static String getYearNow() {
		return formatDateByFormat(new Date(), "yyyy");
	}

	/**
	 * today at 00:00:00.000
	 */
	public static Date getToday() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * now in epoch seconds
	 */
	public static long dateline() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * date plus the given milliseconds
	 */
	public static Date after(Date date, long millis) {
		return new Date(date.getTime() + millis);
	}

	/**
	 * date minus the given milliseconds
	 */
	public static Date before(Date date, long millis) {
		return new Date(date.getTime() - millis);
	}

	public static Date afterByHours(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	/**
	 * date plus the given days
	 */
	public static Date getAfter(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * date plus the given days
	 */
	public static Date getDateAfter(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}
}

// Stand-in for the maker's com.crawler.utils.PinYinUtils: the pinyin initial of each character (all the caller uses).
package com.crawler.utils;

import java.nio.charset.Charset;

public class PinYinUtils {

	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * GB2312 orders its first-level characters by pinyin: the code where each initial's run starts
	 */
	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1 };
	private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();
	/** last code of the first level */
	private static final int END = 0xD7F9;

	/**
	 * first characters of city names that GB2312 files elsewhere: second-level characters (ordered by radical,
	 * not pinyin) and 重 (read chong in 重庆), with their initials
	 */
	private static final String OTHERS = "亳衢漯濮儋泸重";
	private static final String OTHERS_INITIALS = "bqlpdlc";

	/**
	 * the lower-case pinyin initial of each Chinese character; other characters are kept as they are
	 */
	public static String toPinYin(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			sb.append(initial(c));
		}
		return sb.toString();
	}

	private static char initial(char c) {
		int index = OTHERS.indexOf(c);
		if (index >= 0) {
			return OTHERS_INITIALS.charAt(index);
		}
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		if (bytes.length != 2) {
			return c;
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		if (code < STARTS[0] || code > END) {
			return c;
		}
		for (int i = STARTS.length - 1; i >= 0; i--) {
			if (code >= STARTS[i]) {
				return INITIALS[i];
			}
		}
		return c;
	}
}

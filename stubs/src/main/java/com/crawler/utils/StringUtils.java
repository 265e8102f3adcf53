// Stand-in for the maker's com.crawler.utils.StringUtils: the string helpers the project calls.
package com.crawler.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public class StringUtils {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String DIGITS = "0123456789";
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * null, or a value whose text is empty
	 */
	public static boolean isNullOrEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	/**
	 * URL-decodes (UTF-8); null stays null
	 */
	public static String UrlDecode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getRandomNumString(int length) {
		return random(DIGITS, length);
	}

	public static String getRandomString(int length) {
		return random(CHARS, length);
	}

	/**
	 * a unique id (UUID without dashes)
	 */
	public static String uniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * a unique number: prefix + yyyyMMddHHmmss + 6 random digits
	 */
	public static String uniqueNo(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + getRandomNumString(6);
	}

	/**
	 * MD5 of the UTF-8 text as lower-case hex
	 */
	public static String md5(String text) {
		return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * splits the text at the separator into integers, e.g. "3,7" gives [3, 7]
	 */
	public static List<Integer> split2Ingeter(String text, String separator) {
		List<Integer> items = new ArrayList<Integer>();
		for (String part : text.split(Pattern.quote(separator))) {
			items.add(Integer.valueOf(part.trim()));
		}
		return items;
	}

	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}

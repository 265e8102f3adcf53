/*
 * Reads and writes plain cookies on servlet requests and responses.
 */
package com.crawler.horien.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtils {

	/**
	 * 没有该 cookie 时返回 null
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Returns the first cookie with a matching name; a null name throws
				// NullPointerException.
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static void setCookie(HttpServletResponse response, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		// Path / sends the cookie for every path of the site; no max age is set, so it lasts only
		// for the browser session.
		cookie.setPath("/");
		response.addCookie(cookie);
	}
}

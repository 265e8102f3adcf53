/*
 * Picks the client address from proxy headers, falling back to the socket address.
 */
package com.crawler.horien.util;

import javax.servlet.http.HttpServletRequest;

public class IPUtil {

	/**
	 * 客户端IP：经过代理时取 X-Forwarded-For 中的第一个地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		// A list such as "a, b" is cut to "a", whichever source was chosen; the value is trimmed
		// only when a comma is present.
		if (ip != null && ip.indexOf(',') > -1) {
			ip = ip.substring(0, ip.indexOf(',')).trim();
		}
		return ip;
	}
}

// Stand-in for the maker's com.crawler.utils.IpAddressUtils: the client IP of a request.
package com.crawler.utils;

import javax.servlet.http.HttpServletRequest;

public class IpAddressUtils {

	/**
	 * the first address of X-Forwarded-For, else X-Real-IP, else the remote address
	 */
	public static String getIpAddress(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			return ip.trim();
		}
		return request.getRemoteAddr();
	}
}

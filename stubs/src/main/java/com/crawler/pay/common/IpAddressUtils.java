// Stand-in for the maker's client address helper of the payment library.
package com.crawler.pay.common;

import javax.servlet.http.HttpServletRequest;

public class IpAddressUtils {

	/** The client's address: the first X-Forwarded-For entry, else X-Real-IP, else the peer address */
	public static String getIpAddress(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty() && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			return forwarded.split(",")[0].trim();
		}
		String realIp = request.getHeader("X-Real-IP");
		if (realIp != null && !realIp.trim().isEmpty() && !"unknown".equalsIgnoreCase(realIp.trim())) {
			return realIp.trim();
		}
		return request.getRemoteAddr();
	}
}

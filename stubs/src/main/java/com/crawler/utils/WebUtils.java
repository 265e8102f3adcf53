// Stand-in for the maker's com.crawler.utils.WebUtils: the base URL of the running web application.
package com.crawler.utils;

import javax.servlet.http.HttpServletRequest;

public class WebUtils {

	/**
	 * scheme://host[:port]/context-path of the request, without a trailing slash
	 */
	public static String getBaseUrl(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		StringBuilder url = new StringBuilder();
		url.append(scheme).append("://").append(request.getServerName());
		if (!(("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443))) {
			url.append(':').append(port);
		}
		url.append(request.getContextPath());
		return url.toString();
	}
}

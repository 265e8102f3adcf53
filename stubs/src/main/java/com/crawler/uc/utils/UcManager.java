// Stand-in for the maker's UC user accessor: the user id of the request's access token (set by the WAF token filter).
package com.crawler.uc.utils;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.security.authens.OauthAccessToken;

public class UcManager {

	/** The logged-in user's id; without one the request is answered 401. */
	public static Long getLongUserId() {
		return getLongUserId(false);
	}

	/** The logged-in user's id; without one, null when anonymous is allowed, else the request is answered 401. */
	public static Long getLongUserId(boolean anonymous) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication != null && authentication.getPrincipal() instanceof OauthAccessToken) {
			Long userId = ((OauthAccessToken) authentication.getPrincipal()).getUserId();
			if (userId != null) {
				return userId;
			}
		}
		if (anonymous) {
			return null;
		}
		throw new WafSimpleException(HttpStatus.UNAUTHORIZED, "WAF/UNAUTHORIZED", "请先登录");
	}

	public static String getUserId() {
		return String.valueOf(getLongUserId());
	}
}

/*
 * Returns an access token for a user, reusing the cached one unless it expires within five
 * minutes. Otherwise it logs in again through UCService.simpleLogin; the new token is not stored
 * in the cache here.
 */
package com.crawler.horien.common.cache;

import com.crawler.component.SpringContextUtil;
import com.crawler.horien.service.UCService;
import com.crawler.utils.EhCacheManager;
import com.crawler.waf.security.authens.OauthAccessToken;

import java.util.Date;

public class TokenCacheManager {
	private static EhCacheManager cacheManager = new EhCacheManager("horien.token", "horien.token");

	public static OauthAccessToken login(Long userId) {
		String key = String.valueOf(userId);
		UCService ucService = (UCService) SpringContextUtil.getBean(UCService.class);
		OauthAccessToken tokenResponse = cacheManager.get(key, OauthAccessToken.class);
		// 5 * 60 * 1000 is five minutes in milliseconds. A token that has already expired gives a
		// negative difference and is discarded too. getExpiresAt must be non-null.
		if (tokenResponse != null && tokenResponse.getExpiresAt().getTime() - new Date().getTime() < 5 * 60 * 1000) {
			// 5分钟内失效的都重新登录
			tokenResponse = null;
		}
		if (tokenResponse == null) {
			tokenResponse = ucService.simpleLogin(userId);
		}
		return tokenResponse;
	}
}

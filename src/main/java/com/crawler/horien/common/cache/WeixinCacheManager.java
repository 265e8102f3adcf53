/*
 * Maps a WeChat openId to a user id. It reads a local cache first and, on a miss, looks the user
 * up through UserService and caches the id. When no user matches, null is returned and nothing is
 * cached, so each later call repeats the lookup.
 */
package com.crawler.horien.common.cache;

import com.crawler.component.SpringContextUtil;
import com.crawler.horien.model.User;
import com.crawler.horien.service.UserService;
import com.crawler.utils.EhCacheManager;

public class WeixinCacheManager {
	private static EhCacheManager cacheManager = new EhCacheManager("horien.wechat.user", "wechat.user");

	/**
	 * 根据openId获取用户ID
	 * 
	 * @param openId
	 * @return
	 */
	public static Long getUserId(String openId) {
		Long userId = cacheManager.get(openId, Long.class);
		if (userId == null) {
			UserService userService = (UserService) SpringContextUtil.getBean(UserService.class);
			User user = userService.findUserByOpenid(openId);
			if (user != null) {
				userId = user.getUserId();
				cacheManager.put(openId, userId);
			}
		}
		return userId;
	}

}

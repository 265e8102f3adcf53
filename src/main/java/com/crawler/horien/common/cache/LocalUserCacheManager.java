/*
 * Keeps CacheUser objects in an in-process cache under "user:<id>", in front of the Redis user
 * cache. get checks the local cache first, then Redis, copying a Redis hit locally. Last, it asks
 * UserService.getFromCache.
 */
package com.crawler.horien.common.cache;

import com.crawler.component.SpringContextUtil;
import com.crawler.horien.model.User;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.utils.BeanUtils;

public class LocalUserCacheManager {

	public static void save(User user) {
		CacheUser cacheUser = BeanUtils.transfer(user, CacheUser.class);
		ApiCacheUtils.set("user:" + user.getUserId(), cacheUser);
	}

	public static void save(CacheUser cacheUser) {
		ApiCacheUtils.set("user:" + cacheUser.getUserId(), cacheUser);
	}

	/**
	 * 获取key的缓存
	 * 
	 * @param userId
	 * @return
	 */
	public static CacheUser get(Long userId) {
		CacheUser cacheUser = ApiCacheUtils.get("user:" + userId, CacheUser.class);
		if (cacheUser == null) {
			cacheUser = UserCacheManager.get(userId);
			if (cacheUser != null) {
				LocalUserCacheManager.save(cacheUser);
			} else {
				UserService userService = (UserService) SpringContextUtil.getBean(UserService.class);
				// This result is not stored locally here, so the next get for the same user checks
				// Redis again.
				cacheUser = userService.getFromCache(userId);
			}
		}

		return cacheUser;
	}
}

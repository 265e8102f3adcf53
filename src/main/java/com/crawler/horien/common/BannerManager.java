/*
 * Reads per-show-type banner lists that are cached as JSON in Redis under one key prefix. refresh
 * deletes every key with that prefix, so the next get returns null.
 */
package com.crawler.horien.common;

import com.crawler.horien.vo.BannerVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.BeanUtils;

import java.util.List;
import java.util.Set;

/**
 * 轮播图缓存：每种展示类型的列表以 JSON 存在 redis，定时刷新时清除，下次读取时从数据库重新加载
 */
public class BannerManager {

	private static final String PREFIX = Constant.APP_ID + ":banner:list:";

	public static String cacheKey(Integer showType) {
		return PREFIX + showType;
	}

	/**
	 * 未缓存时返回 null
	 */
	public static List<BannerVo> get(Integer showType) {
		String value = RedisManager.get(cacheKey(showType));
		if (value == null) {
			return null;
		}
		return BeanUtils.parseList(value, BannerVo.class);
	}

	/**
	 * 清除所有展示类型的缓存
	 */
	public static void refresh() {
		// Matches every show type's key by pattern and then removes the keys one at a time.
		Set<String> keys = RedisManager.keys(PREFIX + "*");
		for (String key : keys) {
			RedisManager.remove(key);
		}
	}
}

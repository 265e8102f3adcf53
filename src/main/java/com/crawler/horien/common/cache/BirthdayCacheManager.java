/*
 * Stores one congratulation text per user in Redis and hands it out once: get deletes the key
 * after reading a non-null value, so a second get returns null.
 */
package com.crawler.horien.common.cache;

import com.crawler.redis.utils.RedisManager;

public class BirthdayCacheManager {
	private static String PREFIX = "birthday:congratulation:";

	public static void save(Long userId, String congratulation) {
		RedisManager.set(PREFIX + userId, congratulation);
	}

	public static String get(Long userId) {
		String congratulation = RedisManager.get(PREFIX + userId);
		if (congratulation != null) {
			RedisManager.remove(PREFIX + userId);
		}
		return congratulation;
	}
}

/*
 * Queues users whose signing status needs checking in a Redis set, storing each one as
 * "userId:phone" so that repeated appends collapse into one member. pop removes an arbitrary
 * member and rebuilds a User that has only those two fields set.
 */
package com.crawler.horien.common;

import com.crawler.horien.model.User;
import com.crawler.redis.utils.RedisManager;

import redis.clients.jedis.Jedis;

/**
 * 待检测签约状态的用户队列(redis set，同一用户只排队一次)
 */
public class SignAgreementCheckManager {

	private static final String CHECK_QUEUE_KEY = Constant.APP_ID + ":user:sign:agreement:check";

	/**
	 * 加入检测队列
	 */
	public static void append(Long userId, String phone) {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			jedis.sadd(CHECK_QUEUE_KEY, userId + ":" + phone);
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	/**
	 * 取出一个待检测用户(只有 userId 与 phone)，队列为空时返回 null
	 */
	public static User pop() {
		String value;
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			value = jedis.spop(CHECK_QUEUE_KEY);
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		if (value == null) {
			return null;
		}
		// Splits at the first colon; for example, "42:5551234" gives user id 42 and phone 5551234.
		int index = value.indexOf(':');
		User user = new User();
		user.setUserId(Long.valueOf(value.substring(0, index)));
		user.setPhone(value.substring(index + 1));
		return user;
	}
}

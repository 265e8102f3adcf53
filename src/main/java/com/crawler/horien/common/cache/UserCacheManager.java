/*
 * Stores users as JSON in Redis under "user:<id>". Each save pushes the id onto a sync queue list,
 * so a consumer can pop ids and read the latest cached copy with popSyncCacheUser. Overloads
 * taking a Jedis read or write the value through that connection and fall back to RedisManager
 * when it is null. A second queue carries user ids for signing-agreement sync, and mac keys are
 * kept per login name.
 */
package com.crawler.horien.common.cache;

import com.crawler.horien.common.Constant;
import com.crawler.horien.model.User;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.StringUtils;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class UserCacheManager {
	private static Logger logger = LoggerFactory.getLogger(UserCacheManager.class);
	/**
	 * 同步队列的Key
	 */
	public static final String SYNC_QUEUE_KEY = Constant.APP_ID + ":user:cache:sync:queue";
	/**
	 * 同步的签约协议Key
	 */
	public static final String SYNC_SIGN_AGREEMENT = Constant.APP_ID + ":user:sign:agreement:queue";

	/**
	 * 更新用户缓存
	 * 
	 * @param user
	 */
	public static void save(final User user) {
		CacheUser cacheUser = BeanUtils.convert(user, CacheUser.class);
		save(cacheUser);
	}

	public static void save(final CacheUser cacheUser) {
		RedisManager.set("user:" + cacheUser.getUserId(), cacheUser);
		// The id is pushed on every save, so a user saved twice appears twice in the queue, and
		// each pop reads whatever is cached at that moment.
		RedisManager.rpush(SYNC_QUEUE_KEY, cacheUser.getUserId());
	}

	public static void save(final CacheUser cacheUser, Jedis jedis) {
		if (jedis != null) {
			jedis.set("user:" + cacheUser.getUserId(), RedisManager.toJSONString(cacheUser));
			// Only the value write uses the given connection; the queue push still goes through
			// RedisManager.
			RedisManager.rpush(SYNC_QUEUE_KEY, cacheUser.getUserId());
		} else {
			save(cacheUser);
		}
	}

	/**
	 * 获取用户缓存
	 * 
	 * @param userId
	 * @return
	 */
	public static CacheUser get(Long userId) {
		return RedisManager.get("user:" + userId, CacheUser.class);
	}

	public static CacheUser get(Long userId, Jedis jedis) {
		if (jedis != null) {
			String value = jedis.get("user:" + userId);
			if (StringUtils.isNullOrEmpty(value)) {
				return null;
			}
			return (CacheUser) RedisManager.parse(value, CacheUser.class);
		} else {
			return get(userId);
		}
	}

	/**
	 * 缓存macKey
	 * 
	 * @param loginName
	 * @param macKey
	 */
	public static void saveMacKey(String loginName, String macKey) {
		RedisManager.set(5, "macKey:" + loginName, macKey);
	}

	/**
	 * 取macKey缓存
	 * 
	 * @param loginName
	 * @return
	 */
	public static String getMacKey(String loginName) {
		return RedisManager.get(5, "macKey:" + loginName);
	}

	public static void clearAll() {
		final long start = System.currentTimeMillis();
		logger.info("清理用户缓存开始");
		// One KEYS call collects every matching key before any removal starts.
		Set<String> list = RedisManager.keys("user:*");
		for (String key : list) {
			try {
				if (key.startsWith("user:temp:")) {
					continue;
				}
				// For example, "user:42" parses to 42 and is removed, while a key such as
				// "user:abc" throws NumberFormatException and is only logged.
				Long userId = Long.parseLong(key.replace("user:", ""));
				RedisManager.remove("user:" + userId);
			} catch (Exception ex) {
				logger.error(key);
			}
		}
		// The logged count is the number of matched keys, including skipped and failed ones, not
		// the number removed.
		logger.info("清理用户缓存完成，耗时：{}， 清理记录：{}", System.currentTimeMillis() - start, list.size());
	}

	/**
	 * 获取消息队列值
	 * 
	 * @return
	 */
	public static CacheUser popSyncCacheUser() {
		// Null comes back when the queue is empty, and also when the popped id has no cache entry;
		// in that case the id is already gone from the queue.
		Long userId = RedisManager.pop(SYNC_QUEUE_KEY, Long.class);
		if (userId == null) {
			return null;
		}
		return get(userId);
	}

	/**
	 * 添加同步签约协议队列
	 * 
	 * @param userId
	 */
	public static void appendSignAgreementQueue(Long userId) {
		RedisManager.rpush(SYNC_SIGN_AGREEMENT, userId);
	}

	/**
	 * 获取队列中的第一个元素
	 * 
	 * @return
	 */
	public static Long popSignAgreementUserId() {
		Long userId = RedisManager.pop(SYNC_SIGN_AGREEMENT, Long.class);
		return userId;
	}
}

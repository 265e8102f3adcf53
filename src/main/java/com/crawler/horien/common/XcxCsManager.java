/*
 * Serves mini-program customer-service data from Redis. Keyword replies, the welcome message and
 * the default reply are stored as JSON strings under one key prefix. A waiting queue is kept in a
 * sorted set scored by join time. Callers match a keyword with findByKeyword and can fall back to
 * getDefault when it returns null. Queue position is managed with appendWaiter, countWaiter and
 * removeWaiter.
 */
package com.crawler.horien.common;

import com.crawler.redis.utils.RedisManager;

import java.util.List;

import net.sf.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * 小程序智能客服管理类
 * 
 */
public class XcxCsManager {

	private static final String AUTOREPLY_KEY_PREFIX = Constant.APP_ID + ":xcx:cs:reply:auto:";
	private static final String WAITER_COUNTER = Constant.APP_ID + ":xcx:cs:waiter";

	/**
	 * 根据关键词找到对应的自动回复
	 * @param keyword
	 * @return
	 */
	public static JSONObject findByKeyword(String keyword) {
		// Each list entry is a JSON object whose keyword field is a regular expression; entries
		// are tried in list order and the first match wins.
		List<String> items = RedisManager.findList(AUTOREPLY_KEY_PREFIX + "keywords");
		for (String string : items) {
			JSONObject item = JSONObject.fromObject(string);
			if (item.containsKey("keyword") && item.containsKey("msg")) {
				String regex = item.getString("keyword");
				// String.matches must match the whole input, so regex "price" does not match
				// "price list" while ".*price.*" does.
				if (keyword.matches(regex)) {
					return item.getJSONObject("msg");
				}
			}
		}
		return null;
	}

	public static JSONObject getWelcome() {
		String content = RedisManager.get(AUTOREPLY_KEY_PREFIX + "welcome");
		if (content == null || "".equals(content)) {
			return null;
		} else {
			return JSONObject.fromObject(content);
		}
	}

	public static JSONObject getDefault() {
		String content = RedisManager.get(AUTOREPLY_KEY_PREFIX + "default");
		if (content == null || "".equals(content)) {
			return null;
		} else {
			return JSONObject.fromObject(content);
		}
	}

	/**
	 * 获得排队序号
	 * @param openId
	 * @return
	 */
	public static Long appendWaiter(String openId) {
		Jedis jedis = null;
		Long num = 0L;
		try {
			jedis = RedisManager.getJedis();
			// zrank gives the zero-based position in join-time order, so a user who is already
			// queued gets the same number on repeat calls.
			Long index = jedis.zrank(WAITER_COUNTER, openId);
			if (index != null) {
				num = index;
			} else {
				// The count is read before the add, so a newcomer gets the number of people ahead:
				// with 3 waiting, the result is 3.
				num = jedis.zcard(WAITER_COUNTER);
				jedis.zadd(WAITER_COUNTER, System.currentTimeMillis(), openId);
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		return num;
	}

	/**
	 * 统计等待总数
	 * @return
	 */
	public static Long countWaiter() {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			return jedis.zcard(WAITER_COUNTER);
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}

	/**
	 * 移除排队
	 * @param openId
	 */
	public static void removeWaiter(String openId) {
		RedisManager.zrem(WAITER_COUNTER, openId);
	}
}

// Stand-in for the maker's Redis helper: a JedisPool on redis.host/redis.port; values other than strings are kept as fastjson JSON.
package com.crawler.redis.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.crawler.waf.config.WafProperties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisManager {

	private static final JedisPool POOL = createPool();

	/** The project's code often holds one connection while taking another, so the pool is larger than Jedis' 8. */
	private static JedisPool createPool() {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(64);
		config.setMaxIdle(16);
		return new JedisPool(config, WafProperties.getProperty("redis.host", "127.0.0.1"),
				WafProperties.getPropertyForInteger("redis.port", "6379"));
	}

	/** A connection from the pool; the caller closes it. */
	public static Jedis getJedis() {
		return POOL.getResource();
	}

	public static Map<String, Object> getPoolInfo() {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("numActive", POOL.getNumActive());
		info.put("numIdle", POOL.getNumIdle());
		info.put("numWaiters", POOL.getNumWaiters());
		return info;
	}

	public static String toJSONString(Object value) {
		return value instanceof String ? (String) value : JSON.toJSONString(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T parse(String value, Class<T> clazz) {
		if (value == null) {
			return null;
		}
		if (clazz == String.class) {
			return (T) value;
		}
		return JSON.parseObject(value, clazz);
	}

	public static String get(String key) {
		try (Jedis jedis = getJedis()) {
			return jedis.get(key);
		}
	}

	public static String get(String key, String defaultValue) {
		String value = get(key);
		return value != null ? value : defaultValue;
	}

	public static <T> T get(String key, Class<T> clazz) {
		return parse(get(key), clazz);
	}

	public static String get(int db, String key) {
		try (Jedis jedis = getJedis()) {
			jedis.select(db);
			return jedis.get(key);
		}
	}

	public static <T> T get(int db, String key, Class<T> clazz) {
		return parse(get(db, key), clazz);
	}

	/** Stores the value; a null value removes the key. */
	public static void set(String key, Object value) {
		try (Jedis jedis = getJedis()) {
			if (value == null) {
				jedis.del(key);
			} else {
				jedis.set(key, toJSONString(value));
			}
		}
	}

	/** Stores the value for the given number of seconds. */
	public static void set(String key, Object value, int seconds) {
		try (Jedis jedis = getJedis()) {
			jedis.setex(key, seconds, toJSONString(value));
		}
	}

	public static void set(int db, String key, Object value) {
		try (Jedis jedis = getJedis()) {
			jedis.select(db);
			if (value == null) {
				jedis.del(key);
			} else {
				jedis.set(key, toJSONString(value));
			}
		}
	}

	public static void remove(String key) {
		try (Jedis jedis = getJedis()) {
			jedis.del(key);
		}
	}

	public static Set<String> keys(String pattern) {
		try (Jedis jedis = getJedis()) {
			return jedis.keys(pattern);
		}
	}

	/**
	 * Takes the lock if nobody holds it; it lapses after the given seconds (0: kept until unlock). Does not wait.
	 */
	public static boolean lock(String key, int seconds) {
		try (Jedis jedis = getJedis()) {
			String value = String.valueOf(System.currentTimeMillis());
			String reply = seconds > 0 ? jedis.set(key, value, "NX", "EX", seconds) : jedis.set(key, value, "NX");
			return "OK".equals(reply);
		}
	}

	/** Takes the lock if nobody holds it, kept until unlock. Does not wait. */
	public static boolean lock(String key) {
		return lock(key, 0);
	}

	/** Same as lock: true when this call took the key, for the given seconds (0: until unlock). */
	public static boolean tryLock(String key, int seconds) {
		return lock(key, seconds);
	}

	public static void unlock(String key) {
		remove(key);
	}

	/** The whole Redis list at key, each element parsed. */
	public static <T> List<T> findList(String key, Class<T> clazz) {
		List<String> values;
		try (Jedis jedis = getJedis()) {
			values = jedis.lrange(key, 0, -1);
		}
		List<T> items = new ArrayList<T>(values.size());
		for (String value : values) {
			items.add(parse(value, clazz));
		}
		return items;
	}

	public static List<String> findList(String key) {
		return findList(key, String.class);
	}

	/** Replaces the Redis list at key with the given items. */
	public static void setList(String key, List<?> items) {
		try (Jedis jedis = getJedis()) {
			jedis.del(key);
			if (items != null && !items.isEmpty()) {
				String[] values = new String[items.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = toJSONString(items.get(i));
				}
				jedis.rpush(key, values);
			}
		}
	}

	public static void rpush(String key, Object value) {
		try (Jedis jedis = getJedis()) {
			jedis.rpush(key, toJSONString(value));
		}
	}

	/** Takes the first element of the Redis list at key, or null when it is empty. */
	public static <T> T pop(String key, Class<T> clazz) {
		try (Jedis jedis = getJedis()) {
			return parse(jedis.lpop(key), clazz);
		}
	}

	public static Long zrem(String key, String member) {
		try (Jedis jedis = getJedis()) {
			return jedis.zrem(key, member);
		}
	}

	public static Long scard(String key) {
		try (Jedis jedis = getJedis()) {
			return jedis.scard(key);
		}
	}

	public static void publish(String channel, Object message) {
		try (Jedis jedis = getJedis()) {
			jedis.publish(channel, toJSONString(message));
		}
	}
}

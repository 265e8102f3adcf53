/*
 * Runs the TaskJob jobs that touch caches and checks their effect in Redis and the database: the
 * yearly clearing of cached users and of points and coins, the navigation and banner refresh, the
 * pool log line and the index data. The jobs are called directly on the bean. The Redis is shared,
 * so the clearing test saves other cached user strings before the call and writes back any the job
 * removed.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.ActivityNavManager;
import com.crawler.horien.common.BannerManager;
import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * G4 caches: the yearly user cache and credit clearing, the activity navigation and banner refresh, the Redis pool
 * check and the index data put into Redis.
 */
public class CacheTaskTest extends TaskTestBase {

	/**
	 * The TaskJob bean from the context, fetched again before each test.
	 */
	private TaskJob task;

	@Before
	public void setUp() {
		task = bean(TaskJob.class);
	}

	@Test
	public void yearlyClearingDropsCachedUsersButTemporaryOnesAndZeroesPointsAndCoins() {
		// The update makes sure the row holds 50 points and 3 coins before the clearing.
		user(8001, "13900008001", 50, 3);
		db.update("UPDATE user SET points = 50, coin = 3 WHERE user_id = 8001");
		// A key under user:temp: that the clearing must leave in place.
		RedisManager.set("user:temp:8001", "{}");
		// the cached users of other runs sharing this Redis are put back right after
		Map<String, String> others = new HashMap<>();
		try (Jedis jedis = RedisManager.getJedis()) {
			// Only string keys are saved, since get reads strings only, and the 8001 keys are left
			// out so their removal can be checked.
			for (String key : jedis.keys("user:*")) {
				if (!key.endsWith(":8001") && jedis.type(key).equals("string")) {
					others.put(key, jedis.get(key));
				}
			}
			// Releases the clearing lock before the call so the job runs here.
			RedisManager.unlock(Constant.APP_ID + ":task:usercache:clear");
			task.clearUserCache();
			for (Map.Entry<String, String> entry : others.entrySet()) {
				// setnx writes only keys the job removed and leaves any it kept as they are.
				jedis.setnx(entry.getKey(), entry.getValue());
			}
		}
		assertNull(cachedUser(8001));
		assertEquals("{}", RedisManager.get("user:temp:8001"));
		assertEquals(Integer.valueOf(0), integer("SELECT points + coin FROM user WHERE user_id = 8001"));
		RedisManager.remove("user:temp:8001");
	}

	@Test
	public void navigationIsReloadedAndBannerListsDroppedEveryMinute() throws Exception {
		db.update("DELETE FROM sys_config WHERE id = 'ACTIVITY_NAV'");
		db.update("INSERT INTO sys_config (id, value) VALUES ('ACTIVITY_NAV', ?)",
				"[{\"name\":\"秒杀\",\"icon\":\"http://img/ms.png\",\"router\":\"/pages/seckill\"},"
						+ "{\"name\":\"拼团\",\"icon\":\"http://img/pt.png\",\"router\":\"/pages/group\"}]");
		// Dropping the cached config makes the refresh read the two entries just written.
		RedisManager.remove("sys:config:ACTIVITY_NAV");
		// A banner list under key 98 that the refresh should remove.
		RedisManager.set(BannerManager.cacheKey(98), "[]");
		try {
			task.refreshConstants();
			// waitFor is given 5 to poll until the banner key is gone and both navigation entries
			// are loaded, since the refresh may finish after the call returns.
			assertTrue(waitFor(5, () -> RedisManager.get(BannerManager.cacheKey(98)) == null
					&& ActivityNavManager.get().size() == 2));
			assertEquals("/pages/group", ActivityNavManager.get().get(1).getRouter());
		} finally {
			// Removes the cached config so later tests load their own.
			RedisManager.remove("sys:config:ACTIVITY_NAV");
		}
	}

	@Test
	public void redisPoolIsLogged() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// The appender captures what TaskJob's logger writes during the check and is removed in
		// finally so it stops collecting afterwards.
		Logger.getLogger(TaskJob.class).addAppender(appender);
		try {
			task.checkRedisPool();
		} finally {
			Logger.getLogger(TaskJob.class).removeAppender(appender);
		}
		// The pool statistics are logged as JSON with a numActive field.
		assertTrue(log.toString(), log.toString().contains("\"numActive\""));
	}

	@Test
	public void indexBannersAndNavigationArePutIntoRedis() {
		db.update("DELETE FROM banner");
		// Banner 2 has status 0 and banner 3 has show type 6.
		db.update("INSERT INTO banner (banner_id, title, image, show_type, status, sort) VALUES"
				+ " (1, '春季上新', 'http://img/b1.png', 1, 1, 1), (2, '下架图', 'http://img/b2.png', 1, 0, 2),"
				+ " (3, '积分商城', 'http://img/n1.png', 6, 1, 1)");
		task.getContent();
		// The index banner list holds only banner 1: the hidden banner 2 is dropped and show type
		// 6 goes to the navigation list instead.
		assertEquals("http://img/b1.png", JSON.parseArray(RedisManager.get(Constant.APP_ID + ":index:banner"))
				.getJSONObject(0).getString("image"));
		assertEquals(1, JSON.parseArray(RedisManager.get(Constant.APP_ID + ":index:banner")).size());
		assertEquals("http://img/n1.png", JSON.parseArray(RedisManager.get(Constant.APP_ID + ":index:navs"))
				.getJSONObject(0).getString("image"));
	}
}

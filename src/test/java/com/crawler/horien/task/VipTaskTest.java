/*
 * Tests VipTask against the shared database and Redis: each test seeds three VIP tiers, clears the
 * Redis copy of the tiers, records consumption in cost_record and then calls one task method the
 * way the scheduler would. Before each call the test releases the task's Redis lock key. Because
 * the task's work finishes on other threads, each test polls the user table with waitFor before
 * checking rows and the cached user.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.BirthdayCacheManager;
import com.crawler.horien.listener.ConsumePubSubListener;
import com.crawler.redis.utils.RedisManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * G5 VIP upkeep: expired tiers moved by this year's consumption, the monthly birthday coupons and lottery tickets,
 * the consumption check, and the HORIEN_CONSUME message a paid order publishes.
 */
public class VipTaskTest extends TaskTestBase {

	/**
	 * Taken from the web context in setUp, so each test gets the same bean the scheduler uses.
	 */
	private VipTask task;

	@Before
	public void setUp() {
		task = bean(VipTask.class);
		db.update("DELETE FROM vip");
		// The thresholds 0/100/1000 and ticket counts 0/2/5 drive the assertions: 1500 or 1200
		// points reach tier 2 with 5 tickets, and 150 points reach tier 1.
		db.update("INSERT INTO vip (id, name, threshold, discount, lottery_ticket, days) VALUES (0, '普通', 0, 10, 0, 0),"
				+ " (1, '银卡', 100, 9.5, 2, 365), (2, '金卡', 1000, 9, 5, 365)");
		levelsFromDatabase();
		db.update("DELETE FROM vip_record WHERE user_id BETWEEN 8000 AND 8999");
		db.update("DELETE FROM cost_record WHERE user_id BETWEEN 8000 AND 8999");
	}

	/** The tiers are cached in Redis ("vip:level"), which other runs share: read them from this database again */
	private void levelsFromDatabase() {
		RedisManager.remove("vip:level");
	}

	/**
	 * The row is stamped NOW(), so it falls in this year's and in recent consumption.
	 */
	private void spent(long userId, int points) {
		db.update("INSERT INTO cost_record (user_id, pay_points, create_time) VALUES (?, ?, NOW())", userId, points);
	}

	private Integer vip(long userId) {
		return integer("SELECT vip_id FROM user WHERE user_id = ?", userId);
	}

	@Test
	public void expiredTiersDropOneOrFollowThisYearsConsumption() throws Exception {
		user(8001, "13900008001", 0, 0);
		user(8002, "13900008002", 0, 0);
		db.update("UPDATE user SET vip_id = 2, vip_expire_at = DATE_SUB(NOW(), INTERVAL 1 DAY) WHERE user_id = 8001");
		db.update("UPDATE user SET vip_id = 1, vip_expire_at = DATE_SUB(NOW(), INTERVAL 1 DAY) WHERE user_id = 8002");
		spent(8001, 300);
		spent(8002, 1500);
		// Releases the lock key so that a lock left behind by an earlier run does not hold this
		// call back.
		RedisManager.unlock(Constant.APP_ID + ":task:lock:vip:deal:expire");
		levelsFromDatabase();
		task.dealExpire();
		assertTrue(waitFor(5, () -> vip(8002) == 2)); // 1500 points reach the next tier again
		assertEquals(Integer.valueOf(1), vip(8001)); // 300 points: one tier down
		assertEquals(Integer.valueOf(1), cachedUser(8001).getVipId());
		// There is one record per user, ordered by id: 8001 has tier 1 and 8002 has tier 2.
		assertEquals(Arrays.asList(1, 2), db.queryForList("SELECT vip_id FROM vip_record WHERE user_id IN (8001, 8002)"
				+ " ORDER BY user_id", Integer.class));
	}

	@Test
	public void monthlyWelfareSendsBirthdayCouponsAndResetsLotteryTickets() throws Exception {
		user(8001, "13900008001", 0, 0);
		user(8002, "13900008002", 0, 0);
		// 8000 has no real_name, so the BIRTHDAY template below renders as "(阿零)生日快乐".
		user(8000, "13900008000", 0, 0); // a member without a real name comes first
		db.update("UPDATE user SET vip_id = 1, nick_name = '阿零', birthday = NOW() WHERE user_id = 8000");
		db.update("UPDATE user SET vip_id = 1, real_name = '张三', nick_name = '小张', birthday = NOW(), lottery_ticket = 0,"
				+ " total_lottery_ticket = 3 WHERE user_id = 8001");
		// The birthday is two months away, so 8002 gets no coupon, but its tickets are still reset
		// to its total of 2.
		db.update("UPDATE user SET vip_id = 1, real_name = '李四', birthday = DATE_ADD(NOW(), INTERVAL 2 MONTH),"
				+ " lottery_ticket = 1, total_lottery_ticket = 2 WHERE user_id = 8002");
		db.update("DELETE FROM coupon WHERE type = 'BD'");
		db.update("DELETE FROM coupon_entity WHERE user_id BETWEEN 8000 AND 8999");
		// One BD coupon is created for each tier 0 to 2, with union_id set to the tier; the tier-1
		// members with birthdays this month expect 生日券1.
		for (int vip = 0; vip <= 2; vip++) {
			db.update("INSERT INTO coupon (name, sub_price, expiry_date, type, union_id) VALUES (?, 10, 30, 'BD', ?)",
					"生日券" + vip, vip);
		}
		db.update("DELETE FROM sys_config WHERE id = 'BIRTHDAY'");
		db.update("INSERT INTO sys_config (id, value) VALUES ('BIRTHDAY', '{real_name}({nick_name})生日快乐')");
		RedisManager.remove("sys:config:BIRTHDAY");
		RedisManager.unlock(Constant.APP_ID + ":task:vip:welfare");
		task.welfare();
		// The reset sets lottery_ticket to total_lottery_ticket: 8002 goes from 1 to 2 and 8001
		// goes from 0 to 3.
		assertTrue(waitFor(5, () -> integer("SELECT lottery_ticket FROM user WHERE user_id = 8002") == 2));
		assertEquals(Integer.valueOf(3), integer("SELECT lottery_ticket FROM user WHERE user_id = 8001"));
		assertEquals(Arrays.asList(8000L, 8001L), db.queryForList("SELECT e.user_id FROM coupon_entity e JOIN coupon c"
				+ " ON c.coupon_id = e.coupon_id WHERE c.name = '生日券1' ORDER BY e.user_id", Long.class));
		assertEquals("(阿零)生日快乐", BirthdayCacheManager.get(8000L));
		assertEquals("张三(小张)生日快乐", BirthdayCacheManager.get(8001L));
		// Drops the cached BIRTHDAY setting so that later runs read it from their own sys_config
		// row.
		RedisManager.remove("sys:config:BIRTHDAY");
	}

	@Test
	public void recentConsumptionRaisesTheTier() throws Exception {
		user(8003, "13900008003", 0, 0);
		spent(8003, 1200);
		RedisManager.unlock(Constant.APP_ID + ":task:vip:check:consume");
		levelsFromDatabase();
		task.checkConsume();
		assertTrue(waitFor(5, () -> vip(8003) == 2));
		assertEquals(Integer.valueOf(2), cachedUser(8003).getVipId());
		assertEquals(Integer.valueOf(5), integer("SELECT total_lottery_ticket FROM user WHERE user_id = 8003"));
	}

	@Test
	public void consumeMessageRaisesTheTierOfItsUser() throws Exception {
		user(8004, "13900008004", 0, 0);
		spent(8004, 150);
		levelsFromDatabase();
		// The listener handles the message on its own thread, so the wait is longer here.
		RedisManager.publish(ConsumePubSubListener.CHANNEL_NAME, 8004L);
		assertTrue(waitFor(60, () -> vip(8004) == 1));
	}
}

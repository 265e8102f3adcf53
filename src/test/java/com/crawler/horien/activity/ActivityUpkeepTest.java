/*
 * Runs the activity services' upkeep methods directly, after joins made over HTTP, and checks the
 * rows and Redis JSON counters kept under "horien:<prefix><id>". ActivityTestBase's @Before runs
 * first and empties the activity tables and the 4xxx Redis keys; setUp then adds two users with
 * 500 points each, an address for each and goods 4081 with stock 10. Orders are made overdue by
 * moving create_time or end_time back with UPDATE, so the upkeep treats them as expired without
 * any waiting.
 */
package com.crawler.horien.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.crawler.horien.service.CrowdActivityService;
import com.crawler.horien.service.GroupActivityService;
import com.crawler.horien.service.HelpService;
import com.crawler.horien.service.SeckillActivityService;
import com.crawler.redis.utils.RedisManager;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the activities' upkeep (TaskJob) does to the rows and Redis counters the joins leave: unpaid orders give
 * their count back, failed groups and crowds give the points back, states follow the times.
 */
public class ActivityUpkeepTest extends ActivityTestBase {

	/**
	 * Ids stay in the 4000-4999 range that ActivityTestBase removes before each test.
	 */
	private static final long FIRST = 4081, SECOND = 4082;
	private long firstAddress, secondAddress;

	@Autowired
	private SeckillActivityService seckillActivityService;
	@Autowired
	private CrowdActivityService crowdActivityService;
	@Autowired
	private GroupActivityService groupActivityService;
	@Autowired
	private HelpService helpService;

	@Before
	public void setUp() {
		user(FIRST, 500, 0, "菏泽市");
		user(SECOND, 500, 0, "菏泽市");
		firstAddress = address(FIRST);
		secondAddress = address(SECOND);
		// Stock 10 and null cities, so the goods are sold everywhere; every test checks that the
		// stock is back at 10 after the upkeep.
		goods(4081, "保温杯", "99.00", "300", 10, null);
	}

	private String body(long addressId, int num) {
		// use_points "1" selects payment by points, which the joins require.
		return "{\"address_id\":\"" + addressId + "\",\"goods_num\":" + num + ",\"use_points\":\"1\"}";
	}

	private int redisCount(String key, String field) {
		// Takes one integer field out of the cached JSON, for example {"robCount":3,...} gives 3.
		// If the field is absent, replaceAll leaves the whole string and parseInt throws; if the
		// key is absent, get returns null and the call fails.
		return Integer.parseInt(RedisManager.get(key).replaceAll(".*\"" + field + "\":(\\d+).*", "$1"));
	}

	@Test
	public void unpaidAndCancelledOrdersGiveTheirCountBack() throws Exception {
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, seckill_price, score, goods_count, state,"
				+ " begin_time, end_time) VALUES (4481, 4081, 0, 50, 5, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR)");
		// Loads sale 4481 into Redis; the joins count against horien:seckill:4481.
		mvc.perform(get("/seckill/insertRedis").param("id", "4481"));
		String late = data(postJson(FIRST, "/seckill/join/4481", body(firstAddress, 2)));
		String cancelled = data(postJson(SECOND, "/seckill/join/4481", body(secondAddress, 1)));
		// FIRST took 2 and SECOND took 1, so robCount is 3. FIRST's order is aged 10 minutes and
		// SECOND's is cancelled (state 5), so the upkeep gives back 2 + 1 and robCount drops to 0.
		db.update("UPDATE seckill_order SET create_time = NOW() - INTERVAL 10 MINUTE WHERE order_number = ?", late);
		db.update("UPDATE seckill_order SET state = 5 WHERE order_number = ?", cancelled);
		assertEquals(3, redisCount("horien:seckill:4481", "robCount"));
		seckillActivityService.updateSeckillOrderAndCount();
		assertEquals(0, redisCount("horien:seckill:4481", "robCount"));
		// Both orders are marked overdue = 2, and their join records are removed.
		assertEquals(2, count("SELECT COUNT(*) FROM seckill_order WHERE overdue = 2"));
		assertEquals(10, count("SELECT stock_num FROM goods WHERE goods_id = 4081"));
		assertEquals(0, count("SELECT COUNT(*) FROM join_record"));
		// a sale its unpaid orders sold out gives their goods back too
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, seckill_price, score, goods_count, state,"
				+ " begin_time, end_time) VALUES (4482, 4081, 0, 50, 2, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR)");
		mvc.perform(get("/seckill/insertRedis").param("id", "4482"));
		// Sale 4482 has only 2 items, so this single unpaid order sells it out; the upkeep still
		// expires it and the stock is not lowered.
		String soldOut = data(postJson(FIRST, "/seckill/join/4482", body(firstAddress, 2)));
		db.update("UPDATE seckill_order SET create_time = NOW() - INTERVAL 10 MINUTE WHERE order_number = ?", soldOut);
		seckillActivityService.updateSeckillOrderAndCount();
		assertEquals(2, count("SELECT overdue FROM seckill_order WHERE order_number = ?", soldOut));
		assertEquals(10, count("SELECT stock_num FROM goods WHERE goods_id = 4081"));

		db.update("INSERT INTO crowd_activity (crowd_activity_id, goods_id, need_person, score, state, begin_time, end_time)"
				+ " VALUES (4281, 4081, 5, 80, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR)");
		String unpaid = data(postJson(FIRST, "/crowd/join/4281", body(firstAddress, 2)));
		data(postJson(SECOND, "/crowd/join/4281", body(secondAddress, 1)));
		// Only FIRST's crowd order (2 items) is aged 40 minutes. The upkeep deletes it and leaves
		// joinPerson at 1, SECOND's single item, with SECOND's join record as the only one left.
		db.update("UPDATE crowd_order SET create_time = NOW() - INTERVAL 40 MINUTE WHERE order_number = ?", unpaid);
		crowdActivityService.updateCrowOrderAndCount();
		assertEquals(1, redisCount("horien:crowdActivity:4281", "joinPerson"));
		assertEquals(0, count("SELECT COUNT(*) FROM crowd_order WHERE order_number = ?", unpaid));
		assertEquals(1, count("SELECT COUNT(*) FROM join_record WHERE join_type = 2"));
	}

	@Test
	public void failedGroupAndCrowdGivePointsBack() throws Exception {
		db.update("INSERT INTO group_activity (group_activity_id, goods_id, need_person, group_score, state, begin_time,"
				+ " end_time) VALUES (4181, 4081, 2, 100, 1, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)");
		String opened = data(postJson(FIRST, "/group/join/4181", body(firstAddress, 1)));
		// Paying the group order takes group_score 100 from the 500 points, leaving 400.
		pay(FIRST, opened);
		assertEquals(400d, cachedUser(FIRST).getPoints(), 0.001);
		// Every group_result is made to have ended, so updateStateByTime moves this one, which
		// never filled its 2 places, to state 2.
		db.update("UPDATE group_result SET end_time = NOW() - INTERVAL 1 MINUTE");
		groupActivityService.updateStateByTime();
		assertEquals(2, count("SELECT state FROM group_result WHERE group_number = ?", opened));
		// The refund must run after the state update: it moves the result to 4 and the order to 6,
		// and returns the 100 points.
		groupActivityService.groupFailToRefund();
		assertEquals(4, count("SELECT state FROM group_result WHERE group_number = ?", opened));
		assertEquals(6, count("SELECT state FROM group_order WHERE order_number = ?", opened));
		assertEquals(10, count("SELECT stock_num FROM goods WHERE goods_id = 4081"));
		assertEquals(500d, cachedUser(FIRST).getPoints(), 0.001);

		db.update("INSERT INTO crowd_activity (crowd_activity_id, goods_id, need_person, score, state, begin_time, end_time)"
				+ " VALUES (4282, 4081, 5, 80, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR)");
		String crowd = data(postJson(SECOND, "/crowd/join/4282", body(secondAddress, 1)));
		// Paying the crowd order costs score 80 for 1 item, taking SECOND from 500 to 420.
		pay(SECOND, crowd);
		assertEquals(420d, cachedUser(SECOND).getPoints(), 0.001);
		db.update("UPDATE crowd_activity SET end_time = NOW() - INTERVAL 1 MINUTE WHERE crowd_activity_id = 4282");
		crowdActivityService.updateStatebyTime();
		assertEquals(2, count("SELECT state FROM crowd_activity WHERE crowd_activity_id = 4282"));
		// A crowd moved to state 2 by the time update is refunded to state 3, with one
		// points_record remarked 众筹失败 and the points back at 500.
		crowdActivityService.crowdFailToRefund();
		assertEquals(3, count("SELECT state FROM crowd_activity WHERE crowd_activity_id = 4282"));
		assertEquals(500d, cachedUser(SECOND).getPoints(), 0.001);
		assertEquals(1, count("SELECT COUNT(*) FROM points_record WHERE user_id = ? AND remark = '众筹失败'", SECOND));
	}

	@Test
	public void statesFollowTheTimesAndEndedCountersGo() throws Exception {
		// 4482 has started but is still at state 0, and 4483 ended an hour ago while at state 1;
		// the time update moves them to 1 and 2.
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, goods_count, state, begin_time, end_time)"
				+ " VALUES (4482, 4081, 5, 0, NOW() - INTERVAL 1 MINUTE, NOW() + INTERVAL 1 HOUR),"
				+ " (4483, 4081, 5, 1, NOW() - INTERVAL 2 HOUR, NOW() - INTERVAL 1 HOUR)");
		seckillActivityService.updateStateByTime();
		assertEquals(1, count("SELECT state FROM seckill_activity WHERE seckill_activity_id = 4482"));
		assertEquals(2, count("SELECT state FROM seckill_activity WHERE seckill_activity_id = 4483"));
		// Both are loaded into Redis, so deleteOverdueSeckill can be seen to remove only the ended
		// sale's key and keep 4482 with goodsCount 5.
		mvc.perform(get("/seckill/insertRedis").param("id", "4483"));
		mvc.perform(get("/seckill/insertRedis").param("id", "4482"));
		seckillActivityService.deleteOverdueSeckill();
		assertNull(RedisManager.get("horien:seckill:4483"));
		assertEquals(5, redisCount("horien:seckill:4482", "goodsCount"));

		db.update("INSERT INTO help (help_id, user_id, goods_id, help_score, state) VALUES (4381, ?, 4081, 10, 1)", FIRST);
		// The help counter is written by hand, because no join was made; deleteOverdueHelp removes
		// it for help 4381.
		RedisManager.set("horien:help:4381", "{\"helpId\":4381}");
		helpService.deleteOverdueHelp();
		assertNull(RedisManager.get("horien:help:4381"));
	}
}

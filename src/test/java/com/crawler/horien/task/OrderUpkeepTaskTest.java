/*
 * Calls TaskJob's order and activity upkeep methods directly and checks the tables once each call
 * returns. setUp empties every order, activity, coupon and one-score table and resets goods 8001
 * to a stock of 10, so each stock assertion reads as 10 plus what the job gave back. The indent
 * helper dates create_time some minutes in the past with DATE_SUB, which puts orders on either
 * side of a job's time limit. Users, their cached points and coins and the points_record rows come
 * from the base class, and the assertions on cached users show that refunds go to the cache.
 */
package com.crawler.horien.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.common.Constant;
import com.crawler.horien.model.Indent;
import com.crawler.redis.utils.RedisManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * G1 order upkeep of TaskJob: unpaid orders cancelled and stock returned, failed groups and crowdfundings refunded,
 * seckill stock recycled, activity states by time, lucky-draw clean-up.
 */
public class OrderUpkeepTaskTest extends TaskTestBase {

	private TaskJob task;

	@Before
	public void setUp() {
		task = bean(TaskJob.class);
		// Every test shares these tables, so they are emptied first; leftover rows would also be
		// picked up by the job under test.
		for (String table : new String[] {"indent_list", "indent", "group_result", "group_order", "group_activity",
				"crowd_activity", "crowd_order", "seckill_activity", "seckill_order", "join_record", "refund_record",
				"luckdraw_activity", "coupon_entity", "one_score", "one_score_issue", "one_score_order"}) {
			db.update("DELETE FROM " + table);
		}
		db.update("DELETE FROM goods WHERE goods_id BETWEEN 8001 AND 8099");
		// Only goods 8001 exists in the test range, and its stock starts at 10.
		db.update("INSERT INTO goods (goods_id, goods_name, stock_num, status) VALUES (8001, '保温杯', 10, 1)");
	}

	/**
	 * Inserts an order row whose create_time lies minutesAgo minutes in the past; the buyer is
	 * stored as a string, and money is passed as text so the column keeps decimals like 9.90.
	 */
	private void indent(long id, String num, int status, int minutesAgo, long buyer, int payType, String money, int points,
			int coin) {
		db.update("INSERT INTO indent (indent_id, indent_num, status, buyer_id, pay_type, pay_money, pay_points, pay_coin,"
				+ " create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, DATE_SUB(NOW(), INTERVAL ? MINUTE))", id, num, status,
				String.valueOf(buyer), payType, money, points, coin, minutesAgo);
	}

	private int stock() {
		return integer("SELECT stock_num FROM goods WHERE goods_id = 8001");
	}

	@Test
	public void unpaidOrdersOlderThanThirtyMinutesAreCancelledAndTheirStockReturned() {
		// Unpaid and 40 minutes old, so it is cancelled; 8002 is unpaid but only 5 minutes old,
		// and 8003 is already paid.
		indent(8001, "T8001", 0, 40, 8001, 2, "0", 0, 0);
		indent(8002, "T8002", 0, 5, 8001, 2, "0", 0, 0);
		indent(8003, "T8003", 1, 40, 8001, 2, "0", 0, 0);
		db.update("INSERT INTO indent_list (indent_id, goods_id, goods_num) VALUES (8001, 8001, 2), (8002, 8001, 3),"
				+ " (8003, 8001, 4)");
		task.retrunsStockNum();
		assertEquals(Arrays.asList(5, 0, 1), db.queryForList("SELECT status FROM indent ORDER BY indent_id", Integer.class));
		// Only the cancelled order's 2 units go back, so 10 becomes 12; the 3 of 8002 and the 4 of
		// 8003 stay out.
		assertEquals(12, stock());
	}

	@Test
	public void failedGroupGivesEveryPaidMemberPointsAndCoinsBackAndReturnsStock() {
		user(8001, "13900008001", 100, 1);
		user(8002, "13900008002", 20, 0);
		db.update("INSERT INTO group_activity (group_activity_id, goods_id, need_person, state) VALUES (8001, 8001, 3, 1)");
		// A group that needs 3, has 2 and ended an hour ago while still in state 0, so reSet can
		// fail it.
		db.update("INSERT INTO group_result (group_result_id, group_activity_id, group_number, user_id, need_person,"
				+ " current_person, state, end_time) VALUES (8001, 8001, 'PT8001', 8001, 3, 2, 0, DATE_SUB(NOW(), INTERVAL 1 HOUR))");
		db.update("INSERT INTO group_order (order_number, group_activity_id, group_result_id, user_id, is_start, state)"
				+ " VALUES ('PT8001', 8001, 8001, 8001, 1, 4), ('PT8002', 8001, 8001, 8002, 0, 4)");
		// 8001 paid 300 points and 5 coin with pay type 2; 8002 paid 9.90 in money plus 50 points
		// with pay type 3.
		indent(8001, "PT8001", 1, 70, 8001, 2, "0", 300, 5);
		indent(8002, "PT8002", 1, 60, 8002, 3, "9.90", 50, 0);
		task.reSet(); // the group past its end fails
		assertEquals(Integer.valueOf(2), integer("SELECT state FROM group_result WHERE group_result_id = 8001"));
		// groupFailToRefund only refunds groups that reSet has already moved to state 2, which is
		// why reSet is called first.
		task.groupFailToRefund();
		// Points are 100 plus 300 and coin is 1 plus 5; for 8002, 20 plus 50 gives 70.
		assertEquals(400, cachedUser(8001).getPoints().intValue());
		assertEquals(6, cachedUser(8001).getCoin());
		assertEquals(70, cachedUser(8002).getPoints().intValue());
		assertEquals(Arrays.asList("300.00", "50.00"), db.queryForList("SELECT CAST(points_change AS CHAR) FROM points_record"
				+ " WHERE reason = '拼团失败返还' ORDER BY user_id", String.class));
		// 13 is 10 plus 3, which matches the group's need_person and not the 2 members who paid.
		assertEquals(13, stock());
		assertEquals(Integer.valueOf(4), integer("SELECT state FROM group_result WHERE group_result_id = 8001"));
		assertEquals(Arrays.asList(6, 6), db.queryForList("SELECT state FROM group_order ORDER BY order_number", Integer.class));
		// the WeChat refund is not made by the stand-in, so a failed refund is recorded
		assertEquals(Arrays.asList("PT8002|9.90|0"), db.queryForList("SELECT CONCAT_WS('|', indent_num, money, state)"
				+ " FROM refund_record", String.class));
		// The group is now in state 4, so a second run skips it and 8001's points stay at 400.
		task.groupFailToRefund(); // refunded groups are not refunded again
		assertEquals(400, cachedUser(8001).getPoints().intValue());
	}

	@Test
	public void crowdfundingEndedShortOfItsPeopleRefundsThePointsOfPaidOrders() {
		user(8001, "13900008001", 10, 0);
		// Needs 5, has 1 and ended a minute ago, so reSet fails it before crowdFailToRefund
		// refunds it.
		db.update("INSERT INTO crowd_activity (crowd_activity_id, goods_id, need_person, join_person, state, end_time) VALUES"
				+ " (8001, 8001, 5, 1, 1, DATE_SUB(NOW(), INTERVAL 1 MINUTE))");
		db.update("INSERT INTO crowd_order (order_number, crowd_activity_id, user_id, cost_score, state) VALUES"
				+ " ('ZC8001', 8001, 8001, 120, 4)");
		indent(8001, "ZC8001", 1, 60, 8001, 2, "0", 120, 0);
		task.reSet();
		task.crowdFailToRefund();
		// 10 plus the 120 points of the order gives 130.
		assertEquals(130, cachedUser(8001).getPoints().intValue());
		assertEquals(Integer.valueOf(3), integer("SELECT state FROM crowd_activity WHERE crowd_activity_id = 8001"));
		assertEquals(Integer.valueOf(120), integer("SELECT points_change FROM points_record WHERE order_num = 'ZC8001'"));
		// 15 is 10 plus 5, which matches the activity's need_person.
		assertEquals(15, stock());
	}

	@Test
	public void unpaidSeckillOrdersPastFiveMinutesGiveTheirCountBack() {
		String key = Constant.APP_ID + ":seckill:8001";
		JSONObject cached = new JSONObject();
		cached.put("seckillActivityId", 8001);
		cached.put("state", 1);
		cached.put("robCount", 5);
		// The cached activity shows 5 robbed; the job must lower this Redis copy as well as the
		// row.
		RedisManager.set(key, cached.toJSONString());
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, goods_count, rob_count, state) VALUES"
				+ " (8001, 8001, 10, 5, 1)");
		// MS8001 holds 2 units and has been unpaid for 10 minutes, past the limit; MS8002 was
		// created just now and is left alone.
		db.update("INSERT INTO seckill_order (order_number, seckill_activity_id, user_id, seckill_count, state, create_time)"
				+ " VALUES ('MS8001', 8001, 8001, 2, 3, DATE_SUB(NOW(), INTERVAL 10 MINUTE)), ('MS8002', 8001, 8002, 1, 3, NOW())");
		db.update("INSERT INTO join_record (join_id, join_type, user_id) VALUES (8001, 4, 8001), (8001, 4, 8002)");
		try {
			task.updateSeckillOrderAndCount();
			// 5 minus the 2 units of the overdue order gives 3.
			assertEquals(3, JSON.parseObject(RedisManager.get(key)).getIntValue("robCount"));
			assertEquals(Arrays.asList(2, 0), db.queryForList("SELECT overdue FROM seckill_order ORDER BY order_number",
					Integer.class));
			// The 2 units of MS8001 return to stock, so 10 becomes 12.
			assertEquals(12, stock());
			// The join record of the user whose order expired is deleted so that user can take
			// part again.
			assertEquals(Arrays.asList(8002L), db.queryForList("SELECT user_id FROM join_record", Long.class));
		} finally {
			// The key lives outside the tables setUp empties, so it is removed here even when an
			// assertion fails.
			RedisManager.remove(key);
		}
	}

	@Test
	public void statesFollowTheTimeBanEndsAndCouponsExpire() {
		user(8001, "13900008001", 0, 0);
		// The ban ended a minute ago, so reSet must lift it.
		db.update("UPDATE user SET is_ban_speaking = 1, ban_speaking_time = DATE_SUB(NOW(), INTERVAL 1 MINUTE) WHERE user_id = 8001");
		// Three windows: running but in state 0, ended but in state 1, and not yet started; the
		// job should give 1, 2 and 0.
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, state, begin_time, end_time) VALUES"
				+ " (8001, 8001, 0, DATE_SUB(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 1 HOUR)),"
				+ " (8002, 8001, 1, DATE_SUB(NOW(), INTERVAL 2 HOUR), DATE_SUB(NOW(), INTERVAL 1 HOUR)),"
				+ " (8003, 8001, 0, DATE_ADD(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 2 HOUR))");
		db.update("INSERT INTO luckdraw_activity (luckdraw_activity_id, state, begin_time, end_time) VALUES"
				+ " (8001, 0, DATE_SUB(NOW(), INTERVAL 1 HOUR), DATE_ADD(NOW(), INTERVAL 1 HOUR)),"
				+ " (8002, 1, DATE_SUB(NOW(), INTERVAL 2 HOUR), DATE_SUB(NOW(), INTERVAL 1 HOUR))");
		db.update("INSERT INTO one_score (one_score_id, goods_id, begin_time, state) VALUES (8001, 8001,"
				+ " DATE_SUB(NOW(), INTERVAL 1 MINUTE), 0), (8002, 8001, DATE_ADD(NOW(), INTERVAL 1 DAY), 0)");
		db.update("INSERT INTO coupon_entity (coupon_id, user_id, status, end_time) VALUES (1, 8001, 0,"
				+ " DATE_SUB(NOW(), INTERVAL 1 DAY)), (1, 8001, 0, DATE_ADD(NOW(), INTERVAL 1 DAY))");
		// One reSet call moves every kind of state checked below.
		task.reSet();
		assertEquals(Arrays.asList(1, 2, 0), db.queryForList("SELECT state FROM seckill_activity ORDER BY seckill_activity_id",
				Integer.class));
		assertEquals(Arrays.asList(1, 2), db.queryForList("SELECT state FROM luckdraw_activity ORDER BY luckdraw_activity_id",
				Integer.class));
		assertEquals(Arrays.asList(1, 0), db.queryForList("SELECT state FROM one_score ORDER BY one_score_id",
				Integer.class));
		// The coupon that expired a day ago goes to 2, and the one valid until tomorrow stays 0.
		assertEquals(Arrays.asList(2, 0), db.queryForList("SELECT status FROM coupon_entity ORDER BY coupon_list_id",
				Integer.class));
		assertEquals(Integer.valueOf(0), integer("SELECT is_ban_speaking FROM user WHERE user_id = 8001"));
	}

	@Test
	public void groupOrdersPaidAfterCancellingAreRefundedFromTheRefundQueue() {
		user(8001, "13900008001", 10, 0);
		Indent paidLate = new Indent();
		paidLate.setIndentNum("pingtuan8001");
		paidLate.setBuyerId("8001");
		paidLate.setPayType(2);
		paidLate.setPayPoints(new BigDecimal(80));
		paidLate.setPayCoin(new BigDecimal(2));
		// The late-paid group order is queued as JSON on this Redis list; indentRefundList reads
		// the list, not the indent table, which is empty here.
		RedisManager.rpush("indentRefundList", JSON.toJSONString(paidLate));
		task.indentGroupRefund();
		// Points are 10 plus 80, and coin is 0 plus 2.
		assertEquals(90, cachedUser(8001).getPoints().intValue());
		assertEquals(2, cachedUser(8001).getCoin());
		assertEquals(Integer.valueOf(80), integer("SELECT points_change FROM points_record WHERE order_num = 'pingtuan8001'"));
	}

	@Test
	public void delayedOneScoreIssueIsDrawnAndTheNextIssueOpened() {
		// Each issue needs 2 people, and there are 2 issues; issue 1 below is in state 2 with a
		// delay time a minute past.
		db.update("INSERT INTO one_score (one_score_id, goods_id, total_person, total_issue, begin_time, delay, state) VALUES"
				+ " (8001, 8001, 2, 2, DATE_SUB(NOW(), INTERVAL 1 DAY), '0', 1)");
		db.update("INSERT INTO one_score_issue (one_score_issue_id, one_score_id, issue_number, state, delay_time) VALUES"
				+ " (8001, 8001, 1, 2, DATE_SUB(NOW(), INTERVAL 1 MINUTE))");
		db.update("INSERT INTO one_score_order (order_number, one_score_id, one_score_issue_id, issue_number, user_id,"
				+ " buy_number, num, state) VALUES ('YF8001', 8001, 8001, 1, 8001, '100000001', 1, 4),"
				+ " ('YF8002', 8001, 8001, 1, 8002, '100000002', 1, 4)");
		indent(8001, "YF8001", 0, 5, 8001, 2, "0", 1, 0);
		indent(8002, "YF8002", 0, 5, 8002, 2, "0", 1, 0);
		// The number stored for issue 8001 decides the winner; the job clears the key afterwards.
		RedisManager.set("ONE:SCORE:LUCKYNUM:ISSUE:8001", "100000002"); // the number set for the issue
		task.updateLuckyDetail();
		// The winning order YF8002 goes to state 0 and its indent to status 1, while YF8001 keeps
		// state 4 and its indent stays unpaid.
		assertEquals(Arrays.asList(4, 0), db.queryForList("SELECT state FROM one_score_order ORDER BY order_number",
				Integer.class));
		assertEquals(Arrays.asList(0, 1), db.queryForList("SELECT status FROM indent ORDER BY indent_num", Integer.class));
		Map<String, Object> drawn = db.queryForMap("SELECT state, luck_number, user_id FROM one_score_issue"
				+ " WHERE one_score_issue_id = 8001");
		assertEquals(1, ((Number) drawn.get("state")).intValue());
		assertEquals("100000002", drawn.get("luck_number"));
		// The winner is the buyer of number 100000002, user 8002.
		assertEquals(8002L, ((Number) drawn.get("user_id")).longValue());
		// Drawing issue 1 opens issue 2 in state 0, which is allowed because total_issue is 2.
		assertEquals(Integer.valueOf(0), integer("SELECT state FROM one_score_issue WHERE one_score_id = 8001"
				+ " AND issue_number = 2"));
		assertNull(RedisManager.get("ONE:SCORE:LUCKYNUM:ISSUE:8001"));
	}

	@Test
	public void luckyDrawCleanUpRemovesTheCachesOfEndedActivities() {
		// 8001 has ended, in state 2, and 8002 is still running, so only 8001's caches should go.
		db.update("INSERT INTO luckdraw_activity (luckdraw_activity_id, state, begin_time, end_time) VALUES"
				+ " (8001, 2, DATE_SUB(NOW(), INTERVAL 2 DAY), DATE_SUB(NOW(), INTERVAL 1 DAY)),"
				+ " (8002, 1, DATE_SUB(NOW(), INTERVAL 1 DAY), DATE_ADD(NOW(), INTERVAL 1 DAY))");
		for (int id : new int[] {8001, 8002}) {
			RedisManager.set(CachePrefix.LUCKY_ACTIVITY + id, "{\"luckdrawActivityId\":" + id + "}");
			RedisManager.rpush(CachePrefix.PRIZE_POOL + id, "{\"prizeId\":1}");
			RedisManager.rpush(CachePrefix.LUCKY_USER_BF + id, "{\"userId\":8001}");
		}
		try {
			task.deleteLuckyDraw();
			assertNull(RedisManager.get(CachePrefix.LUCKY_ACTIVITY + 8001));
			assertTrue(RedisManager.findList(CachePrefix.PRIZE_POOL + 8001).isEmpty());
			assertTrue(RedisManager.findList(CachePrefix.LUCKY_USER_BF + 8001).isEmpty());
			// The running activity keeps its prize pool, so the job does not remove every cache.
			assertFalse(RedisManager.findList(CachePrefix.PRIZE_POOL + 8002).isEmpty());
		} finally {
			// The caches of both ids are removed whatever the outcome, because Redis is not reset
			// between tests.
			for (int id : new int[] {8001, 8002}) {
				RedisManager.remove(CachePrefix.LUCKY_ACTIVITY + id);
				RedisManager.remove(CachePrefix.PRIZE_POOL + id);
				RedisManager.remove(CachePrefix.LUCKY_USER_BF + id);
			}
		}
	}
}

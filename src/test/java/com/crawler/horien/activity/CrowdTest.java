/*
 * Tests crowdfunding through its HTTP endpoints on two activities: CROWD, open and needing 3 items
 * at 80 points each, and ENDED, closed at state 2. Joining reserves items against a Redis join
 * count and writes the crowd order, join record and indent; paying raises join_person in the
 * table, and the payment that fills the crowd closes it. setUp gives each user 300 points and an
 * address before every test.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.redis.utils.RedisManager;

import org.junit.Before;
import org.junit.Test;

/**
 * C2 crowdfunding: list, join (Redis count of people), pay until filled, records and orders.
 */
public class CrowdTest extends ActivityTestBase {

	private static final long FIRST = 4011, SECOND = 4012;
	private static final int CROWD = 4201, ENDED = 4202;
	private long firstAddress, secondAddress;

	@Before
	public void setUp() {
		user(FIRST, 300, 0, "菏泽市");
		user(SECOND, 300, 0, "菏泽市");
		firstAddress = address(FIRST);
		secondAddress = address(SECOND);
		goods(4011, "电饭煲", "299.00", "1000", 10, null);
		// join_person starts at 0 and state at 1, with an open time window.
		db.update("INSERT INTO crowd_activity (crowd_activity_id, goods_id, need_person, join_person, seckill_price, score,"
				+ " state, begin_time, end_time) VALUES (?, 4011, 3, 0, 0, 80, 1, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)", CROWD);
		// ENDED closed a day ago with 1 participant, so it appears in the list but cannot be
		// joined.
		db.update("INSERT INTO crowd_activity (crowd_activity_id, goods_id, need_person, join_person, seckill_price, score,"
				+ " state, begin_time, end_time) VALUES (?, 4011, 5, 1, 0, 80, 2, NOW() - INTERVAL 2 DAY, NOW() - INTERVAL 1 DAY)", ENDED);
	}

	private String body(long addressId, int num) {
		return "{\"address_id\":\"" + addressId + "\",\"goods_num\":" + num + ",\"use_points\":\"1\"}";
	}

	@Test
	public void joinAndPayUntilFilled() throws Exception {
		// Joining with 2 items costs 2 × 80 = 160 points. The order waits in state 3, and the
		// indent carries act_type 2 and total_points 160.
		String first = data(postJson(FIRST, "/crowd/join/" + CROWD, body(firstAddress, 2)).andExpect(jsonPath("$.msg", is("参与众筹成功"))));
		assertEquals(1, count("SELECT COUNT(*) FROM crowd_order WHERE order_number = ? AND buy_count = 2 AND cost_score = 160 AND state = 3", first));
		assertEquals(1, count("SELECT COUNT(*) FROM join_record WHERE join_type = 2 AND join_id = ? AND user_id = ? AND buy_num = 2", CROWD, FIRST));
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 2 AND total_points = 160", first));

		// The list already shows 2 for CROWD before payment, and puts ENDED at index 0.
		postJson(FIRST, "/crowd/list", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[0].crowd_activity_id", is(ENDED))).andExpect(jsonPath("$.list[0].join_person", is(1)))
				.andExpect(jsonPath("$.list[1].join_person", is(2))).andExpect(jsonPath("$.list[1].goods_name", is("电饭煲")));
		// score comes back as the string "80".
		mvc.perform(as(SECOND, get("/crowd/" + CROWD))).andExpect(jsonPath("$.data.join_person", is(2)))
				.andExpect(jsonPath("$.data.need_person", is(3))).andExpect(jsonPath("$.data.score", is("80")));

		// With 2 of the 3 places reserved, asking for 2 more is refused, while 1 fits.
		postJson(SECOND, "/crowd/join/" + CROWD, body(secondAddress, 2)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("参加当前众筹该活动的人太多了，请稍后再试试！")));
		String second = data(postJson(SECOND, "/crowd/join/" + CROWD, body(secondAddress, 1)));

		// Only payment raises join_person in the table: FIRST's payment makes it 2 and moves the
		// order to 4.
		pay(FIRST, first);
		assertEquals(2, count("SELECT join_person FROM crowd_activity WHERE crowd_activity_id = ?", CROWD));
		assertEquals(4, count("SELECT state FROM crowd_order WHERE order_number = ?", first));
		// SECOND's payment reaches need_person 3, so the crowd moves to state 2 and both orders to
		// state 0. FIRST is left with 300 − 160 = 140 points.
		pay(SECOND, second);
		assertEquals(3, count("SELECT join_person FROM crowd_activity WHERE crowd_activity_id = ?", CROWD));
		assertEquals(2, count("SELECT state FROM crowd_activity WHERE crowd_activity_id = ?", CROWD));
		assertEquals(2, count("SELECT COUNT(*) FROM crowd_order WHERE crowd_activity_id = ? AND state = 0", CROWD));
		assertEquals(140d, cachedUser(FIRST).getPoints(), 0.001);

		// Filtering the record by act_state 1 finds nothing, because the crowd is now in state 2.
		postJson(FIRST, "/crowd/record", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.list.length()", is(1)))
				.andExpect(jsonPath("$.list[0].order_number", is(first))).andExpect(jsonPath("$.list[0].act_state", is(2)))
				.andExpect(jsonPath("$.list[0].buy_count", is(2)));
		postJson(FIRST, "/crowd/record", "{\"page\":1,\"size\":10,\"act_state\":1}").andExpect(jsonPath("$.list.length()", is(0)));
		// count reads the order id as an int, which is enough for ids in this range.
		long id = count("SELECT crowd_order_id FROM crowd_order WHERE order_number = ?", second);
		mvc.perform(as(SECOND, get("/crowd/order/" + id))).andExpect(jsonPath("$.data.order_num", is(second)))
				.andExpect(jsonPath("$.data.pay_points", is("80"))).andExpect(jsonPath("$.data.state", is(0)));
		// State 1 marks the order as shipped, so the cancel is refused and the state stays 1.
		db.update("UPDATE crowd_order SET state = 1 WHERE order_number = ?", second);
		mvc.perform(as(SECOND, delete("/crowd/order/" + id))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("订单已发货或已收货，不能取消")));
		assertEquals(1, count("SELECT state FROM crowd_order WHERE order_number = ?", second));
	}

	@Test
	public void joinChecks() throws Exception {
		// Each check fails on a different field. goods_num missing gives one message, while
		// goods_num 0 passes these checks and is refused later with status 400 and a different
		// message.
		postJson(FIRST, "/crowd/join/" + CROWD, "{\"address_id\":\"" + firstAddress + "\"}").andExpect(jsonPath("$.msg", is("商品数量必须大于0")));
		postJson(FIRST, "/crowd/join/" + CROWD, "{\"goods_num\":1}").andExpect(jsonPath("$.msg", is("未选择收货地址")));
		postJson(FIRST, "/crowd/join/4299", body(firstAddress, 1)).andExpect(jsonPath("$.msg", is("众筹商品不存在")));
		postJson(FIRST, "/crowd/join/" + ENDED, body(firstAddress, 1)).andExpect(jsonPath("$.msg", is("活动已结束")));
		postJson(FIRST, "/crowd/join/" + CROWD, "{\"address_id\":\"" + firstAddress + "\",\"goods_num\":1}")
				.andExpect(jsonPath("$.msg", is("请选择积分支付")));
		postJson(FIRST, "/crowd/join/" + CROWD, body(firstAddress, 0)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("购买数量有误")));
		// An unknown crowd id gives the not-found message rather than an error status.
		mvc.perform(as(FIRST, get("/crowd/4299"))).andExpect(jsonPath("$.msg", is("没有该活动或活动未开始")));

		String order = data(postJson(FIRST, "/crowd/join/" + CROWD, body(firstAddress, 1)));
		// A second join by the same user is refused, even for 1 item and with places free.
		postJson(FIRST, "/crowd/join/" + CROWD, body(firstAddress, 1)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("已经参与过此众筹")));
		// Receipt cannot be confirmed on an unpaid order, and an unknown order number is reported
		// as missing.
		mvc.perform(as(FIRST, get("/crowd/receive/" + order))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("操作失败或已经确认收货")));
		mvc.perform(as(FIRST, get("/crowd/receive/none"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("订单不存在")));

		long id = count("SELECT crowd_order_id FROM crowd_order WHERE order_number = ?", order);
		// Only the order's owner may cancel it.
		mvc.perform(as(SECOND, delete("/crowd/order/" + id))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行取消")));
		// Cancelling sets both the crowd order and its indent to 5, and the order drops out of the
		// record list.
		mvc.perform(as(FIRST, delete("/crowd/order/" + id))).andExpect(status().isOk());
		assertEquals(5, count("SELECT state FROM crowd_order WHERE order_number = ?", order));
		assertEquals(5, count("SELECT status FROM indent WHERE indent_num = ?", order));
		postJson(FIRST, "/crowd/record", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.list.length()", is(0)));
		// The Redis joinPerson is still 1 after the cancel, so cancelling does not lower the Redis
		// count by itself.
		assertEquals("1", RedisManager.get("horien:crowdActivity:" + CROWD).replaceAll(".*\"joinPerson\":(\\d+).*", "$1"));
	}
}

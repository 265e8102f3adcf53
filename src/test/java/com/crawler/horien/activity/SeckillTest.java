/*
 * Drives the flash-sale endpoints with MockMvc over seeded rows. SALE is running with 3 units, a
 * limit of 2 per user and 50 points each, and COMING starts in an hour. In these tests, join
 * succeeds only after insertRedis has been called for the activity, while joinT creates the order
 * without it. The tests follow an order from join to payment, record, detail and receipt. They
 * also check the refusals for bad input, limits, sell-out, wrong addresses and other users'
 * orders.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;

/**
 * C4 flash sale: the count loaded into Redis, join within the limit until sold out, pay, records and orders.
 */
public class SeckillTest extends ActivityTestBase {

	private static final long FIRST = 4041, SECOND = 4042, THIRD = 4043;
	private static final int SALE = 4401, COMING = 4402;
	private long firstAddress, secondAddress, thirdAddress;

	@Before
	public void setUp() throws Exception {
		user(FIRST, 500, 0, "菏泽市");
		user(SECOND, 500, 0, "菏泽市");
		user(THIRD, 500, 0, "菏泽市");
		firstAddress = address(FIRST);
		secondAddress = address(SECOND);
		thirdAddress = address(THIRD);
		goods(4041, "保温杯", "99.00", "300", 10, null);
		goods(4042, "茶叶", "120.00", "500", 10, "北京市");
		// SALE has goods_count 3, rob_count 0, limit_num 2, score 50 per unit and state 1, and is
		// open from an hour ago to an hour ahead.
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, seckill_price, score, goods_count, rob_count,"
				+ " limit_num, state, begin_time, end_time) VALUES (?, 4041, 0, 50, 3, 0, 2, 1, NOW() - INTERVAL 1 HOUR,"
				+ " NOW() + INTERVAL 1 HOUR)", SALE);
		// COMING has 5 units and limit 1 and starts in an hour, so joining it is refused as not
		// started.
		db.update("INSERT INTO seckill_activity (seckill_activity_id, goods_id, seckill_price, score, goods_count, rob_count,"
				+ " limit_num, state, begin_time, end_time) VALUES (?, 4042, 0, 80, 5, 0, 1, 0, NOW() + INTERVAL 1 HOUR,"
				+ " NOW() + INTERVAL 2 HOUR)", COMING);
	}

	/**
	 * Builds a join body with the given address and quantity. Leaving out use_points is refused
	 * with a request to choose points payment.
	 */
	private String body(long addressId, int num) {
		return "{\"address_id\":\"" + addressId + "\",\"goods_num\":" + num + ",\"use_points\":\"1\"}";
	}

	@Test
	public void joinUntilSoldOutAndPay() throws Exception {
		// Without this call, join fails with a system error, as joinChecks shows.
		mvc.perform(get("/seckill/insertRedis").param("id", String.valueOf(SALE))).andExpect(jsonPath("$.code", is(1)));

		// FIRST takes 2 units. cost_score is 2 × 50 = 100, the order stays in state 3 until paid,
		// and one join_record with buy_num 2 is written.
		String first = data(postJson(FIRST, "/seckill/join/" + SALE, body(firstAddress, 2)).andExpect(jsonPath("$.msg", is("参与成功"))));
		assertEquals(1, count("SELECT COUNT(*) FROM seckill_order WHERE order_number = ? AND seckill_count = 2 AND cost_score = 100 AND state = 3 AND overdue = 0", first));
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 4 AND total_points = 100", first));
		assertEquals(1, count("SELECT COUNT(*) FROM join_record WHERE join_type = 4 AND join_id = ? AND buy_num = 2", SALE));
		assertEquals(8, count("SELECT stock_num FROM goods WHERE goods_id = 4041"));

		// The list and detail already show rob_count 2 before any payment.
		postJson(FIRST, "/seckill/list", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.total", is(1)))
				.andExpect(jsonPath("$.list[0].rob_count", is(2))).andExpect(jsonPath("$.list[0].goods_name", is("保温杯")));
		mvc.perform(as(SECOND, get("/seckill/" + SALE))).andExpect(jsonPath("$.data.rob_count", is(2)))
				.andExpect(jsonPath("$.data.limit_num", is(2))).andExpect(jsonPath("$.data.score", is("50")));

		// A user may join only once, so FIRST is refused even for a single unit.
		postJson(FIRST, "/seckill/join/" + SALE, body(firstAddress, 1)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("已参与过")));
		// 3 exceeds limit_num 2 and is answered in msg. 2 is within the limit but exceeds the 3 -
		// 2 = 1 unit left, so it is a 400.
		postJson(SECOND, "/seckill/join/" + SALE, body(secondAddress, 3)).andExpect(jsonPath("$.msg", is("超过限购数量，限购数量： 2")));
		postJson(SECOND, "/seckill/join/" + SALE, body(secondAddress, 2)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("您购买的数量超出剩余数量，请重新购买！")));
		// SECOND takes the last unit, which sets the activity to state 2 and turns later joins
		// away as ended.
		String second = data(postJson(SECOND, "/seckill/join/" + SALE, body(secondAddress, 1)));
		assertEquals(2, count("SELECT state FROM seckill_activity WHERE seckill_activity_id = ?", SALE));
		postJson(THIRD, "/seckill/join/" + SALE, body(thirdAddress, 1)).andExpect(jsonPath("$.msg", is("活动已结束")));

		// rob_count in the database reads 2 after FIRST pays and 3 after SECOND pays. FIRST's
		// points fall to 500 - 100 = 400.
		pay(FIRST, first);
		assertEquals(0, count("SELECT state FROM seckill_order WHERE order_number = ?", first));
		assertEquals(2, count("SELECT rob_count FROM seckill_activity WHERE seckill_activity_id = ?", SALE));
		pay(SECOND, second);
		assertEquals(3, count("SELECT rob_count FROM seckill_activity WHERE seckill_activity_id = ?", SALE));
		assertEquals(400d, cachedUser(FIRST).getPoints(), 0.001);

		// Without act_state, FIRST's paid order is listed; with act_state 1 the list is empty.
		postJson(FIRST, "/seckill/record", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.list.length()", is(1)))
				.andExpect(jsonPath("$.list[0].order_number", is(first))).andExpect(jsonPath("$.list[0].seckill_count", is(2)))
				.andExpect(jsonPath("$.list[0].goods_name", is("保温杯")));
		postJson(FIRST, "/seckill/record", "{\"page\":1,\"size\":10,\"act_state\":1}").andExpect(jsonPath("$.list.length()", is(0)));
		long id = count("SELECT seckill_order_id FROM seckill_order WHERE order_number = ?", first);
		mvc.perform(as(FIRST, get("/seckill/order/" + id))).andExpect(jsonPath("$.data.order_num", is(first)))
				.andExpect(jsonPath("$.data.pay_points", is("100")));

		// Receipt is refused while the order is in state 0. The test sets state 1 directly to
		// reach the owner check, and the owner's receipt then sets order state 2 and indent status
		// 3.
		mvc.perform(as(FIRST, get("/seckill/receive/" + first))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("操作失败或已经确认收货")));
		db.update("UPDATE seckill_order SET state = 1 WHERE order_number = ?", first);
		mvc.perform(as(SECOND, get("/seckill/receive/" + first))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行收货")));
		mvc.perform(as(FIRST, get("/seckill/receive/" + first))).andExpect(status().isOk());
		assertEquals(2, count("SELECT state FROM seckill_order WHERE order_number = ?", first));
		assertEquals(3, count("SELECT status FROM indent WHERE indent_num = ?", first));
	}

	@Test
	public void joinTMakesTheOrder() throws Exception {
		// An unknown activity on joinT is reported as sold out, and quantity 0 is refused.
		postJson(FIRST, "/seckill/joinT/4499", body(firstAddress, 1)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("商品已秒光")));
		postJson(FIRST, "/seckill/joinT/" + SALE, body(firstAddress, 0)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("购买数量有误")));
		// joinT works without insertRedis and writes the same order and indent fields as join,
		// with goods_num 2 on the indent.
		String order = data(postJson(FIRST, "/seckill/joinT/" + SALE, body(firstAddress, 2)).andExpect(jsonPath("$.msg", is("参与成功"))));
		assertEquals(1, count("SELECT COUNT(*) FROM seckill_order WHERE order_number = ? AND seckill_count = 2 AND cost_score = 100 AND state = 3", order));
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 4 AND goods_num = 2 AND total_points = 100", order));
		assertEquals(8, count("SELECT stock_num FROM goods WHERE goods_id = 4041"));
		pay(FIRST, order);
		assertEquals(0, count("SELECT state FROM seckill_order WHERE order_number = ?", order));
		assertEquals(2, count("SELECT rob_count FROM seckill_activity WHERE seckill_activity_id = ?", SALE));
	}

	@Test
	public void joinChecks() throws Exception {
		// Missing goods_num, missing address, unknown activity, not-started activity and missing
		// use_points are all answered in msg.
		postJson(FIRST, "/seckill/join/" + SALE, "{\"address_id\":\"" + firstAddress + "\"}").andExpect(jsonPath("$.msg", is("商品数量必须大于0")));
		postJson(FIRST, "/seckill/join/" + SALE, "{\"goods_num\":1}").andExpect(jsonPath("$.msg", is("未选择收货地址")));
		postJson(FIRST, "/seckill/join/4499", body(firstAddress, 1)).andExpect(jsonPath("$.msg", is("商品不存在")));
		postJson(FIRST, "/seckill/join/" + COMING, body(firstAddress, 1)).andExpect(jsonPath("$.msg", is("活动尚未开始")));
		postJson(FIRST, "/seckill/join/" + SALE, "{\"address_id\":\"" + firstAddress + "\",\"goods_num\":1}")
				.andExpect(jsonPath("$.msg", is("请选择积分支付")));
		// insertRedis has not run yet in this test, so a valid join fails with a system error.
		postJson(FIRST, "/seckill/join/" + SALE, body(firstAddress, 1)).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("系统出错！")));
		mvc.perform(as(FIRST, get("/seckill/4499"))).andExpect(jsonPath("$.msg", is("没有该活动")));

		mvc.perform(get("/seckill/insertRedis").param("id", String.valueOf(SALE)));
		// an order refused for its address leaves the sale's count as it was
		postJson(FIRST, "/seckill/join/" + SALE, body(999999, 2)).andExpect(jsonPath("$.message", is("收货地址有误")));
		// secondAddress belongs to SECOND, so FIRST using it is refused like the unknown 999999,
		// and rob_count stays 0.
		postJson(FIRST, "/seckill/join/" + SALE, body(secondAddress, 1)).andExpect(jsonPath("$.message", is("收货地址有误")));
		mvc.perform(as(SECOND, get("/seckill/" + SALE))).andExpect(jsonPath("$.data.rob_count", is(0)));
		String order = data(postJson(FIRST, "/seckill/join/" + SALE, body(firstAddress, 1)));
		long id = count("SELECT seckill_order_id FROM seckill_order WHERE order_number = ?", order);
		// Only the owner may cancel. Cancelling sets both the order state and the indent status to
		// 5, drops the order from the records, and lets FIRST join again.
		mvc.perform(as(SECOND, delete("/seckill/order/" + id))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行取消")));
		mvc.perform(as(FIRST, delete("/seckill/order/" + id))).andExpect(status().isOk());
		assertEquals(5, count("SELECT state FROM seckill_order WHERE order_number = ?", order));
		assertEquals(5, count("SELECT status FROM indent WHERE indent_num = ?", order));
		postJson(FIRST, "/seckill/record", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.list.length()", is(0)));
		data(postJson(FIRST, "/seckill/join/" + SALE, body(firstAddress, 1)));
	}
}

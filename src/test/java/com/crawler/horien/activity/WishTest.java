/*
 * Tests the wish endpoints through MockMvc. A user makes a wish and lists and views it; once the
 * wish is granted, the user redeems it as an order paid in points and then confirms receipt. setUp
 * inserts an older wish for WISHER in state 2 with order number xuyuan-old, created a day earlier,
 * and WISHER can still make a new wish today. Granting does not go through the API: the test sets
 * the wish state and inserts the wish_order row directly. It then checks the indent and wish_order
 * rows that the join and payment write.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.Before;
import org.junit.Test;

/**
 * C7 wishes: make a wish (one a day), list and show them, redeem a granted wish, pay and receive it.
 */
public class WishTest extends ActivityTestBase {

	private static final long WISHER = 4061, OTHER = 4062;
	private long wisherAddress;

	@Before
	public void setUp() {
		user(WISHER, 500, 0, "菏泽市");
		user(OTHER, 500, 0, "菏泽市");
		wisherAddress = address(WISHER);
		db.update("INSERT INTO wish (user_id, goods_name, pay_money, pay_score, content, order_num, state, create_time)"
				+ " VALUES (?, '旧心愿', '0', '10', '去年的', 'xuyuan-old', 2, NOW() - INTERVAL 1 DAY)", WISHER);
	}

	@Test
	public void wishGrantedRedeemedAndReceived() throws Exception {
		// address_id is sent as a number here, unlike the string ids in join bodies. The answer is
		// the saved wish with its wish_id.
		String answer = postJson(WISHER, "/wish", "{\"goods_name\":\"银手链\",\"pay_money\":\"0\",\"pay_score\":\"120\","
				+ "\"content\":\"想要一条手链\",\"address_id\":" + wisherAddress + "}").andExpect(status().isOk())
				.andExpect(jsonPath("$.goods_name", is("银手链"))).andReturn().getResponse().getContentAsString();
		int wish = JsonPath.read(answer, "$.wish_id");
		// A new wish starts in state 0 and already has its own order_num.
		String orderNum = db.queryForObject("SELECT order_num FROM wish WHERE wish_id = ? AND state = 0 AND user_id = ?", String.class, wish, WISHER);

		// Wishes are listed newest first, and status 2 keeps only the old one.
		mvc.perform(as(WISHER, get("/wish/list"))).andExpect(jsonPath("$.list.length()", is(2)))
				.andExpect(jsonPath("$.list[0].goods_name", is("银手链"))).andExpect(jsonPath("$.list[1].order_num", is("xuyuan-old")));
		mvc.perform(as(WISHER, get("/wish/list").param("status", "2"))).andExpect(jsonPath("$.list.length()", is(1)));
		// The detail carries the wisher's portrait.
		mvc.perform(as(WISHER, get("/wish/" + wish))).andExpect(jsonPath("$.pay_score", is("120")))
				.andExpect(jsonPath("$.portrait", is("http://img/u4061.png")));

		String body = "{\"address_id\":\"" + wisherAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}";
		// A wish in state 0 cannot be redeemed.
		postJson(WISHER, "/wish/join/" + wish, body).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("愿望还未实现或已兑现")));
		// Grants the wish by hand: state 1 plus a wish_order row in state 3 that has no order
		// number yet.
		db.update("UPDATE wish SET state = 1 WHERE wish_id = ?", wish);
		db.update("INSERT INTO wish_order (wish_id, user_id, state) VALUES (?, ?, 3)", wish, WISHER);

		// Redeeming returns the wish's own order_num and fills the wish_order with it and
		// pay_score 120. A second redeem before payment returns the same number.
		assertEquals(orderNum, data(postJson(WISHER, "/wish/join/" + wish, body)));
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 7 AND total_points = 120", orderNum));
		assertEquals(1, count("SELECT COUNT(*) FROM wish_order WHERE wish_id = ? AND order_number = ? AND pay_score = 120", wish, orderNum));
		assertEquals(orderNum, data(postJson(WISHER, "/wish/join/" + wish, body)));

		// Payment sets the wish to state 2, the wish_order to 0, and WISHER's points to 500 - 120
		// = 380.
		pay(WISHER, orderNum);
		assertEquals(2, count("SELECT state FROM wish WHERE wish_id = ?", wish));
		assertEquals(0, count("SELECT state FROM wish_order WHERE wish_id = ?", wish));
		assertEquals(380d, cachedUser(WISHER).getPoints(), 0.001);

		int orderId = count("SELECT wish_order_id FROM wish_order WHERE wish_id = ?", wish);
		mvc.perform(as(WISHER, get("/wish/order/" + orderId))).andExpect(jsonPath("$.data.order_num", is(orderNum)))
				.andExpect(jsonPath("$.data.goods_name", is("银手链")));
		// Receipt is refused while the wish_order is in state 0. After it is set to 1, only the
		// wisher may receive, which sets wish_order to 2 and the indent to 3.
		mvc.perform(as(WISHER, get("/wish/receive/" + orderNum))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("操作失败或已经确认收货")));
		db.update("UPDATE wish_order SET state = 1 WHERE wish_id = ?", wish);
		mvc.perform(as(OTHER, get("/wish/receive/" + orderNum))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行收货")));
		mvc.perform(as(WISHER, get("/wish/receive/" + orderNum))).andExpect(status().isOk());
		assertEquals(2, count("SELECT state FROM wish_order WHERE wish_id = ?", wish));
		assertEquals(3, count("SELECT status FROM indent WHERE indent_num = ?", orderNum));
	}

	@Test
	public void wishChecks() throws Exception {
		// goods_name and content are required, but address_id is not, as the third wish shows.
		postJson(OTHER, "/wish", "{\"pay_money\":\"0\",\"pay_score\":\"1\",\"content\":\"x\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("商品名称不能为空")));
		postJson(OTHER, "/wish", "{\"goods_name\":\"帽子\",\"pay_money\":\"0\",\"pay_score\":\"1\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("心愿感想不能为空")));
		postJson(OTHER, "/wish", "{\"goods_name\":\"帽子\",\"pay_money\":\"0\",\"pay_score\":\"1\",\"content\":\"x\"}")
				.andExpect(jsonPath("$.wish_id", is(org.hamcrest.CoreMatchers.notNullValue())));
		// A second wish on the same day is refused.
		postJson(OTHER, "/wish", "{\"goods_name\":\"围巾\",\"pay_money\":\"0\",\"pay_score\":\"1\",\"content\":\"y\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", startsWith("您今天已经许愿了")));

		int old = count("SELECT wish_id FROM wish WHERE order_num = 'xuyuan-old'");
		String body = "{\"address_id\":\"1\",\"goods_num\":1,\"use_points\":\"1\"}";
		// Another user's wish is reported as not existing. The owner's already redeemed old wish
		// is refused as not granted or already redeemed.
		postJson(OTHER, "/wish/join/" + old, body).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("不存在的愿望")));
		postJson(WISHER, "/wish/join/" + old, body).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("愿望还未实现或已兑现")));
		// For an unknown order, receipt is a 400, while the order detail answers with a msg.
		mvc.perform(as(WISHER, get("/wish/receive/none"))).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("订单不存在")));
		mvc.perform(as(WISHER, get("/wish/order/4999"))).andExpect(jsonPath("$.msg", is("没有该订单")));
	}
}

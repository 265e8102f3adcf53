/*
 * Drives the order endpoints through MockMvc as two buyers, then checks both the JSON answers and
 * the rows left in indent and indent_list. Every test starts from the fixture built in setUp: two
 * goods, five orders with known status, act type and creation time, a level-0 VIP and a 2-coin
 * evaluation rule. After a call, orderStatus and lineStatuses read the state back. The steps of a
 * test run in order: each refusal or change is asserted before the next call builds on it.
 */
package com.crawler.horien.goods;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.redis.utils.RedisManager;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * B9 my orders (/indent and v2 /orders), B10 evaluating an order, B11 parcel tracking.
 */
public class OrderTest extends GoodsTestBase {

	/**
	 * Both ids lie in the 3000-3999 range whose carts and orders the base class deletes before
	 * each test, so orders from one test don't leak into the next.
	 */
	private static final long USER = 3301, OTHER = 3302;

	/** orders of USER: PAID (1), UNPAID (0), SHIPPED (2, two warehouses); OTHERS (0) of OTHER */
	private static final long PAID = 33011, UNPAID = 33012, SHIPPED = 33013, OTHERS = 33014;

	@Before
	public void setUp() {
		// Both buyers start with 1000 points and 10 coins; the evaluation test expects USER to end
		// at 12 coins.
		user(USER, 1000, 10, "菏泽市");
		user(OTHER, 1000, 10, "菏泽市");
		// Level 0 is the buyer_vip_id every order below carries, so the order detail can show its
		// name; a discount of 10 tenths means full price. The cached level is removed so the new
		// row is read.
		db.update("DELETE FROM vip WHERE id = 0");
		db.update("INSERT INTO vip (id, name, discount) VALUES (0, '普通会员', 10)");
		RedisManager.remove("vip:level:0");
		// Rule 3 grants 2 coins for an evaluation, which evaluateAReceivedOrder checks as 10 + 2 =
		// 12.
		db.update("DELETE FROM coin_rule WHERE id = 3");
		db.update("INSERT INTO coin_rule (id, name, coin_num) VALUES (3, '评价', 2)");
		// Goods 1 starts with stock 10 and goods 2 with stock 20; cancelling an order of three
		// umbrellas raises the latter to 23.
		goods(1, "保温杯", null, "颜色:红色;99.00;300;10;2");
		goods(2, "雨伞", null, "颜色:黑色;39.50;100;20;5");
		// Creation times rise with the id, so SHIPPED is USER's newest act-type-5 order and PAID
		// its oldest; 33015 is USER's only act-type-4 order and stays out of the goods order
		// lists.
		indent(PAID, USER, 1, 5, "2024-05-01 10:00:00", 1, 2);
		indent(UNPAID, USER, 0, 5, "2024-05-02 10:00:00", 2);
		indent(SHIPPED, USER, 2, 5, "2024-05-03 10:00:00", 1, 2);
		indent(OTHERS, OTHER, 0, 5, "2024-05-04 10:00:00", 2);
		indent(33015, USER, 1, 4, "2024-05-05 10:00:00", 1);
		// PAID's first line gets two JSON property objects and warehouse 7. The list and the
		// detail show these as the s_prop_item values joined by a full-width semicolon. Its second
		// line keeps the plain text and its default warehouse.
		db.update("UPDATE indent_list SET goods_prop = '{\"s_prop_item\":\"红色\"},{\"s_prop_item\":\"大号\"}', warehouse_id = 7"
				+ " WHERE indent_id = ? AND goods_id = 1", PAID);
		// Setting warehouse_id to goods_id splits SHIPPED into warehouses 1 and 2, one line each,
		// both shipped (status 2), so each can be received on its own.
		db.update("UPDATE indent_list SET status = 2, warehouse_id = goods_id WHERE indent_id = ?", SHIPPED);
	}

	/** an order hle<id> with a line (goods_num 3) for each goods */
	private void indent(long id, long buyer, int status, int actType, String time, long... goodsIds) {
		// Every order carries money 100 and points 300 with pay_points 300, which the check
		// endpoint returns; its number is hle followed by the id, e.g. hle33011.
		db.update("INSERT INTO indent (indent_id, indent_num, act_type, status, buyer_id, buyer_name, buyer_vip_id, total_money,"
				+ " total_points, pay_money, pay_points, address, receive_name, receive_phone, create_time) VALUES"
				+ " (?, ?, ?, ?, ?, '用户', 0, 100, 300, 100, 300, '山东省菏泽市中华路1号', '张三', '13900003301', ?)",
				id, "hle" + id, actType, status, buyer, time);
		// Each line copies the order's status, so a new order's lines start in step with it.
		for (long goodsId : goodsIds) {
			db.update("INSERT INTO indent_list (indent_id, goods_id, goods_name, goods_photo, goods_prop, goods_num, money, points,"
					+ " status) VALUES (?, ?, ?, 'http://img/g.png', '颜色:黑色', 3, 50, 150, ?)", id, goodsId,
					goodsId == 1 ? "保温杯" : "雨伞", status);
		}
	}

	private int orderStatus(long indentId) {
		return db.queryForObject("SELECT status FROM indent WHERE indent_id = ?", Integer.class, indentId);
	}

	/**
	 * Statuses joined by commas in goods id order, e.g. "3,2" when only goods 1's line is
	 * received.
	 */
	private String lineStatuses(long indentId) {
		return db.queryForObject("SELECT GROUP_CONCAT(status ORDER BY goods_id) FROM indent_list WHERE indent_id = ?",
				String.class, indentId);
	}

	@Test
	public void myGoodsOrdersNewestFirst() throws Exception {
		// total is 3: USER's act-type-5 orders, without OTHERS or the act-type-4 order 33015,
		// newest first. Ids are cast to int because json-path reads these small numbers as
		// Integer.
		mvc.perform(as(USER, get("/v2/orders")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].indent_id").value(list((int) SHIPPED, (int) UNPAID, (int) PAID)))
				.andExpect(jsonPath("$.list[2].indent_lists[*].goods_prop").value(list("红色；大号", "颜色:黑色")))
				.andExpect(jsonPath("$.list[2].indent_lists[0].goods_name").value("保温杯"));
		// Status 0 keeps only the unpaid order.
		mvc.perform(as(USER, get("/v2/orders").param("status", "0")))
				.andExpect(jsonPath("$.list[*].indent_num").value(list("hle" + UNPAID)));
		// With one order per page, page 2 holds the second newest order, so pages count from 1;
		// total still counts all three.
		mvc.perform(as(USER, get("/indent/list").param("size", "1").param("page", "2")))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].indent_id").value(list((int) UNPAID)));
	}

	@Test
	public void latestOrderOfAnActType() throws Exception {
		// The path number is the act type and the newest order of that type is returned. For type
		// 3, which USER has none of, the body is empty with status 200.
		mvc.perform(as(USER, get("/indent/findOrderNewInfo/5"))).andExpect(jsonPath("$.indent_id").value((int) SHIPPED));
		mvc.perform(as(USER, get("/indent/findOrderNewInfo/4"))).andExpect(jsonPath("$.indent_id").value(33015));
		mvc.perform(as(USER, get("/indent/findOrderNewInfo/3"))).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	public void orderDetailGroupsItsLinesByWarehouse() throws Exception {
		// Lines are grouped by warehouse_id: goods 1 under key 7, goods 2 under 0. express_num
		// comes back empty though none was set.
		mvc.perform(as(USER, get("/v2/orders/" + PAID)))
				.andExpect(jsonPath("$.indent_num").value("hle" + PAID))
				.andExpect(jsonPath("$.buyer_vip_name").value("普通会员"))
				.andExpect(jsonPath("$.express_num").value(""))
				.andExpect(jsonPath("$.indent_list_map.7[0].goods_prop").value("红色；大号"))
				.andExpect(jsonPath("$.indent_list_map.0[0].goods_name").value("雨伞"));
		mvc.perform(as(USER, get("/indent/order/" + PAID))).andExpect(jsonPath("$.indent_id").value((int) PAID));
		// The v1 detail answers another buyer's order with a 4xx and the same message as a missing
		// order, while v2 gives a refusal of its own.
		mvc.perform(as(USER, get("/indent/order/" + OTHERS)))
				.andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("订单不存在"));
		mvc.perform(as(USER, get("/v2/orders/99999"))).andExpect(jsonPath("$.message").value("订单不存在"));
		// another member's order is not shown
		mvc.perform(as(USER, get("/v2/orders/" + OTHERS))).andExpect(jsonPath("$.message").value("不能查看他人订单"));
		// Looking an order up by its number is refused the same way.
		mvc.perform(as(USER, get("/v2/orders/hle" + OTHERS + "/check"))).andExpect(jsonPath("$.message").value("不能查看他人订单"));
		mvc.perform(as(OTHER, get("/v2/orders/" + OTHERS))).andExpect(jsonPath("$.indent_id").value((int) OTHERS));
	}

	@Test
	public void cancelAnUnpaidOrderGivesTheStockBack() throws Exception {
		// Cancelling sets status 5 and returns the line's 3 umbrellas: stock of goods 2 goes from
		// 20 to 23.
		mvc.perform(as(USER, delete("/v2/orders/" + UNPAID))).andExpect(status().isOk());
		assertEquals(5, orderStatus(UNPAID));
		assertEquals(Integer.valueOf(23), db.queryForObject("SELECT stock_num FROM goods WHERE goods_id = 2", Integer.class));
		// Cancelling again, cancelling a paid order and cancelling another buyer's order are each
		// refused with their own message.
		mvc.perform(as(USER, delete("/v2/orders/" + UNPAID))).andExpect(jsonPath("$.message").value("订单已取消"));
		mvc.perform(as(USER, delete("/v2/orders/" + PAID))).andExpect(jsonPath("$.message").value("该订单不可以取消"));
		mvc.perform(as(USER, delete("/v2/orders/" + OTHERS))).andExpect(jsonPath("$.message").value("不能对他人订单取消"));
		// v1 treats another buyer's order as missing, yet lets its owner cancel it: stock goes
		// from 23 to 26.
		mvc.perform(as(USER, delete("/indent/order/" + OTHERS))).andExpect(jsonPath("$.message").value("订单不存在"));
		mvc.perform(as(OTHER, delete("/indent/order/" + OTHERS))).andExpect(status().isOk());
		assertEquals(5, orderStatus(OTHERS));
		assertEquals(Integer.valueOf(26), db.queryForObject("SELECT stock_num FROM goods WHERE goods_id = 2", Integer.class));
	}

	@Test
	public void receiveTheWholeOrderOrOneWarehouseAtATime() throws Exception {
		// PAID has status 1 and is not shipped, so receiving it fails.
		mvc.perform(as(USER, post("/v2/orders/" + PAID + "/receive")))
				.andExpect(jsonPath("$.message").value("操作失败或已经确认收货"));
		mvc.perform(as(OTHER, post("/v2/orders/" + SHIPPED + "/receive")))
				.andExpect(jsonPath("$.message").value("不能对他人订单进行收货"));
		long first = db.queryForObject("SELECT indent_list_id FROM indent_list WHERE indent_id = ? AND goods_id = 1", Long.class, SHIPPED);
		long second = db.queryForObject("SELECT indent_list_id FROM indent_list WHERE indent_id = ? AND goods_id = 2", Long.class, SHIPPED);
		// Receiving one line moves only that line to 3. The order stays at 2 until its other line
		// is received too, which the v1 endpoint does below.
		mvc.perform(as(USER, get("/v2/orders/item/" + first + "/receive"))).andExpect(status().isOk());
		assertEquals("3,2", lineStatuses(SHIPPED));
		assertEquals(2, orderStatus(SHIPPED));
		// A line already received can't be received again.
		mvc.perform(as(USER, get("/v2/orders/item/" + first + "/receive")))
				.andExpect(jsonPath("$.message").value("操作失败或已经确认收货"));
		mvc.perform(as(USER, get("/indent/receiveAno/" + second))).andExpect(status().isOk());
		assertEquals("3,3", lineStatuses(SHIPPED));
		assertEquals(3, orderStatus(SHIPPED));

		// The whole-order receive needs status 2; it sets the order and both lines to 3 though the
		// lines were at 1.
		db.update("UPDATE indent SET status = 2 WHERE indent_id = ?", PAID);
		mvc.perform(as(USER, post("/indent/receive/" + PAID))).andExpect(status().isOk());
		assertEquals(3, orderStatus(PAID));
		assertEquals("3,3", lineStatuses(PAID));
	}

	@Test
	public void urgeAndCheck() throws Exception {
		// Urging by order number sets tip to 1; a second urge is refused, and an unshipped order
		// can't be urged.
		mvc.perform(as(USER, post("/v2/orders/hle" + PAID + "/urge"))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT tip FROM indent WHERE indent_id = ?", Integer.class, PAID));
		mvc.perform(as(USER, post("/v2/orders/hle" + PAID + "/urge"))).andExpect(jsonPath("$.message").value("已提醒过"));
		mvc.perform(as(USER, get("/indent/tip/hle" + UNPAID))).andExpect(jsonPath("$.message").value("订单未发货"));
		// code 1 with the order in data: its tip is now 1 and pay_points is 300 from indent().
		mvc.perform(as(USER, get("/v2/orders/hle" + PAID + "/check")))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.data.tip").value(1))
				.andExpect(jsonPath("$.data.pay_points").value(300));
		// hle0 matches no order.
		mvc.perform(as(USER, get("/indent/checkOrder/hle0"))).andExpect(jsonPath("$.message").value("订单不存在"));
	}

	@Test
	public void evaluateAReceivedOrder() throws Exception {
		// The v2 evaluation takes a star per goods and names each row after the user (用户 plus the
		// id). The order and both lines move to 4, and the 2-coin rule raises coins from 10 to 12.
		mvc.perform(as(USER, post("/v2/orders/evaluate").contentType(MediaType.APPLICATION_JSON)
				.content("{\"indent_id\":" + SHIPPED + ",\"items\":[{\"goods_id\":1,\"star\":\"5\"},{\"goods_id\":2,\"star\":\"4\"}]}")))
				.andExpect(status().isOk());
		assertEquals("1:5:用户3301,2:4:用户3301", db.queryForObject("SELECT GROUP_CONCAT(CONCAT_WS(':', goods_id, star, nick_name)"
				+ " ORDER BY goods_id) FROM evaluate WHERE user_id = ?", String.class, USER));
		assertEquals(4, orderStatus(SHIPPED));
		assertEquals("4,4", lineStatuses(SHIPPED));
		assertEquals(12, cachedUser(USER).getCoin());

		// The v1 form sends the order id and a comma list of goods ids. It is accepted for PAID
		// and sets it to 4, so goods 2 now has two evaluations, one per endpoint.
		ResultActions v1 = mvc.perform(as(USER, post("/indent/evaluate").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + PAID + "\",\"ids\":\"1,2\",\"content\":\"3,2\"}")));
		v1.andExpect(jsonPath("$.value").value(true));
		assertEquals(4, orderStatus(PAID));
		mvc.perform(as(USER, get("/v2/goods/evaluate/total").param("goodsId", "2"))).andExpect(jsonPath("$.value").value(2));
		// Without ids the request is a 4xx parameter error, and content with a sensitive word is
		// refused; neither call touches UNPAID's status.
		mvc.perform(as(USER, post("/indent/evaluate").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + UNPAID + "\",\"content\":\"5\"}")))
				.andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("参数有误"));
		mvc.perform(as(USER, post("/indent/evaluate").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + UNPAID + "\",\"ids\":\"1\",\"content\":\"赌博\"}")))
				.andExpect(jsonPath("$.message").value("评论含有敏感词"));
		assertEquals(0, orderStatus(UNPAID));
	}

	@Test
	public void parcelTracking() throws Exception {
		// The tracking number is echoed with the carrier's name and its events, newest first.
		mvc.perform(as(USER, get("/logistics/query/SF830001")))
				.andExpect(jsonPath("$.nu").value("SF830001"))
				.andExpect(jsonPath("$.name").value("顺丰速运"))
				.andExpect(jsonPath("$.data[*].time").value(list("2026-12-15 14:05:00", "2026-12-15 06:40:00", "2026-12-14 09:12:00")))
				.andExpect(jsonPath("$.data[2].context").value("【深圳市】快件已揽收"));
		// An unknown number still echoes nu, but gives an empty data list and no name.
		mvc.perform(as(USER, get("/v1/logistics/query/SF1234567890")))
				.andExpect(jsonPath("$.nu").value("SF1234567890"))
				.andExpect(jsonPath("$.data.length()").value(0))
				.andExpect(jsonPath("$.name").doesNotExist());
	}
}

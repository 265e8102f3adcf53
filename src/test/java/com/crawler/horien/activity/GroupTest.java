/*
 * Drives the group-buying endpoints through MockMvc against seeded database rows, then checks both
 * the HTTP answers and the rows the service writes. setUp creates three users with different point
 * balances, the starter's and member's addresses, two goods and two group activities: RUNNING,
 * open now and needing two people, and COMING, which starts tomorrow. The first test follows one
 * group from opening through payment, a member's join and payment, records, order detail and
 * receipt. The other two hit the refusals one by one, then cover a stock shortage and cancelling
 * an unpaid opening. Order numbers returned by the join calls tie each HTTP step to the
 * group_result, group_order and indent rows checked afterwards.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;

/**
 * C1 group buying: open a group, share it, join it, pay, records and orders.
 */
public class GroupTest extends ActivityTestBase {

	/**
	 * User ids for the group starter, the member who joins, and a third user whose balance of 50
	 * points is below RUNNING's group_score of 100.
	 */
	private static final long STARTER = 4001, MEMBER = 4002, OTHER = 4003;
	/**
	 * Ids of the two group_activity rows inserted in setUp. Only RUNNING has state 1 and a window
	 * that contains now, so only it can be opened.
	 */
	private static final int RUNNING = 4101, COMING = 4102;
	/**
	 * Address ids created in setUp and sent as address_id in the join bodies.
	 */
	private long starterAddress, memberAddress;

	@Before
	public void setUp() {
		user(STARTER, 500, 0, "菏泽市");
		user(MEMBER, 300, 0, "菏泽市");
		user(OTHER, 50, 0, "菏泽市");
		starterAddress = address(STARTER);
		memberAddress = address(MEMBER);
		goods(4001, "双人雨伞", "59.00", "300", 10, null);
		goods(4002, "茶杯", "19.00", "100", 10, "北京市");
		// RUNNING began a day ago, ends in a day, needs 2 people and charges 100 points per
		// participant, which later shows up as total_points 100 on the indent.
		db.update("INSERT INTO group_activity (group_activity_id, goods_id, need_person, group_price, group_score, state,"
				+ " begin_time, end_time) VALUES (?, 4001, 2, 0, 100, 1, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)", RUNNING);
		// COMING uses the same goods but opens tomorrow and needs 3 people. It still appears in
		// the list, but joining it is refused as not yet started.
		db.update("INSERT INTO group_activity (group_activity_id, goods_id, need_person, group_price, group_score, state,"
				+ " begin_time, end_time) VALUES (?, 4001, 3, 0, 50, 0, NOW() + INTERVAL 1 DAY, NOW() + INTERVAL 2 DAY)", COMING);
	}

	/**
	 * Opens a group on RUNNING for one item paid by points and returns the order number from the
	 * response data. The test fails unless the message is the join-success text. That number keys
	 * the group_result, group_order and indent rows.
	 */
	private String start(long userId, long addressId) throws Exception {
		return data(postJson(userId, "/group/join/" + RUNNING,
				"{\"address_id\":\"" + addressId + "\",\"goods_num\":1,\"use_points\":\"1\"}")
				.andExpect(jsonPath("$.msg", is("参与成功"))));
	}

	@Test
	public void openShareJoinAndPayMakeTheGroup() throws Exception {
		// The list holds both activities whatever their state. COMING, the row with the later
		// begin time and higher id, comes first, and group_score comes back as a string.
		mvc.perform(as(STARTER, json(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/group/list"), "{\"page\":1,\"size\":10}")))
				.andExpect(status().isOk()).andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[0].group_activity_id", is(COMING)))
				.andExpect(jsonPath("$.list[1].goods_name", is("双人雨伞")))
				.andExpect(jsonPath("$.list[1].group_score", is("100")));

		String opened = start(STARTER, starterAddress);
		// The new group_result sits in state 3 before payment. After the starter pays it moves to
		// 0, and it moves to 1 when the group fills.
		assertEquals(Integer.valueOf(3), db.queryForObject("SELECT state FROM group_result WHERE group_number = ?", Integer.class, opened));
		assertEquals(1, count("SELECT COUNT(*) FROM group_order WHERE order_number = ? AND is_start = 1 AND state = 3", opened));
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 6 AND total_points = 100", opened));
		// A single opening with goods_num 1 leaves stock_num at 8. count reads any single integer
		// column here, not only COUNT(*).
		assertEquals(8, count("SELECT stock_num FROM goods WHERE goods_id = 4001"));

		// Members can join only after this payment, because joining an unpaid opening is refused,
		// as activityAndGroupChecks shows.
		pay(STARTER, opened);
		assertEquals(0, count("SELECT state FROM group_result WHERE group_number = ?", opened));
		assertEquals(1, count("SELECT join_count FROM group_activity WHERE group_activity_id = ?", RUNNING));

		// The share page needs no logged-in user. For a fresh group it lists only the starter and
		// reports the activity's need_person.
		mvc.perform(get("/weixin/group/share/" + opened)).andExpect(status().isOk())
				.andExpect(jsonPath("$.state", is(0))).andExpect(jsonPath("$.need_person", is(2)))
				.andExpect(jsonPath("$.nick_name", is("用户4001")))
				.andExpect(jsonPath("$.join_user_list.length()", is(1)))
				.andExpect(jsonPath("$.join_user_list[0].user_id", is((int) STARTER)));

		// The member joins through the share path using the starter's order number and gets its
		// own order number back. Its group_detail row stays in state 3 until paid.
		String joined = data(postJson(MEMBER, "/weixin/group/join/" + opened,
				"{\"address_id\":\"" + memberAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}"));
		assertEquals(1, count("SELECT COUNT(*) FROM group_detail WHERE order_num = ? AND user_id = ? AND state = 3", joined, MEMBER));
		pay(MEMBER, joined);

		// Two paid people meet need_person 2. group_result goes to state 1, both group_order rows
		// go to state 1, and the activity's success_count becomes 1.
		assertEquals(1, count("SELECT state FROM group_result WHERE group_number = ?", opened));
		assertEquals(2, count("SELECT current_person FROM group_result WHERE group_number = ?", opened));
		assertEquals(2, count("SELECT COUNT(*) FROM group_order WHERE state = 1"));
		assertEquals(1, count("SELECT success_count FROM group_activity WHERE group_activity_id = ?", RUNNING));
		// Each paid participant gets a join_record of type 6 on RUNNING, which makes two rows.
		assertEquals(2, count("SELECT COUNT(*) FROM join_record WHERE join_type = 6 AND join_id = ?", RUNNING));
		// Each participant paid 100 points: 500 - 100 = 400 for the starter and 300 - 100 = 200
		// for the member.
		assertEquals(400d, cachedUser(STARTER).getPoints(), 0.001);
		assertEquals(200d, cachedUser(MEMBER).getPoints(), 0.001);

		// The member's own order number resolves to the same group. Participants are listed newest
		// first, so the member comes before the starter.
		mvc.perform(get("/weixin/group/share/" + joined)).andExpect(jsonPath("$.state", is(1)))
				.andExpect(jsonPath("$.current_person", is(2)))
				.andExpect(jsonPath("$.join_user_list[*].user_id", is(java.util.Arrays.asList((int) MEMBER, (int) STARTER))));

		// Under act_state 1 the starter sees the group it opened, now full with two people.
		postJson(STARTER, "/group/record", "{\"page\":1,\"size\":10,\"act_state\":1}")
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].order_number", is(opened)))
				.andExpect(jsonPath("$.list[0].state", is(1))).andExpect(jsonPath("$.list[0].current_person", is(2)));
		// The member sees its joined order only under act_state 0, and nothing under act_state 1.
		postJson(MEMBER, "/group/record", "{\"page\":1,\"size\":10,\"act_state\":0}")
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].order_number", is(joined)));
		postJson(MEMBER, "/group/record", "{\"page\":1,\"size\":10,\"act_state\":1}").andExpect(jsonPath("$.list.length()", is(0)));

		// group_order_id of the member's order, used as the path id for the detail and cancel
		// calls.
		int orderId = count("SELECT group_order_id FROM group_order WHERE order_number = ?", joined);
		mvc.perform(as(MEMBER, get("/group/order/" + orderId))).andExpect(jsonPath("$.code", is(1)))
				.andExpect(jsonPath("$.data.order_num", is(joined))).andExpect(jsonPath("$.data.pay_points", is("100")))
				.andExpect(jsonPath("$.data.goods_name", is("双人雨伞")));
		// Receipt sets the group_order state to 2 and the indent status to 3. After that, the
		// member's cancel is refused and the state stays 2.
		mvc.perform(as(MEMBER, get("/group/receive/" + joined))).andExpect(status().isOk());
		assertEquals(2, count("SELECT state FROM group_order WHERE order_number = ?", joined));
		assertEquals(3, count("SELECT status FROM indent WHERE indent_num = ?", joined));
		// a received order is not cancelled, and another member's order is not shown
		mvc.perform(as(MEMBER, org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete("/group/order/" + orderId)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("订单已发货或已收货，不能取消")));
		assertEquals(2, count("SELECT state FROM group_order WHERE order_number = ?", joined));
		// The same order id requested by the starter answers code 0, so the detail is served only
		// to the order's owner.
		mvc.perform(as(STARTER, get("/group/order/" + orderId))).andExpect(jsonPath("$.code", is(0)));
	}

	@Test
	public void activityAndGroupChecks() throws Exception {
		// Detail of an unknown activity returns code 0 with a message rather than an error status.
		mvc.perform(as(STARTER, get("/group/4199"))).andExpect(jsonPath("$.code", is(0))).andExpect(jsonPath("$.msg", is("没有该活动")));
		// An activity that has not started can still be viewed.
		mvc.perform(as(STARTER, get("/group/" + COMING))).andExpect(jsonPath("$.data.need_person", is(3)));
		String body = "{\"address_id\":\"" + starterAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}";
		// These refusals come back in the msg field of a normal answer. The ones checked with
		// isBadRequest carry their text in message instead.
		postJson(STARTER, "/group/join/4199", body).andExpect(jsonPath("$.msg", is("活动不存在")));
		postJson(STARTER, "/group/join/" + COMING, body).andExpect(jsonPath("$.msg", is("活动尚未开始")));
		postJson(STARTER, "/group/join/" + RUNNING, "{\"goods_num\":1,\"use_points\":\"1\"}").andExpect(jsonPath("$.msg", is("未选择收货地址")));
		postJson(STARTER, "/group/join/" + RUNNING, "{\"address_id\":\"" + starterAddress + "\",\"goods_num\":1}")
				.andExpect(jsonPath("$.msg", is("请选择积分支付")));
		// OTHER holds fewer points than the 100-point group_score, so the join is refused for
		// insufficient points.
		postJson(OTHER, "/group/join/" + RUNNING, "{\"address_id\":\"1\",\"goods_num\":1,\"use_points\":\"1\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("可支付积分不足")));

		// While the starter has an opened group, opening another on the same activity is refused.
		String opened = start(STARTER, starterAddress);
		postJson(STARTER, "/group/join/" + RUNNING, body).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("有正在发起的拼团")));

		String join = "{\"address_id\":\"" + memberAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}";
		// A group cannot be joined until its starter has paid.
		postJson(MEMBER, "/weixin/group/join/" + opened, join).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("拼团未成功创建")));
		pay(STARTER, opened);
		// Even after paying, the starter cannot join its own group.
		postJson(STARTER, "/weixin/group/join/" + opened, body).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能参与自己发起的拼团")));
		postJson(MEMBER, "/weixin/group/join/pingtuan-none", join).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("拼团不存在")));
		// The member's first join succeeds while still unpaid, and a second join of the same group
		// is then refused as a duplicate.
		data(postJson(MEMBER, "/weixin/group/join/" + opened, join));
		postJson(MEMBER, "/weixin/group/join/" + opened, join).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("已参与过这个拼团")));

		mvc.perform(get("/weixin/group/share/pingtuan-none")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("拼团活动不存在")));
		// Receipt checks ownership first, so the member cannot receive the starter's order. The
		// starter's own order, whose group never filled, is then refused as failed or already
		// received.
		mvc.perform(as(MEMBER, get("/group/receive/" + opened))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行收货")));
		mvc.perform(as(STARTER, get("/group/receive/" + opened))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("操作失败或已经确认收货")));
	}

	@Test
	public void stockShortAndCancelledStart() throws Exception {
		// With stock at 1, even a one-item opening is refused, and no group_result row is written.
		db.update("UPDATE goods SET stock_num = 1 WHERE goods_id = 4001");
		postJson(STARTER, "/group/join/" + RUNNING, "{\"address_id\":\"" + starterAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("库存不足，请到别处逛逛！")));
		assertEquals(0, count("SELECT COUNT(*) FROM group_result"));

		db.update("UPDATE goods SET stock_num = 10 WHERE goods_id = 4001");
		String opened = start(STARTER, starterAddress);
		int orderId = count("SELECT group_order_id FROM group_order WHERE order_number = ?", opened);
		// Only the starter may cancel its unpaid opening. Cancelling sets the indent status to 5.
		mvc.perform(as(MEMBER, org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete("/group/order/" + orderId)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("不能对他人订单进行取消")));
		mvc.perform(as(STARTER, org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete("/group/order/" + orderId)))
				.andExpect(status().isOk());
		assertEquals(5, count("SELECT status FROM indent WHERE indent_num = ?", opened));
		// After cancelling, a new opening is accepted, so a cancelled group no longer counts as
		// one in progress.
		assertThatStartsAgain();
	}

	/**
	 * Asserts that the starter can open RUNNING again. The returned order number starts with
	 * pingtuan.
	 */
	private void assertThatStartsAgain() throws Exception {
		postJson(STARTER, "/group/join/" + RUNNING, "{\"address_id\":\"" + starterAddress + "\",\"goods_num\":1,\"use_points\":\"1\"}")
				.andExpect(jsonPath("$.data", startsWith("pingtuan")));
	}
}

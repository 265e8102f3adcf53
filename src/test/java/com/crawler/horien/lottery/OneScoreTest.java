/*
 * Tests the one-point lottery, where an activity runs in numbered issues and users buy shares with
 * points. setUp empties its tables, clears rows for ids 5500-5599, and clears the lucky-number
 * keys and locks of issues 5500-5559. It then creates two users with 100 points and one address
 * each, plus two goods. oneScore() writes an activity together with its first issue under the same
 * id, and join() releases the issue lock before posting a purchase. The tests follow an issue
 * until it is drawn, either at once when it fills with delay "0" or by updateStateByTimeAno once
 * its delay_time has passed.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.service.OneScoreService;
import com.crawler.redis.utils.RedisManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * C6 one-point lottery: an activity (one_score) runs in issues; users buy shares (numbers from 100000001 up);
 * a full issue is drawn at once (or after its delay) and the next issue opens. Issue ids from 5501.
 */
public class OneScoreTest extends LotteryTestBase {

	private static final long USER = 5501;
	private static final long OTHER = 5502;
	private static final String CITY = "夺宝市";

	/**
	 * Default address ids of USER and OTHER, created fresh in each setUp.
	 */
	private long address;
	private long otherAddress;

	@Before
	public void setUp() {
		db.update("DELETE FROM one_score");
		db.update("DELETE FROM one_score_issue");
		db.update("DELETE FROM one_score_order");
		db.update("DELETE FROM goods WHERE goods_id BETWEEN 5500 AND 5599");
		db.update("DELETE FROM indent WHERE buyer_id BETWEEN '5500' AND '5599'");
		db.update("DELETE FROM join_record WHERE user_id BETWEEN 5500 AND 5599");
		db.update("DELETE FROM points_record WHERE user_id BETWEEN 5500 AND 5599");
		db.update("DELETE FROM address WHERE user_id BETWEEN 5500 AND 5599");
		// Covers every issue id the tests use. It removes a preset lucky number, its list and the
		// issue lock left by an earlier run.
		for (int issue = 5500; issue < 5560; issue++) {
			RedisManager.remove("ONE:SCORE:LUCKYNUM:ISSUE:" + issue);
			RedisManager.remove("ONE:SCORE:LUCKYNUM:ISSUE:" + issue + ":list");
			RedisManager.unlock("ONE:SCORE:" + issue + ":lock");
		}
		user(USER, "13900005501", 100, "夺宝省", CITY);
		user(OTHER, "13900005502", 100, "夺宝省", CITY);
		// Each user gets its own address, so a join can use the caller's address and not the other
		// user's.
		address = address(USER);
		otherAddress = address(OTHER);
		// Goods 5501 has a comma-separated photo list and a detail. Goods 5502 has both empty.
		db.update("INSERT INTO goods (goods_id, goods_name, index_photo, goods_photo, detail) VALUES"
				+ " (5501, '电动车', 'car.png', 'car1.png,car2.png', '<p>车</p>'), (5502, '头盔', 'helmet.png', '', '')");
	}

	/**
	 * Both users get the same receiver, phone and street. Only user_id differs.
	 */
	private long address(long userId) {
		db.update("INSERT INTO address (user_id, receive_name, phone, province, city, country, address, is_default)"
				+ " VALUES (?, '赵六', '13900005501', '夺宝省', ?, '东区', '和平路4号', 1)", userId, CITY);
		return db.queryForObject("SELECT MAX(address_id) FROM address", Long.class);
	}

	/** An activity with its first issue (id = issue id), started minutes ago (negative = not yet). */
	private void oneScore(int issueId, long goodsId, int totalPerson, int payScore, int totalIssue, int startedMin,
			String city, String delay) {
		// begin_time is now minus startedMin, so a negative value starts in the future. The
		// activity row is always written with state 1.
		db.update("INSERT INTO one_score (one_score_id, goods_id, total_person, pay_score, total_issue, begin_time,"
				+ " province, city, delay, state) VALUES (?, ?, ?, ?, ?, DATE_SUB(NOW(), INTERVAL ? MINUTE), '夺宝省', ?, ?, 1)",
				issueId, goodsId, totalPerson, payScore, totalIssue, startedMin, city, delay);
		// The first issue has issue_number 1, state 0 (open), and the same id as its activity.
		db.update("INSERT INTO one_score_issue (one_score_issue_id, one_score_id, issue_number, state) VALUES (?, ?, 1, 0)",
				issueId, issueId);
	}

	private ResultActions join(long userId, int issueId, String body) throws Exception {
		// Releases the issue lock before each request, so a lock left by the previous join does
		// not block this one.
		RedisManager.unlock("ONE:SCORE:" + issueId + ":lock");
		return mvc.perform(as(userId, post("/oneScore/join/" + issueId).contentType(MediaType.APPLICATION_JSON)
				.content(body)));
	}

	private String numbers(long userId, int issueId) {
		// buy_number holds the order's share numbers as a comma-separated string.
		return db.queryForObject("SELECT buy_number FROM one_score_order WHERE user_id = ? AND one_score_issue_id = ?",
				String.class, userId, issueId);
	}

	@Test
	public void listsOfTheUsersRegion() throws Exception {
		oneScore(5501, 5501, 3, 2, 2, 10, CITY, "0");
		// An empty city still lists in CITY, while 5503 (another city) and 5504 (not started yet)
		// are left out.
		oneScore(5502, 5502, 5, 1, 1, 20, "", "0");
		oneScore(5503, 5501, 3, 2, 1, 30, "别市", "0");
		oneScore(5504, 5501, 3, 2, 1, -30, CITY, "0");
		// One order of 2 shares gives join_person 2 in the list, so it counts shares and not
		// users.
		db.update("INSERT INTO one_score_order (order_number, one_score_id, one_score_issue_id, issue_number, user_id,"
				+ " buy_number, num) VALUES ('yjfg-1', 5502, 5502, 1, ?, '100000001,100000002', 2)", OTHER);
		mvc.perform(as(USER, post("/oneScore/list").contentType(MediaType.APPLICATION_JSON)
				.content("{\"page\":1,\"size\":10}")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[*].one_score_issue_id", is(Arrays.asList(5501, 5502))))
				.andExpect(jsonPath("$.list[0].goods_name").value("电动车"))
				.andExpect(jsonPath("$.list[1].join_person").value(2))
				.andExpect(jsonPath("$.list[1].total_person").value(5));
		// Marking 5502 as drawn removes it from the list filtered by state 0.
		db.update("UPDATE one_score_issue SET state = 1 WHERE one_score_issue_id = 5502");
		mvc.perform(as(USER, get("/v2/oneScores").param("state", "0")))
				.andExpect(jsonPath("$.items[*].one_score_issue_id", is(Arrays.asList(5501))));
	}

	@Test
	public void joinUntilFullDrawsAndOpensTheNextIssue() throws Exception {
		// 3 shares at 2 points each and 2 issues in total. Delay "0" draws a full issue at once.
		oneScore(5510, 5501, 3, 2, 2, 10, CITY, "0");
		// Two shares cost 4 points: 100 becomes 96. The indent records 4 with act_type 1, and
		// join_record records 2 shares.
		join(USER, 5510, "{\"goods_num\":2,\"address_id\":\"" + address + "\",\"pay_type\":2}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.code").value(1));
		String mine = numbers(USER, 5510);
		assertEquals(2, mine.split(",").length);
		assertEquals(96D, cachedUser(USER).getPoints(), 0.001);
		Map<String, Object> indent = db.queryForMap("SELECT * FROM indent WHERE buyer_id = ?", String.valueOf(USER));
		assertEquals(4, ((Number) indent.get("pay_points")).intValue());
		assertEquals(1, ((Number) indent.get("act_type")).intValue());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT buy_num FROM join_record WHERE user_id = ? AND join_id = 5510", Integer.class, USER));

		mvc.perform(as(OTHER, get("/oneScore/5510")))
				.andExpect(jsonPath("$.data.join_person").value(2))
				.andExpect(jsonPath("$.data.state").value(0));
		// the number drawn for the issue is preset (as the code allows): one of USER's numbers
		RedisManager.set("ONE:SCORE:LUCKYNUM:ISSUE:5510", mine.split(",")[1]);
		// OTHER's single share fills the issue, which is then drawn at once. The answer's lottery
		// field carries OTHER's own bought number.
		join(OTHER, 5510, "{\"goods_num\":1,\"address_id\":\"" + otherAddress + "\",\"pay_type\":2}")
				.andExpect(jsonPath("$.lottery").value(numbers(OTHER, 5510)));
		assertTrue(!mine.contains(numbers(OTHER, 5510)));

		Map<String, Object> issue = db.queryForMap("SELECT * FROM one_score_issue WHERE one_score_issue_id = 5510");
		assertEquals(1, ((Number) issue.get("state")).intValue());
		// The preset number wins, so the issue names USER as winner.
		assertEquals(mine.split(",")[1], issue.get("luck_number"));
		assertEquals(USER, ((Number) issue.get("user_id")).longValue());
		// Sorted by user_id: USER's winning order is in state 0 and OTHER's losing order in state
		// 4.
		assertEquals(Arrays.asList(0, 4), db.queryForList(
				"SELECT state FROM one_score_order WHERE one_score_issue_id = 5510 ORDER BY user_id", Integer.class));
		// Filling issue 1 of 2 opened issue 2 in state 0. queryForObject fails unless exactly one
		// such row exists.
		int next = db.queryForObject("SELECT one_score_issue_id FROM one_score_issue WHERE one_score_id = 5510"
				+ " AND issue_number = 2 AND state = 0", Integer.class);

		// The drawn issue links to the issue that follows it.
		mvc.perform(as(OTHER, get("/oneScore/5510")))
				.andExpect(jsonPath("$.data.state").value(1))
				.andExpect(jsonPath("$.data.new_issue_id").value(next))
				.andExpect(jsonPath("$.data.new_issue_num").value(2));
		mvc.perform(as(USER, get("/v2/oneScores/5510")))
				.andExpect(jsonPath("$.self_join_number").value(2));
		// the next issue shows the winner of the one before
		mvc.perform(as(USER, get("/v2/oneScores/" + next)))
				.andExpect(jsonPath("$.issue_number").value(2))
				.andExpect(jsonPath("$.join_person").value(0))
				.andExpect(jsonPath("$.self_join_number").value(0))
				.andExpect(jsonPath("$.lucky_user.user_id").value((int) USER))
				.andExpect(jsonPath("$.lucky_user.nick_name").value("用户" + USER))
				.andExpect(jsonPath("$.lucky_user.total_buy").value(2))
				.andExpect(jsonPath("$.lucky_user.lucky_num").value(mine.split(",")[1]));
	}

	@Test
	public void delayedIssueIsDrawnByTheTask() throws Exception {
		// One share fills the issue. With delay "5" it waits in state 2 and is not drawn at once.
		oneScore(5520, 5501, 1, 2, 1, 10, CITY, "5");
		// A body without pay_type is still accepted.
		join(USER, 5520, "{\"goods_num\":1,\"address_id\":\"" + address + "\"}").andExpect(status().isOk());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT state FROM one_score_issue WHERE one_score_issue_id = 5520", Integer.class));
		OneScoreService service = wac.getBean(OneScoreService.class);
		// Run before delay_time has passed, the task leaves the issue untouched.
		service.updateStateByTimeAno();
		assertEquals("not before its delay", Integer.valueOf(2), db.queryForObject(
				"SELECT state FROM one_score_issue WHERE one_score_issue_id = 5520", Integer.class));
		// Moving delay_time 6 minutes back puts it in the past, so the next run draws the issue.
		db.update("UPDATE one_score_issue SET delay_time = DATE_SUB(delay_time, INTERVAL 6 MINUTE)"
				+ " WHERE one_score_issue_id = 5520");
		service.updateStateByTimeAno();
		Map<String, Object> issue = db.queryForMap("SELECT * FROM one_score_issue WHERE one_score_issue_id = 5520");
		assertEquals(1, ((Number) issue.get("state")).intValue());
		// Only one share was sold, so its number 100000001 wins without any preset.
		assertEquals("100000001", issue.get("luck_number"));
		assertEquals(Integer.valueOf(0), db.queryForObject(
				"SELECT state FROM one_score_order WHERE one_score_issue_id = 5520", Integer.class));
		// total_issue is 1, so drawing the last issue opens no next one.
		assertEquals("the last issue opens no next one", Integer.valueOf(1), db.queryForObject(
				"SELECT COUNT(*) FROM one_score_issue WHERE one_score_id = 5520", Integer.class));
		mvc.perform(as(OTHER, get("/oneScore/5520")))
				.andExpect(jsonPath("$.data.state").value(1))
				.andExpect(jsonPath("$.data.lucky_user.user_id").value((int) USER))
				.andExpect(jsonPath("$.data.lucky_user.lucky_num").value("100000001"))
				.andExpect(jsonPath("$.data.new_issue_id").doesNotExist());
	}

	@Test
	public void joinChecksItsInput() throws Exception {
		// 40 points per share with 3 shares: 3 shares cost 120, more than the 100 points held.
		oneScore(5530, 5501, 3, 40, 1, 10, CITY, "0");
		oneScore(5531, 5501, 3, 40, 1, -10, CITY, "0");
		join(USER, 5530, "{\"address_id\":\"" + address + "\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("请选择购买数量"));
		// Missing goods_num and missing address_id each get their own message. goods_num 0 gets a
		// third one, further down.
		join(USER, 5530, "{\"goods_num\":1}").andExpect(jsonPath("$.message").value("请选择收货地址"));
		String one = "{\"goods_num\":1,\"address_id\":\"" + address + "\"}";
		// 5599 has no issue row, and 5531 has not started; both get the same answer.
		join(USER, 5599, one).andExpect(jsonPath("$.message").value("活动不存在或已结束"));
		join(USER, 5531, one).andExpect(jsonPath("$.message").value("活动不存在或已结束"));
		// 4 shares exceed the 3 left in the issue.
		join(USER, 5530, "{\"goods_num\":4,\"address_id\":\"" + address + "\"}")
				.andExpect(jsonPath("$.message").value("剩余数量不足购买，请调整数量重新购买"));
		join(USER, 5530, "{\"goods_num\":3,\"address_id\":\"" + address + "\"}")
				.andExpect(jsonPath("$.message").value("可支付积分不足"));
		join(USER, 5530, "{\"goods_num\":0,\"address_id\":\"" + address + "\"}")
				.andExpect(jsonPath("$.message").value("购买数量有误"));
		// An address id the user does not own is refused.
		join(USER, 5530, "{\"goods_num\":1,\"address_id\":\"999999\"}")
				.andExpect(jsonPath("$.message").value("收货地址有误"));
		// No refused join wrote an order.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM one_score_order", Integer.class));
		// The older endpoint answers with code 0 in the body, the v2 one with HTTP 400.
		mvc.perform(as(USER, get("/oneScore/5531"))).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.msg").value("没有该活动或活动未开始"));
		mvc.perform(as(USER, get("/v2/oneScores/5599"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("没有该活动或活动未开始"));
	}

	@Test
	public void recordsOrderDetailAndReceive() throws Exception {
		// Pay score 3, used below to derive pay_points.
		oneScore(5540, 5501, 10, 3, 1, 10, CITY, "0");
		// USER owns a (state 4) and b (state 1, 2 shares), and OTHER owns c. Only b gets an
		// indent, with status 2.
		db.update("INSERT INTO one_score_order (order_number, one_score_id, one_score_issue_id, issue_number, user_id,"
				+ " buy_number, num, state, create_time) VALUES"
				+ " ('yjfg-5501-a', 5540, 5540, 1, ?, '100000001', 1, 4, '2024-01-01 10:00:00'),"
				+ " ('yjfg-5501-b', 5540, 5540, 1, ?, '100000002,100000003', 2, 1, '2024-01-02 10:00:00'),"
				+ " ('yjfg-5501-c', 5540, 5540, 1, ?, '100000004', 1, 1, '2024-01-02 10:00:00')", USER, USER, OTHER);
		db.update("INSERT INTO indent (indent_num, act_type, status, buyer_id) VALUES ('yjfg-5501-b', 1, 2, ?)",
				String.valueOf(USER));
		// Only the caller's orders are listed, newest create_time first: b and then a.
		mvc.perform(as(USER, post("/oneScore/record").contentType(MediaType.APPLICATION_JSON)
				.content("{\"page\":1,\"size\":10}")))
				.andExpect(jsonPath("$.list[*].order_number", is(Arrays.asList("yjfg-5501-b", "yjfg-5501-a"))))
				.andExpect(jsonPath("$.list[0].num").value(2));
		int b = db.queryForObject("SELECT one_score_order_id FROM one_score_order WHERE order_number = 'yjfg-5501-b'",
				Integer.class);
		int c = db.queryForObject("SELECT one_score_order_id FROM one_score_order WHERE order_number = 'yjfg-5501-c'",
				Integer.class);
		// pay_points "6" is 2 shares times a pay score of 3.
		mvc.perform(as(USER, get("/oneScore/order/" + b)))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.data.order_num").value("yjfg-5501-b"))
				.andExpect(jsonPath("$.data.pay_points").value("6"));
		mvc.perform(as(USER, get("/oneScore/order/" + c))).andExpect(jsonPath("$.msg").value("没有该订单"));

		// Receiving b moves the order to state 2 and its indent to status 3.
		mvc.perform(as(USER, get("/oneScore/receive/yjfg-5501-b"))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT state FROM one_score_order WHERE order_number = 'yjfg-5501-b'", Integer.class));
		assertEquals(Integer.valueOf(3), db.queryForObject(
				"SELECT status FROM indent WHERE indent_num = 'yjfg-5501-b'", Integer.class));
		// Order a, in state 4, gets the same refusal as an order already received.
		mvc.perform(as(USER, get("/oneScore/receive/yjfg-5501-a"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("操作失败或已经确认收货"));
		mvc.perform(as(USER, get("/oneScore/receive/yjfg-5501-c")))
				.andExpect(jsonPath("$.message").value("不能对他人订单进行收货"));
		mvc.perform(as(USER, get("/oneScore/receive/nope"))).andExpect(jsonPath("$.message").value("订单不存在"));
	}
}

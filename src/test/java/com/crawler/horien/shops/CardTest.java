/*
 * Drives the card endpoints: a consumer receives a card from an activity, the card is looked up
 * several ways, and a clerk consumes it. Coin rewards are checked through coin_record, and
 * progress through the row in shop_activity_assignment. setUp inserts one shop, three card
 * templates and five activities, and each of the extra activities is built to trip one receive
 * rule. The consume step needs the id and code returned by receive, so the main test runs them in
 * that order. consumeRules instead inserts an already-expired card directly.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * E4 cards: activity 7021 of shop 7011 gives template 7031's card (7 days, one per consumer) and pays the
 * sharer 7002 10 coins for a share, 5 for a receive, 3 for a consume, and the checking clerk 7001 2 coins.
 */
public class CardTest extends ShopsTestBase {

	private static final long CLERK = 7001;
	private static final long SHARER = 7002;
	private static final long CONSUMER = 7101;

	@Before
	public void setUp() {
		// Each test starts from empty tables, so COUNT(*) checks on card, coin_record and
		// assignments stay exact.
		clean("shop", "shop_activity", "shop_activity_assignment", "shop_card_template", "card", "coin_record");
		user(CLERK, "13900007001", null);
		user(SHARER, "13900007002", null);
		consumer(CONSUMER, "13900007101", "o-consumer-7101");
		shop(7011, CLERK, null, null, "厦门中山路店", "福建省", "厦门市", "思明区", 118.1, 24.5);
		// 7031 has a fixed term of 7 and a receive limit of 1. 7032 covers only January 2020, so
		// it is already expired. 7033 has status 0.
		db.update("INSERT INTO shop_card_template (id, card_name, card_color, card_type, card_threshold, card_reduction,"
				+ " card_date_type, card_begin_time, card_end_time, card_fixed_term, receive_limit, status) VALUES"
				+ " (7031, '满100减20', '#ff0000', 'CASH', 100, 20, 'DATE_TYPE_FIX_TERM', NULL, NULL, 7, 1, 1),"
				+ " (7032, '春节券', '#00ff00', 'CASH', 50, 5, 'DATE_TYPE_FIX_TIME_RANGE', '2020-01-01', '2020-02-01', 0, 1, 1),"
				+ " (7033, '下架券', '#0000ff', 'CASH', 50, 5, 'DATE_TYPE_FIX_TERM', NULL, NULL, 7, 1, 0)");
		// 7021 is the only activity that pays coins (10 share, 5 receive, 3 consume, 2 checker),
		// and it stays open for 30 days. 7023 has no card, 7025 points to the expired template,
		// 7026 ended in 2020, and 7027 points to the status 0 template.
		db.update("INSERT INTO shop_activity (id, shop_id, template_id, card_template_id, card_status, card_receive_limit,"
				+ " share_reward_coin, received_reward_coin, consumed_reward_coin, checker_reward_coin, status, end_time) VALUES"
				+ " (7021, 7011, 1, 7031, 1, 1, 10, 5, 3, 2, 1, DATE_ADD(NOW(), INTERVAL 30 DAY)),"
				+ " (7023, 7011, 3, NULL, 0, 1, 0, 0, 0, 0, 1, NULL),"
				+ " (7025, 7011, 5, 7032, 1, 1, 0, 0, 0, 0, 1, NULL),"
				+ " (7026, 7011, 6, 7031, 1, 1, 0, 0, 0, 0, 1, '2020-01-01'),"
				+ " (7027, 7011, 7, 7033, 1, 1, 0, 0, 0, 0, 1, NULL)");
	}

	/**
	 * Sums only the user's rows for coin rule 5. SUM over no rows is NULL, which becomes 0.
	 */
	private int coins(long userId) {
		Integer sum = db.queryForObject("SELECT SUM(coin) FROM coin_record WHERE user_id = ? AND coin_rule_id = 5",
				Integer.class, userId);
		return sum == null ? 0 : sum;
	}

	@Test
	public void receivedCardIsConsumedByTheClerkAndEveryonePaid() throws Exception {
		String answer = mvc.perform(as(CONSUMER, post("/v2/cards/receive").param("activityId", "7021")
				.param("sharerUserId", String.valueOf(SHARER))))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		JSONObject card = JSON.parseObject(answer);
		long id = card.getLongValue("id");
		String code = card.getString("code");
		// The code must be twelve digits. It also serves as the assertion message, so a failure
		// shows the actual code.
		assertTrue(code, code.matches("\\d{12}"));
		assertEquals("满100减20", card.getString("name"));
		assertEquals(20, card.getIntValue("reduction"));
		assertEquals(0, card.getIntValue("status"));
		// The fixed term of 7 yields a DATEDIFF of 6 between end_time and begin_time.
		assertEquals(Integer.valueOf(6), db.queryForObject(
				"SELECT DATEDIFF(end_time, begin_time) FROM card WHERE id = ?", Integer.class, id));
		// a receive that starts the assignment pays the share and the receive coins
		assertEquals(15, coins(SHARER));
		// The receive with a sharer created the assignment at step 2, with coin 10+5=15, the same
		// as the sharer's coin total.
		Map<String, Object> assignment = db.queryForMap("SELECT * FROM shop_activity_assignment");
		assertEquals(2, assignment.get("step"));
		assertEquals(15, assignment.get("coin"));

		// The same card is found five ways: in the consumer's list, in the sharer's list with mode
		// sharer, by shop, by id, and by shop plus code. The last two requests carry no signed-in
		// user.
		mvc.perform(as(CONSUMER, get("/v2/cards").param("status", "0")))
				.andExpect(jsonPath("$.total_count").value(1))
				.andExpect(jsonPath("$.items[0].code").value(code));
		mvc.perform(as(SHARER, get("/v2/cards").param("status", "0").param("mode", "sharer")))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList((int) id))));
		mvc.perform(as(CONSUMER, get("/v2/cards/list").param("status", "0").param("shopId", "7011")))
				.andExpect(jsonPath("$[*].id", equalTo(Arrays.asList((int) id))));
		mvc.perform(get("/v2/cards/" + id)).andExpect(jsonPath("$.code").value(code));
		mvc.perform(get("/v2/cards/query").param("shopId", "7011").param("code", code))
				.andExpect(jsonPath("$.id").value((int) id));

		// The code is split into 4+4+4 digits with spaces, and the consume still succeeds, so
		// spaces in the entered code do not stop the match.
		String spaced = code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8);
		mvc.perform(as(CLERK, put("/v2/cards/consume").param("id", String.valueOf(id)).param("code", spaced)))
				.andExpect(status().isOk());
		Map<String, Object> used = db.queryForMap("SELECT * FROM card WHERE id = ?", id);
		assertEquals(1, used.get("status"));
		assertEquals(CLERK, ((Number) used.get("check_user_id")).longValue());
		// Consume pays the sharer 3 more (15+3=18) and the clerk 2. It also completes the
		// assignment: step 3, coin 18, status 1.
		assertEquals(18, coins(SHARER));
		assertEquals(2, coins(CLERK));
		assignment = db.queryForMap("SELECT * FROM shop_activity_assignment");
		assertEquals(3, assignment.get("step"));
		assertEquals(18, assignment.get("coin"));
		assertEquals(1, assignment.get("status"));

		// A second consume of the same card is refused with the already-used message.
		mvc.perform(as(CLERK, put("/v2/cards/consume").param("id", String.valueOf(id)).param("code", code)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("该优惠券已使用"));
	}

	@Test
	public void receiveRules() throws Exception {
		// This receive without sharerUserId succeeds and uses up 7021's receive limit of 1 for
		// this consumer.
		mvc.perform(as(CONSUMER, post("/v2/cards/receive").param("activityId", "7021"))).andExpect(status().isOk());
		// no sharer: no assignment and no coins
		assertEquals(0, count("SELECT COUNT(*) FROM shop_activity_assignment"));
		assertEquals(0, count("SELECT COUNT(*) FROM coin_record"));
		// This check must follow the successful receive above, since only then does 7021 hit the
		// per-consumer limit.
		expectReceiveError(7021, "您已经领取过该优惠券了");
		expectReceiveError(7026, "门店活动已结束");
		expectReceiveError(7023, "该活动没有优惠券可领取");
		expectReceiveError(7025, "该优惠券已过期");
		expectReceiveError(7027, "该优惠券不存在或已下架");
		// No refused receive left a card behind.
		assertEquals(1, count("SELECT COUNT(*) FROM card"));
	}

	private void expectReceiveError(int activityId, String message) throws Exception {
		mvc.perform(as(CONSUMER, post("/v2/cards/receive").param("activityId", String.valueOf(activityId))))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(message));
	}

	@Test
	public void consumeRules() throws Exception {
		// Card 7051 ran from 2020-01-01 to 2020-01-08, so it is expired even when the clerk and
		// the code are right.
		db.update("INSERT INTO card (id, consumer_id, shop_id, activity_id, card_template_id, code, status, begin_time,"
				+ " end_time) VALUES (7051, 7101, 7011, 7021, 7031, '100000007051', 0, '2020-01-01', '2020-01-08')");
		// Each call gets one more thing right. First a user who is not the clerk, then the clerk
		// with an unknown code, then the right code on the expired card.
		expectConsumeError(SHARER, "100000007051", "请登录店员账号进行核销");
		expectConsumeError(CLERK, "100000009999", "该核销码不存在");
		expectConsumeError(CLERK, "100000007051", "该优惠券已过期");
		// No refused consume changed any card's status.
		assertEquals(0, count("SELECT COUNT(*) FROM card WHERE status <> 0"));
	}

	private void expectConsumeError(long userId, String code, String message) throws Exception {
		mvc.perform(as(userId, put("/v2/cards/consume").param("id", "7051").param("code", code)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(message));
	}
}

/*
 * Exercises the anti-fake code query from end to end. Each test posts a code through the inherited
 * mvc, then checks two things: the JSON answer, and the rows left in shop_antifake and
 * shop_lottery_ticket, read through the inherited db handle. The fixtures come from the base
 * class: CONSUMER, OTHER, CODE, CODE_NO_SHOP and the lottery setting changed by ticketSetting.
 * Tickets depend on which consumer queries a code first, so the order of requests inside each test
 * matters.
 */
package com.crawler.horien.shops;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;

/**
 * E5 anti-fake check through the CCS stand-in, which counts the queries of each code.
 */
public class AntifakeTest extends ShopLotteryTestBase {

	/**
	 * Posts the code through as(consumerId, ...), requires HTTP 200 and parses the body. Error
	 * cases build their requests by hand because this helper fails on any other status.
	 */
	private JSONObject query(long consumerId, String code) throws Exception {
		return JSON.parseObject(mvc.perform(as(consumerId, post("/v2/shop/antifake").param("code", code)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	@Test
	public void firstQueryAtAShopGivesTicketsAndTheShopsLottery() throws Exception {
		JSONObject answer = query(CONSUMER, CODE);
		assertEquals("欢迎选购示例品牌，此产品为正品，请放心使用，谢谢！", answer.getString("message"));
		assertEquals(7011, answer.getIntValue("shop_id"));
		assertEquals(7, answer.getIntValue("brand_id"));
		assertEquals(false, answer.getBoolean("customizable"));
		assertEquals(3, answer.getIntValue("lottery_remain_ticket"));
		assertEquals(7061, answer.getIntValue("lottery_id"));
		// The starting query count is read from the answer rather than fixed, so the later checks
		// rely only on it rising by exactly one per query.
		int queries = answer.getIntValue("query_num");

		// The code is the row's id, so a code has at most one shop_antifake row. That row keeps
		// the first consumer and the details returned with the check.
		Map<String, Object> row = db.queryForMap("SELECT * FROM shop_antifake WHERE id = ?", CODE);
		assertEquals(CONSUMER, ((Number) row.get("consumer_id")).longValue());
		assertEquals("T001", row.get("ccs_trader_id"));
		assertEquals("北京", row.get("province"));
		assertEquals("M-100", row.get("ccs_model"));
		assertEquals(3, row.get("remain_ticket"));
		// queryForMap requires exactly one row, so this also proves that the first query created a
		// single ticket row for the shop.
		Map<String, Object> ticket = db.queryForMap("SELECT * FROM shop_lottery_ticket");
		assertEquals(7011, ticket.get("shop_id"));
		assertEquals(3, ticket.get("lottery_ticket"));

		// the same consumer again: CCS counts one more query, no more tickets
		answer = query(CONSUMER, CODE);
		assertEquals(queries + 1, answer.getIntValue("query_num"));
		assertEquals(3, answer.getIntValue("lottery_remain_ticket"));
		assertEquals(Integer.valueOf(queries + 1),
				db.queryForObject("SELECT query_num FROM shop_antifake WHERE id = ?", Integer.class, CODE));
		// Still 3, not 6: the repeat query by the same consumer added no tickets.
		assertEquals(Integer.valueOf(3), db.queryForObject("SELECT lottery_ticket FROM shop_lottery_ticket", Integer.class));

		// another consumer checks the code but gets no tickets
		answer = query(OTHER, CODE);
		// Only the first consumer of a code gets tickets. Another consumer sees 0 and no lottery
		// id, and the ticket table keeps its one row.
		assertEquals(0, answer.getIntValue("lottery_remain_ticket"));
		assertEquals(null, answer.get("lottery_id"));
		assertEquals(1, count("SELECT COUNT(*) FROM shop_lottery_ticket"));
	}

	@Test
	public void ticketsOfAShopAddUpAndNoSettingGivesNone() throws Exception {
		// Seeds an existing balance of 2 (5 in total) for the same shop, so the next grant of 3
		// must add to it: 2+3=5 current and 5+3=8 total.
		db.update("INSERT INTO shop_lottery_ticket (consumer_id, shop_id, lottery_ticket, total_lottery_ticket) VALUES"
				+ " (?, 7011, 2, 5)", CONSUMER);
		query(CONSUMER, CODE);
		Map<String, Object> ticket = db.queryForMap("SELECT * FROM shop_lottery_ticket");
		assertEquals(5, ticket.get("lottery_ticket"));
		assertEquals(8, ticket.get("total_lottery_ticket"));

		// Clearing both tables makes the code count as a first query again, so only the changed
		// setting decides the outcome.
		db.update("DELETE FROM shop_antifake");
		db.update("DELETE FROM shop_lottery_ticket");
		// With the setting at -1, the query still stores the code row, but with 0 tickets and no
		// ticket row.
		ticketSetting(-1);
		JSONObject answer = query(CONSUMER, CODE);
		assertEquals(0, answer.getIntValue("lottery_remain_ticket"));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT lottery_ticket FROM shop_antifake", Integer.class));
		assertEquals(0, count("SELECT COUNT(*) FROM shop_lottery_ticket"));
	}

	@Test
	public void aCodeOfNoShopHereIsOnlyChecked() throws Exception {
		// A code whose answer names no shop gets no shop_id, customizable true and no tickets, and
		// nothing is stored for it.
		JSONObject answer = query(CONSUMER, CODE_NO_SHOP);
		assertEquals(null, answer.get("shop_id"));
		assertEquals(true, answer.getBoolean("customizable"));
		assertEquals(0, answer.getIntValue("lottery_remain_ticket"));
		assertEquals(0, count("SELECT COUNT(*) FROM shop_antifake"));
	}

	@Test
	public void anUnknownCodeGetsCcsMessage() throws Exception {
		// A code the check does not know is answered with 400, and the check's own message is
		// passed through.
		mvc.perform(as(CONSUMER, post("/v2/shop/antifake").param("code", "6100000000009999")))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("防伪码不存在，请核对后再查询"));
		// Sent bare, without as(...), the same request is refused with 401.
		mvc.perform(post("/v2/shop/antifake").param("code", CODE)).andExpect(status().isUnauthorized());
	}
}

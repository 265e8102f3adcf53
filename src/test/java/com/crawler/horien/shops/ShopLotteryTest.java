/*
 * Exercises the shop lottery endpoints a consumer reaches after querying an anti-fake code:
 * listing the lotteries open to a shop and code, showing one lottery's page, and drawing. Each
 * test first calls queried to leave the code's row and the shop's ticket row, then calls endpoints
 * as a consumer and checks both the JSON and the tables. A draw spends a ticket in two places, the
 * code's remain_ticket and the shop ticket row, so the tests check both. The winning prize of each
 * lottery has probability 100 and its other prize has 0, so each draw's prize is fixed.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.redis.utils.RedisManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * E6 shop lotteries: consumer 7101 has queried code 6100000000000001 at shop 7011 and holds its 3 tickets.
 */
public class ShopLotteryTest extends ShopLotteryTestBase {

	/**
	 * Builds a draw request with the lottery, shop and code as parameters; the caller is added by
	 * as() where it is used.
	 */
	private MockHttpServletRequestBuilder run(int lotteryId, int shopId, String code) {
		return post("/v2/shop/lotteries/run").param("id", String.valueOf(lotteryId)).param("shopId", String.valueOf(shopId))
				.param("antifakeCode", code);
	}

	@Test
	public void lotteriesOfTheShopByScopeBrandAgentAndCustomization() throws Exception {
		// Of the nine lotteries, 7067 is closed, 7068 has ended, 7069 has not begun and 7066 is
		// for another shop, which with the scope rules below leaves 7061 and 7065.
		queried(CODE, CONSUMER, 7011, 3, false);
		// shop 7061, district 7062 (customized only), city 7063 (other brand), province 7064 (other agent), country 7065
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7061, 7065))));
		// The single lottery is the first of that list: the shop-scoped 7061 ahead of the
		// country-wide 7065.
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/one").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(jsonPath("$.id").value(7061));
		// a customized code: the district's customized lottery comes before the country's non-customized one
		db.update("UPDATE shop_antifake SET customizable = 1");
		// Moving 7061 to shop 7012 takes it out of this shop, and 7065, marked non-customized, is
		// dropped for a customized code, leaving only 7062.
		db.update("UPDATE shop_lottery SET shop_ids = ',7012,' WHERE id = 7061");
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7062))));
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/one").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(jsonPath("$.id").value(7062));

		// Errors follow: an unknown shop, a code with no anti-fake row, and a code whose brand
		// name matches no brand row.
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/one").param("shopId", "7999").param("antifakeCode", CODE)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("当前门店不存在或已删除"));
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries").param("shopId", "7011").param("antifakeCode", "6100000000009999")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("该防伪码还未生成抽奖券"));
		db.update("UPDATE shop_antifake SET ccs_brand_name = '无名品牌'");
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("未找到匹配的品牌信息"));
	}

	@Test
	public void lotteryHomeShowsTheCachedPrizesAndTheTickets() throws Exception {
		// Two of the code's three tickets remain, so the page should show 2 of 3.
		queried(CODE, CONSUMER, 7011, 2, false);
		// The response's background image, skin and prize names match these cached values.
		RedisManager.set(6, "lottery:shop:7061", JSON.parseObject("{\"id\":\"7061\",\"skin\":2,\"backgroundImage\":\"bg.png\","
				+ "\"backgroundColor\":\"#ff0000\",\"rule\":\"每次一张券\",\"prizes\":[{\"id\":7071,\"name\":\"5元红包\",\"icon\":\"hb.png\"},"
				+ "{\"id\":7072,\"name\":\"谢谢参与\",\"icon\":\"xx.png\"}]}"));
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/7061").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(jsonPath("$.name").value("幸运大抽奖"))
				.andExpect(jsonPath("$.background_image").value("bg.png"))
				.andExpect(jsonPath("$.skin").value(2))
				.andExpect(jsonPath("$.prizes[*].name", equalTo(Arrays.asList("5元红包", "谢谢参与"))))
				.andExpect(jsonPath("$.remain_ticket").value(2))
				.andExpect(jsonPath("$.total_ticket").value(3));
		// without a code the shop's tickets count
		db.update("UPDATE shop_lottery_ticket SET lottery_ticket = 4, total_lottery_ticket = 9");
		// Without antifakeCode the counts come from the shop ticket row just updated, 4 of 9, not
		// from the code.
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/7061").param("shopId", "7011")))
				.andExpect(jsonPath("$.remain_ticket").value(4))
				.andExpect(jsonPath("$.total_ticket").value(9));
		// OTHER has no ticket row at this shop, so the page is refused.
		mvc.perform(as(OTHER, get("/v2/shop/lotteries/7061").param("shopId", "7011")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("您没有该抽奖抽奖券"));
		// 另一品牌 exists as brand 8, so the brand lookup passes, but lottery 7061 lists only brand
		// ,7,.
		db.update("UPDATE shop_antifake SET ccs_brand_name = '另一品牌'");
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/7061").param("shopId", "7011").param("antifakeCode", CODE)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("该防伪码所属品牌不能参与当前抽奖"));
		// 7066 exists, but only for shop 7012, and for shop 7011 it is reported as not found.
		mvc.perform(as(CONSUMER, get("/v2/shop/lotteries/7066").param("shopId", "7011")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("该抽奖不存在或已删除"));
	}

	@Test
	public void drawSpendsATicketOfTheCodeAndTheShop() throws Exception {
		queried(CODE, CONSUMER, 7011, 3, false);
		// The first draw hits prize 7071, the red package, and returns the new record at status -1
		// with the code and the consumer's nick name.
		JSONObject record = JSON.parseObject(mvc.perform(as(CONSUMER, run(7061, 7011, CODE)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals("5元红包", record.getString("prize_name"));
		assertEquals("redpackage", record.getString("prize_type"));
		assertEquals(-1, record.getIntValue("status"));
		assertEquals(CODE, record.getString("antifake"));
		assertEquals("消费者7101", record.getString("nick_name"));
		// One ticket is spent in both places: the shop row and the code's remain_ticket both go
		// from 3 to 2, and lottery_status turns 1.
		assertEquals(Integer.valueOf(2), db.queryForObject("SELECT lottery_ticket FROM shop_lottery_ticket", Integer.class));
		Map<String, Object> antifake = db.queryForMap("SELECT * FROM shop_antifake");
		assertEquals(2, antifake.get("remain_ticket"));
		assertEquals(1, antifake.get("lottery_status"));
		// The prize's hit count rises to 1 while its stock of -1 is left as it was.
		Map<String, Object> prize = db.queryForMap("SELECT * FROM shop_lottery_prize WHERE id = 7071");
		assertEquals(1, prize.get("hit"));
		assertEquals(-1, prize.get("stock"));
		Map<String, Object> row = db.queryForMap("SELECT * FROM shop_lottery_record");
		assertEquals(record.getLongValue("id"), ((Number) row.get("id")).longValue());
		assertEquals(true, ((String) row.get("order_no")).startsWith("SL"));

		// a coupon prize is given at once as a card of the shop
		record = JSON.parseObject(mvc.perform(as(CONSUMER, run(7065, 7011, CODE)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		// The coupon record is already at status 1, the new card's id is stored as prize_value,
		// and the prize stock drops from 5 to 4.
		assertEquals(1, record.getIntValue("status"));
		Map<String, Object> card = db.queryForMap("SELECT * FROM card");
		assertEquals(String.valueOf(card.get("id")), record.getString("prize_value"));
		assertEquals("满100减20", card.get("name"));
		assertEquals(7011, card.get("shop_id"));
		assertEquals(Integer.valueOf(4), db.queryForObject("SELECT stock FROM shop_lottery_prize WHERE id = 7073", Integer.class));
		// Two draws have spent two of the three tickets, leaving 1.
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT remain_ticket FROM shop_antifake", Integer.class));

		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/tickets")))
				.andExpect(jsonPath("$.items[*].shop_id", equalTo(Arrays.asList(7011))))
				.andExpect(jsonPath("$.items[0].lottery_ticket").value(1));
		// The third draw spends the last ticket; the fourth is refused, and lottery_status is 2
		// once the code has no tickets.
		mvc.perform(as(CONSUMER, run(7061, 7011, CODE))).andExpect(status().isOk());
		mvc.perform(as(CONSUMER, run(7061, 7011, CODE)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("抽奖券数量不足"));
		assertEquals(Integer.valueOf(2), db.queryForObject("SELECT lottery_status FROM shop_antifake", Integer.class));
		// A shop row with no tickets left is not listed.
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/tickets"))).andExpect(jsonPath("$.items.length()").value(0));
	}

	@Test
	public void drawRules() throws Exception {
		queried(CODE, CONSUMER, 7011, 3, false);
		// Each call fails a different check, and none of them spends a ticket or writes a record.
		expectRunError(CONSUMER, run(7999, 7011, CODE), "抽奖不存在或已删除");
		expectRunError(CONSUMER, run(7061, 7999, CODE), "门店不存在或已删除");
		expectRunError(CONSUMER, run(7061, 7011, "6100000000009999"), "该防伪码还未生成抽奖券");
		expectRunError(CONSUMER, run(7066, 7011, CODE), "抽奖门店不匹配");
		// 7062 is for customized codes only, so for this code it gets the same shop mismatch
		// message as 7066, which belongs to another shop.
		expectRunError(CONSUMER, run(7062, 7011, CODE), "抽奖门店不匹配");
		expectRunError(CONSUMER, run(7069, 7011, CODE), "对不起活动暂未开始");
		expectRunError(CONSUMER, run(7068, 7011, CODE), "对不起活动已结束");
		expectRunError(CONSUMER, run(7061, 7011, CODE).param("chipType", "1"), "暂未开放其他方式抽奖");
		// OTHER has no ticket row at the shop; once it gets one it passes that check and fails
		// because the code belongs to CONSUMER.
		expectRunError(OTHER, run(7061, 7011, CODE), "您没有该门店抽奖券");
		db.update("INSERT INTO shop_lottery_ticket (consumer_id, shop_id, lottery_ticket, total_lottery_ticket) VALUES"
				+ " (?, 7011, 3, 3)", OTHER);
		expectRunError(OTHER, run(7061, 7011, CODE), "该防伪码不属于当前账号");
		// After all the refusals no record exists and the code still holds its 3 tickets.
		assertEquals(0, count("SELECT COUNT(*) FROM shop_lottery_record"));
		assertEquals(Integer.valueOf(3), db.queryForObject("SELECT remain_ticket FROM shop_antifake", Integer.class));
	}

	/**
	 * Sends the request as the given consumer and expects a 400 with the given message.
	 */
	private void expectRunError(long consumerId, MockHttpServletRequestBuilder request, String message) throws Exception {
		mvc.perform(as(consumerId, request)).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(message));
	}
}

package com.crawler.horien.wallet;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;

/**
 * A7 daily check-in, sign and share rewards: /user/everyday/check, /user/everyday/sign, /user/everyday/share,
 * v2 POST /user/checkin. Rule 1 (check-in) gives 5 coins, rule 4 (share) 2.
 */
public class CheckInTest extends WalletTestBase {

	@Before
	public void setUp() {
		db.update("DELETE FROM coin_record");
		user(U1, PHONE1, "钱一", 1234, 0);
		coinRules(5, 2);
	}

	private int records(int ruleId) {
		return db.queryForObject("SELECT COUNT(*) FROM coin_record WHERE user_id = 2001 AND coin_rule_id = ?"
				+ " AND create_time >= CURDATE()", Integer.class, ruleId);
	}

	@Test
	public void checkInCreditsTheRuleCoinsOncePerDay() throws Exception {
		mvc.perform(as(U1, get("/user/everyday/check")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.code").value("1"))
				.andExpect(jsonPath("$.msg").value("今日未签到"))
				.andExpect(jsonPath("$.getCoin").value(5))
				.andExpect(jsonPath("$.coinNum").value(1234));
		mvc.perform(as(U1, post("/v2/user/checkin")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.status").value(1))
				.andExpect(jsonPath("$.coin").value(1234))
				.andExpect(jsonPath("$.receive_coin").value(5));
		assertEquals(1, records(1));
		assertEquals(Integer.valueOf(1239), db.queryForObject("SELECT coin FROM user WHERE user_id = 2001", Integer.class));
		mvc.perform(as(U1, get("/user/everyday/check")))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.msg").value("今日已签到"))
				.andExpect(jsonPath("$.coinNum").value(1239));
		mvc.perform(as(U1, post("/v2/user/checkin")))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("今日已签到"));
		assertEquals(1, records(1));
		mvc.perform(as(U1, get("/v2/user/wallet"))).andExpect(jsonPath("$.coin").value(1239));
	}

	@Test
	public void signAddsTheRuleCoinsToTheCachedBalanceOncePerDay() throws Exception {
		// yesterday's check-in does not count for today
		db.update("INSERT INTO coin_record (user_id, coin, coin_rule_id, remark, create_time) VALUES (2001, 5, 1, '每日签到', NOW() - INTERVAL 1 DAY)");
		mvc.perform(as(U1, get("/user/everyday/sign")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.code").value("1"))
				.andExpect(jsonPath("$.msg").value("签到成功"))
				.andExpect(jsonPath("$.getCoin").value(5))
				.andExpect(jsonPath("$.coinNum").value(1239));
		assertEquals(1, records(1));
		mvc.perform(as(U1, get("/user/everyday/sign")))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.msg").value("今日已签到"))
				.andExpect(jsonPath("$.coinNum").value(1239));
		assertEquals(1, records(1));
		mvc.perform(as(U1, get("/user/coin"))).andExpect(jsonPath("$.userPoints").value((double) ccsPoints(PHONE1)));
	}

	@Test
	public void shareAddsTheShareRuleCoinsOncePerDay() throws Exception {
		mvc.perform(as(U1, get("/user/everyday/share")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.code").value("1"))
				.andExpect(jsonPath("$.msg").value("分享成功"))
				.andExpect(jsonPath("$.getCoin").value(2))
				.andExpect(jsonPath("$.coinNum").value(1236));
		mvc.perform(as(U1, get("/user/everyday/share")))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.msg").value("今日已分享"))
				.andExpect(jsonPath("$.coinNum").value(1236));
		assertEquals(1, records(4));
		// sharing is no check-in
		mvc.perform(as(U1, get("/user/everyday/check"))).andExpect(jsonPath("$.code").value("1"));
	}
}

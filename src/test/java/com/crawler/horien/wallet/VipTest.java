package com.crawler.horien.wallet;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * A8 VIP home: v2 /user/vip.
 */
public class VipTest extends WalletTestBase {

	@Before
	public void setUp() {
		db.update("DELETE FROM cost_record");
		user(U1, PHONE1, "钱一", 0, 1);
		user(U2, PHONE2, "钱二", 0, 2);
		db.update("UPDATE user SET vip_discount = 9.50, vip_expire_at = '2030-01-02 00:00:00' WHERE user_id = 2001");
		vips();
		db.update("INSERT INTO cost_record (user_id, pay_points, create_time) VALUES"
				+ " (2001, 150, NOW()), (2001, 350, NOW()), (2002, 3000, NOW())");
	}

	@Test
	public void vipHomeShowsLevelsAndWhatTheNextLevelNeeds() throws Exception {
		mvc.perform(as(U1, get("/v2/user/vip")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.user_id").value(2001))
				.andExpect(jsonPath("$.nick_name").value("钱一"))
				.andExpect(jsonPath("$.points").value(ccsPoints(PHONE1)))
				.andExpect(jsonPath("$.vip_id").value(1))
				.andExpect(jsonPath("$.vip_name").value("银卡会员"))
				.andExpect(jsonPath("$.vip_icon").value("v1b.png"))
				.andExpect(jsonPath("$.vip_ico").value("v1a.png"))
				.andExpect(jsonPath("$.vip_discount").value(9.5))
				.andExpect(jsonPath("$.lottery_ticket").value(1))
				.andExpect(jsonPath("$.consume_points").value(500))
				.andExpect(jsonPath("$.upgrade_balance").value(1500))
				.andExpect(jsonPath("$.levels[*].name", is(Arrays.asList("普通会员", "银卡会员", "金卡会员"))))
				.andExpect(jsonPath("$.levels[*].threshold", is(Arrays.asList(0, 500, 2000))));
	}

	@Test
	public void topLevelHasNothingLeftAndUnknownLevelCountsAsTheFirst() throws Exception {
		mvc.perform(as(U2, get("/v2/user/vip")))
				.andExpect(jsonPath("$.vip_id").value(2))
				.andExpect(jsonPath("$.lottery_ticket").value(3))
				.andExpect(jsonPath("$.consume_points").value(3000))
				.andExpect(jsonPath("$.upgrade_balance").value(0));
		user(2003, "13800000013", "钱三", 0, 9);
		mvc.perform(as(2003, get("/v2/user/vip")))
				.andExpect(jsonPath("$.vip_id").value(0))
				.andExpect(jsonPath("$.vip_name").value("普通会员"))
				.andExpect(jsonPath("$.consume_points").value(0))
				.andExpect(jsonPath("$.upgrade_balance").value(500));
	}
}

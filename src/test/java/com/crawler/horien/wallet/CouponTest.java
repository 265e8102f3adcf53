package com.crawler.horien.wallet;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * A10 coupons: /user/coupon/list, /user/couponPush/list, and the coupon of a running campaign sent at login.
 */
public class CouponTest extends WalletTestBase {

	@Before
	public void setUp() {
		for (String table : new String[] {"coupon_entity", "coupon", "send_coupon", "send_user", "sms_record"}) {
			db.update("DELETE FROM " + table);
		}
		user(U1, PHONE1, "钱一", 0, 0);
		db.update("INSERT INTO coupon (coupon_id, name, full_price, sub_price, expiry_date) VALUES"
				+ " (1, '满100减10', 100, 10, 30), (2, '满30减5', 30, 5, 7)");
	}

	private void login() throws Exception {
		db.update("INSERT INTO sms_record (phone, code, create_time) VALUES (?, '246810', NOW())", PHONE1);
		mvc.perform(post("/app/login").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + PHONE1 + "\",\"code\":\"246810\"}"))
				.andExpect(status().isOk());
	}

	@Test
	public void listShowsTheUsersCouponsOfAStatus() throws Exception {
		db.update("INSERT INTO coupon_entity (coupon_list_id, coupon_id, user_id, status, end_time, use_time, create_time) VALUES"
				+ " (11, 1, 2001, 0, NOW() + INTERVAL 9 DAY, NULL, '2024-01-01'),"
				+ " (12, 2, 2001, 0, NOW() + INTERVAL 3 DAY, NULL, '2024-01-02'),"
				+ " (13, 1, 2001, 1, NOW() + INTERVAL 5 DAY, '2024-02-01', '2024-01-03'),"
				+ " (14, 2, 2001, 1, NOW() + INTERVAL 5 DAY, '2024-03-01', '2024-01-04'),"
				+ " (15, 1, 2001, 2, '2024-01-05', NULL, '2024-01-01'),"
				+ " (16, 2, 2001, 2, '2024-02-05', NULL, '2024-01-01'),"
				+ " (17, 1, 2002, 0, NOW() + INTERVAL 9 DAY, NULL, '2024-01-01')");
		mvc.perform(as(U1, get("/user/coupon/list").param("status", "0")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[*].coupon_list_id", is(Arrays.asList(12, 11))))
				.andExpect(jsonPath("$.list[*].name", is(Arrays.asList("满30减5", "满100减10"))))
				.andExpect(jsonPath("$.list[*].sub_price", is(Arrays.asList(5.0, 10.0))));
		// an order of 50 yuan reaches only the 30 yuan threshold
		mvc.perform(as(U1, get("/user/coupon/list").param("status", "0").param("price", "50")))
				.andExpect(jsonPath("$.list[*].coupon_list_id", is(Arrays.asList(12))));
		mvc.perform(as(U1, get("/user/coupon/list").param("status", "1")))
				.andExpect(jsonPath("$.list[*].coupon_list_id", is(Arrays.asList(14, 13))));
		mvc.perform(as(U1, get("/user/coupon/list").param("status", "2").param("size", "1")))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[*].coupon_list_id", is(Arrays.asList(16))));
	}

	@Test
	public void loginSendsTheRunningCampaignsCouponOnce() throws Exception {
		db.update("INSERT INTO send_coupon (send_coupon_id, coupon_id, expiry_date, start_time, end_time) VALUES"
				+ " (1, 1, 30, NOW() - INTERVAL 30 DAY, NOW() - INTERVAL 1 DAY),"
				+ " (2, 2, 7, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)");
		login();
		login();
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM send_user WHERE user_id = 2001 AND send_coupon_id = 2", Integer.class));
		assertEquals(Integer.valueOf(7), db.queryForObject("SELECT DATEDIFF(end_time, start_time) FROM coupon_entity WHERE user_id = 2001", Integer.class));
		mvc.perform(as(U1, get("/user/coupon/list").param("status", "0")))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.list[0].coupon_id").value(2))
				.andExpect(jsonPath("$.list[0].name").value("满30减5"));
	}

	@Test
	public void pushListGivesNewCouponsOnce() throws Exception {
		db.update("INSERT INTO send_coupon (send_coupon_id, coupon_id, expiry_date, start_time, end_time) VALUES"
				+ " (2, 2, 7, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)");
		login();
		mvc.perform(as(U1, get("/user/couponPush/list")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[*].coupon_id", is(Arrays.asList(2))))
				.andExpect(jsonPath("$[0].is_push").value(0));
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT is_push FROM coupon_entity WHERE user_id = 2001", Integer.class));
		mvc.perform(as(U1, get("/user/couponPush/list")))
				.andExpect(jsonPath("$", is(Collections.emptyList())));
	}
}

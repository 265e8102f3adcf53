package com.crawler.horien.wallet;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * A9 points records: /user/pointsRecord (status 1 获得, 0 消费), newest first, paged.
 */
public class PointsRecordTest extends WalletTestBase {

	@Before
	public void setUp() {
		db.update("DELETE FROM points_record");
		user(U1, PHONE1, "钱一", 0, 0);
		db.update("INSERT INTO points_record (points_record_id, user_id, reason, remark, points_change, now_points, total_points, status, create_time) VALUES"
				+ " (1, 2001, '销售获得', '线下获得', 600, 600, 600, 1, '2024-01-01 10:00:00'),"
				+ " (2, 2001, '积分商品', '购物消费', 100, 600, 600, 0, '2024-01-02 10:00:00'),"
				+ " (3, 2001, '销售获得', '线下获得', 600, 1100, 1200, 1, '2024-01-03 10:00:00'),"
				+ " (4, 2002, '销售获得', '线下获得', 500, 500, 500, 1, '2024-01-04 10:00:00')");
	}

	@Test
	public void recordsOfTheUserNewestFirst() throws Exception {
		mvc.perform(as(U1, get("/user/pointsRecord")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].points_record_id", is(Arrays.asList(3, 2, 1))))
				.andExpect(jsonPath("$.list[0].points_change").value(600.0))
				.andExpect(jsonPath("$.list[0].now_points").value(1100.0))
				.andExpect(jsonPath("$.list[1].remark").value("购物消费"));
	}

	@Test
	public void statusAndPageNarrowTheList() throws Exception {
		mvc.perform(as(U1, get("/user/pointsRecord").param("status", "1")))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[*].points_record_id", is(Arrays.asList(3, 1))));
		mvc.perform(as(U1, get("/user/pointsRecord").param("status", "0")))
				.andExpect(jsonPath("$.list[*].points_record_id", is(Arrays.asList(2))));
		mvc.perform(as(U1, get("/user/pointsRecord").param("page", "2").param("size", "2")))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].points_record_id", is(Arrays.asList(1))));
	}

	@Test
	public void aRefusedRequestLeavesNoPageOnTheThread() throws Exception {
		mvc.perform(get("/user/pointsRecord")).andExpect(status().isUnauthorized());
		mvc.perform(get("/user/exists/" + PHONE1)).andExpect(status().isOk()).andExpect(jsonPath("$.value").value(true));
	}
}

/*
 * Checks the join-record endpoints against three join_record rows inserted directly: two of type 2
 * and one of type 4, all for join id 4201. User 4071 only makes the calls, and the rows belong to
 * other users.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * C8 join records of an activity.
 */
public class RecordTest extends ActivityTestBase {

	@Before
	public void setUp() {
		user(4071, 0, 0, "菏泽市");
		String insert = "INSERT INTO join_record (join_id, join_type, user_id, nick_name, portrait, buy_num, create_time)"
				+ " VALUES (?, ?, ?, ?, ?, ?, NOW() - INTERVAL ? MINUTE)";
		// The rows were created 10, 5 and 1 minutes ago, so among the type 2 rows 小红 is the newer.
		db.update(insert, 4201, 2, 4072, "小明", "http://img/u4072.png", 2, 10);
		db.update(insert, 4201, 2, 4073, "小红", "http://img/u4073.png", 1, 5);
		db.update(insert, 4201, 4, 4074, "小刚", "http://img/u4074.png", 3, 1);
	}

	@Test
	public void recordsOfAnActivity() throws Exception {
		// Type 2 rows come newest first, and total counts only that type.
		postJson(4071, "/record/list", "{\"id\":\"4201\",\"type\":\"2\",\"page\":1,\"size\":10}")
				.andExpect(jsonPath("$.total", is(2))).andExpect(jsonPath("$.list[*].nick_name", is(Arrays.asList("小红", "小明"))))
				.andExpect(jsonPath("$.list[1].buy_num", is(2))).andExpect(jsonPath("$.list[1].user_id", is(4072)));
		// The GET form takes joinType and joinId as query parameters and wraps the rows in items.
		mvc.perform(as(4071, get("/record").param("joinType", "4").param("joinId", "4201")))
				.andExpect(jsonPath("$.items.length()", is(1))).andExpect(jsonPath("$.items[0].portrait", is("http://img/u4074.png")));
	}

	@Test
	public void missingParameters() throws Exception {
		// A request missing type, or one missing joinId, is refused.
		postJson(4071, "/record/list", "{\"id\":\"4201\",\"page\":1,\"size\":10}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("缺少参数")));
		mvc.perform(as(4071, get("/record").param("joinType", "2"))).andExpect(status().isBadRequest());
	}
}

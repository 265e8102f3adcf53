package com.crawler.horien.wallet;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * A15 user events (favourite, like, share of any target): v2 /user/events GET, POST, DELETE.
 */
public class UserEventTest extends WalletTestBase {

	@Before
	public void setUp() {
		db.update("DELETE FROM user_event");
		user(U1, PHONE1, "钱一", 0, 0);
		user(U2, PHONE2, "钱二", 0, 0);
	}

	private int events(long userId) {
		return db.queryForObject("SELECT COUNT(*) FROM user_event WHERE user_id = ?", Integer.class, userId);
	}

	@Test
	public void addListAndRemoveEvents() throws Exception {
		mvc.perform(as(U1, post("/v2/user/events/favorite/goods/11"))).andExpect(status().isOk());
		mvc.perform(as(U1, post("/v2/user/events/favorite/goods/12"))).andExpect(status().isOk());
		mvc.perform(as(U2, post("/v2/user/events/favorite/goods/11"))).andExpect(status().isOk());
		mvc.perform(as(U1, post("/v2/user/events/like/article/11"))).andExpect(status().isOk());
		db.update("UPDATE user_event SET create_time = NOW() + INTERVAL id MINUTE");

		mvc.perform(as(U1, get("/v2/user/events").param("type", "favorite").param("target_type", "goods")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.total_count").value(3))
				.andExpect(jsonPath("$.items[*].target_id", is(Arrays.asList(11, 12, 11))))
				.andExpect(jsonPath("$.items[*].nick_name", is(Arrays.asList("钱二", "钱一", "钱一"))));
		mvc.perform(as(U1, get("/v2/user/events").param("user_id", "2001").param("size", "2")))
				.andExpect(jsonPath("$.total_count").value(3))
				.andExpect(jsonPath("$.items[*].type", is(Arrays.asList("like", "favorite"))));
		mvc.perform(as(U1, get("/v2/user/events").param("target_id", "11").param("orderBy", "create_time asc")))
				.andExpect(jsonPath("$.items[*].user_id", is(Arrays.asList(2001, 2002, 2001))));

		mvc.perform(as(U1, delete("/v2/user/events/favorite/goods/11,12,99"))).andExpect(status().isOk());
		assertEquals(1, events(U1));
		assertEquals(1, events(U2));
	}

	@Test
	public void sameEventTwiceIsRefused() throws Exception {
		mvc.perform(as(U1, post("/v2/user/events/like/article/11"))).andExpect(status().isOk());
		mvc.perform(as(U1, post("/v2/user/events/like/article/11")))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("请勿重复操作"));
		assertEquals(1, events(U1));
	}
}

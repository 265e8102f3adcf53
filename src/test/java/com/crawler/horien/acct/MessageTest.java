/*
 * Exercises the message list and detail endpoints against four rows seeded before each test: one
 * broadcast row with a null user_id, two rows for user 1001 and one for user 1002. User 1001 must
 * see its own rows plus the broadcast, newest create_time first, paged by page_no and page_size.
 * Reading a row must return it and set its status to 1, while rows of other users are refused and
 * stay unread.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;

import org.junit.Before;
import org.junit.Test;

/**
 * A14: messages of the signed-in user and every user; reading one marks it.
 */
public class MessageTest extends WebTestBase {

	/**
	 * Each seeded title is distinct, so this finds one id; queryForObject throws if the title
	 * matches no row or more than one.
	 */
	private long id(String title) {
		return db.queryForObject("SELECT id FROM message WHERE title = ?", Long.class, title);
	}

	@Before
	public void clean() {
		// Deleting every row first means counts and pages depend only on the four rows inserted
		// here.
		db.update("DELETE FROM message");
		db.update("INSERT INTO message (user_id, title, content, status, create_time) VALUES "
				+ "(NULL, '全体通知', '大家好', 1, '2024-01-01 10:00:00'), "
				+ "(1001, '发货通知', '已发货', 0, '2024-01-03 10:00:00'), "
				+ "(1001, '积分到账', '+10', 0, '2024-01-02 10:00:00'), "
				+ "(1002, '别人的', 'x', 0, '2024-01-04 10:00:00')");
	}

	@Test
	public void listPagesNewestFirst() throws Exception {
		mvc.perform(as(1001, get("/message/list"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.list.length()", is(3)))
				.andExpect(jsonPath("$.list[0].title", is("发货通知"))).andExpect(jsonPath("$.list[2].title", is("全体通知")));
		// Trace: 1001 sees three rows, and a page size of 2 gives pages = 2, so page 2 holds only
		// the oldest row, the broadcast dated 2024-01-01.
		mvc.perform(as(1001, get("/message/list").param("page_no", "2").param("page_size", "2")))
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].title", is("全体通知")))
				.andExpect(jsonPath("$.total", is(3))).andExpect(jsonPath("$.pages", is(2)))
				.andExpect(jsonPath("$.page_num", is(2))).andExpect(jsonPath("$.page_size", is(2)));
		mvc.perform(get("/message/list")).andExpect(status().isUnauthorized());
	}

	@Test
	public void detailMarksRead() throws Exception {
		long id = id("积分到账");
		mvc.perform(as(1001, get("/message/detail").param("id", String.valueOf(id)))).andExpect(status().isOk())
				.andExpect(jsonPath("$.title", is("积分到账"))).andExpect(jsonPath("$.content", is("+10")));
		assertEquals(1, db.queryForObject("SELECT status FROM message WHERE id = ?", Integer.class, id).intValue());
		// A call without an id is a 400.
		mvc.perform(as(1001, get("/message/detail"))).andExpect(status().isBadRequest());
		long others = id("别人的");
		// Asking for user 1002's message is a 400, and the status check that follows shows the
		// refused row keeps 0.
		mvc.perform(as(1001, get("/message/detail").param("id", String.valueOf(others)))).andExpect(status().isBadRequest());
		assertEquals(0, db.queryForObject("SELECT status FROM message WHERE id = ?", Integer.class, others).intValue());
	}
}

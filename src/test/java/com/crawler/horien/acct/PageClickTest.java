/*
 * Checks that /pageclick/intopage adds one page_click row per call but creates the page row only
 * once per path, and that it keeps the page id in Redis under "path_" plus the path. The cleanup
 * runs both before and after each test and clears the cache key together with both tables, so a
 * stale cached id never points at a deleted page row.
 */
package com.crawler.horien.acct;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.redis.utils.RedisManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A17: page visits, the page kept once per path.
 */
public class PageClickTest extends WebTestBase {

	private static final String PATH = "/acct-test/pages/goods/detail";

	@Before
	@After
	public void clean() {
		RedisManager.remove("path_" + PATH);
		db.update("DELETE FROM page_click");
		db.update("DELETE FROM page");
	}

	@Test
	public void visitsCountPerPage() throws Exception {
		mvc.perform(as(1001, get("/pageclick/intopage").param("path", PATH).param("page_name", "商品详情"))).andExpect(status().isOk());
		mvc.perform(as(1002, get("/pageclick/intopage").param("path", PATH).param("page_name", "商品详情"))).andExpect(status().isOk());
		mvc.perform(as(1001, get("/pageclick/intopage").param("path", PATH).param("page_name", "商品详情"))).andExpect(status().isOk());

		// Three calls, two by 1001 and one by 1002, are expected to leave a single page row, three
		// clicks on it and two of those clicks by 1001.
		long pageId = db.queryForObject("SELECT id FROM page WHERE page_path = ?", Long.class, PATH);
		assertEquals("商品详情", db.queryForObject("SELECT page_name FROM page WHERE id = ?", String.class, pageId));
		assertEquals(String.valueOf(pageId), RedisManager.get("path_" + PATH));
		assertEquals(3, db.queryForObject("SELECT COUNT(*) FROM page_click WHERE page_id = ?", Integer.class, pageId).intValue());
		assertEquals(2, db.queryForObject("SELECT COUNT(*) FROM page_click WHERE page_id = ? AND user_id = 1001", Integer.class, pageId).intValue());
		// A call without page_name is refused with 400.
		mvc.perform(as(1001, get("/pageclick/intopage").param("path", PATH))).andExpect(status().isBadRequest());
	}
}

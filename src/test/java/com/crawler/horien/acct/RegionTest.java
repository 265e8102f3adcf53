/*
 * Checks the region endpoints backed by sys_area: a tree whose depth parameter limits nesting,
 * cities grouped by initial letter, and the city at a longitude and latitude. The tree and the
 * index are cached in Redis under the keys cleared before and after each test, so a test that
 * reseeds sys_area sees its own rows and not an earlier cached result.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A13: the region tree, the cities by initial and the city of a position (Amap stand-in).
 */
public class RegionTest extends WebTestBase {

	@Before
	@After
	public void clean() {
		RedisManager.remove("REGION:DEPTH:2");
		RedisManager.remove("REGION:DEPTH:3");
		RedisManager.remove(Constant.APP_ID + ":city:indexed-list");
	}

	@Test
	public void treeAndIndexedCities() throws Exception {
		db.update("DELETE FROM sys_area");
		// Seeds two provinces (type 1) under parent 86, three cities (type 3) under them, and one
		// district (type 4) under 厦门市.
		db.update("INSERT INTO sys_area (id, parent_id, code, name, type) VALUES "
				+ "('35', '86', '350000', '福建省', 1), ('11', '86', '110000', '北京市', 1), "
				+ "('3502', '35', '350200', '厦门市', 3), ('3501', '35', '350100', '福州市', 3), ('1101', '11', '110100', '北京市', 3), "
				+ "('350203', '3502', '350203', '思明区', 4)");

		// Provinces come back with 北京市 before 福建省, and 福建省's cities with 福州市 before 厦门市, orders
		// that match ascending codes. At depth 2 the tree stops at cities, so 厦门市 has no children.
		mvc.perform(get("/v2/regions").param("depth", "2")).andExpect(status().isOk())
				.andExpect(jsonPath("$.items.length()", is(2)))
				.andExpect(jsonPath("$.items[0].name", is("北京市"))).andExpect(jsonPath("$.items[1].name", is("福建省")))
				.andExpect(jsonPath("$.items[1].children.length()", is(2)))
				.andExpect(jsonPath("$.items[1].children[1].name", is("厦门市")))
				.andExpect(jsonPath("$.items[1].children[1].children", nullValue()));
		// Without a depth the tree reaches the district level.
		mvc.perform(get("/v2/regions")).andExpect(jsonPath("$.items[1].children[1].children[0].name", is("思明区")));

		// Only the three type-3 rows are indexed, one per letter: B for 北京市, whose value is its
		// code 110100, F for 福州市 and X for 厦门市.
		mvc.perform(get("/v2/regions/indexed-list")).andExpect(status().isOk())
				.andExpect(jsonPath("$.items.length()", is(3)))
				.andExpect(jsonPath("$.items[0].letter", is("B"))).andExpect(jsonPath("$.items[0].data[0].value", is("110100")))
				.andExpect(jsonPath("$.items[1].letter", is("F"))).andExpect(jsonPath("$.items[1].data[0].label", is("福州市")))
				.andExpect(jsonPath("$.items[2].letter", is("X"))).andExpect(jsonPath("$.items[2].data[0].label", is("厦门市")));
	}

	@Test
	public void cityOfPosition() throws Exception {
		// Longitude 118.09 with latitude 24.48 is expected to give 厦门市; leaving out latitude is a
		// 400.
		mvc.perform(get("/v2/regions/city").param("longitude", "118.09").param("latitude", "24.48"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.data", is("厦门市")));
		mvc.perform(get("/v2/regions/city").param("longitude", "118.09")).andExpect(status().isBadRequest());
	}
}

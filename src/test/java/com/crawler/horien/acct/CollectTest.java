/*
 * Tests collecting goods (type 0, the default) and community works (type 1) through the /collect
 * endpoints as user 1001, checking the collect table directly. The target id sits in
 * collect.goods_id for both types, so work 1002 is found by collected(1002, 1). Deleting marks
 * rows with is_del instead of removing them.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;

import org.junit.Before;
import org.junit.Test;

/**
 * A16: collected goods and community works.
 */
public class CollectTest extends WebTestBase {

	@Before
	public void clean() {
		db.update("DELETE FROM collect WHERE user_id BETWEEN 1000 AND 1999");
		db.update("DELETE FROM goods WHERE goods_id BETWEEN 1000 AND 1999");
		db.update("DELETE FROM community_activity_user WHERE id BETWEEN 1000 AND 1999");
		// Goods 1002 has stock 0, yet it is still collected and listed.
		db.update("INSERT INTO goods (goods_id, goods_name, index_photo, real_price, real_points, stock_num) VALUES "
				+ "(1001, '水杯', 'cup.png', 99, 150, 5), (1002, '雨伞', 'u.png', 20, 40, 0), (1003, '帽子', 'h.png', 10, 10, 1)");
		db.update("INSERT INTO community_activity_user (id, user_id, community_activity_id, works_type, works, description) VALUES "
				+ "(1001, 1002, 1, 0, 'a.png,b.png', '画'), (1002, 1002, 1, 1, 'v.mp4', '视频')");
	}

	/**
	 * Counts the live collect rows of user 1001 for one target and type.
	 */
	private int collected(long goodsId, int type) {
		return db.queryForObject("SELECT COUNT(*) FROM collect WHERE user_id = 1001 AND goods_id = ? AND collect_type = ? AND is_del = 0",
				Integer.class, goodsId, type);
	}

	@Test
	public void collectListAndDelete() throws Exception {
		mvc.perform(as(1001, post("/collect/1001"))).andExpect(jsonPath("$.value", is(true)));
		mvc.perform(as(1001, post("/collect/1002"))).andExpect(status().isOk());
		mvc.perform(as(1001, post("/collect/1003"))).andExpect(status().isOk());
		// Backdates each row by its goods_id in minutes, so 1001 is newest and 1003 oldest; lists
		// come back newest first.
		db.update("UPDATE collect SET create_time = NOW() - INTERVAL goods_id MINUTE WHERE user_id = 1001");

		// discount_price and discount_point of goods 1001 equal its real_price 99 and real_points
		// 150.
		mvc.perform(as(1001, get("/collect/list"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.total", is(3)))
				.andExpect(jsonPath("$.list[0].goods_name", is("水杯")))
				.andExpect(jsonPath("$.list[0].discount_price", is(99.0)))
				.andExpect(jsonPath("$.list[0].discount_point", is(150)));
		// Page 2 of size 2 holds just the third and oldest entry.
		mvc.perform(as(1001, get("/collect/list").param("size", "2").param("page", "2")))
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].goods_name", is("帽子")));

		mvc.perform(as(1001, delete("/collect/1002"))).andExpect(jsonPath("$.value", is(true)));
		assertEquals(0, collected(1002, 0));
		// ids takes a comma-separated list; without it delList answers 400.
		mvc.perform(as(1001, delete("/collect/delList").param("ids", "1001,1003"))).andExpect(status().isOk());
		assertEquals(0, collected(1001, 0) + collected(1003, 0));
		mvc.perform(as(1001, get("/collect/list"))).andExpect(jsonPath("$.total", is(0)));

		// collecting again revives the deleted row
		mvc.perform(as(1001, post("/collect/1002"))).andExpect(status().isOk());
		assertEquals(1, collected(1002, 0));
		// All three rows remain across is_del values, so re-collecting reused a row rather than
		// adding a fourth.
		assertEquals(3, db.queryForObject("SELECT COUNT(*) FROM collect WHERE user_id = 1001", Integer.class).intValue());

		mvc.perform(as(1001, delete("/collect/delList"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("参数错误")));
	}

	@Test
	public void collectWorks() throws Exception {
		// Works 1001 and 1002 are collected as type 1 and goods 1003 as type 0, so the type-1 list
		// counts only the two works.
		mvc.perform(as(1001, post("/collect/1001").param("type", "1"))).andExpect(status().isOk());
		mvc.perform(as(1001, post("/collect/1002").param("type", "1"))).andExpect(status().isOk());
		mvc.perform(as(1001, post("/collect/1003"))).andExpect(status().isOk());
		db.update("UPDATE collect SET create_time = NOW() - INTERVAL goods_id MINUTE WHERE user_id = 1001");

		// Work 1001's works text splits on commas into two pictures, and has_collect is true for
		// this user.
		mvc.perform(as(1001, get("/collect/list").param("type", "1"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[0].description", is("画")))
				.andExpect(jsonPath("$.list[0].pic_list.length()", is(2)))
				.andExpect(jsonPath("$.list[0].pic_list[1]", is("b.png")))
				.andExpect(jsonPath("$.list[0].has_collect", is(true)))
				.andExpect(jsonPath("$.list[1].description", is("视频")));
		mvc.perform(as(1001, delete("/collect/1002").param("type", "1"))).andExpect(status().isOk());
		assertEquals(0, collected(1002, 1));
		// Deleting with type 1 leaves the other work collected.
		assertEquals(1, collected(1001, 1));
	}
}

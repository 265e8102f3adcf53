package com.crawler.horien.activity;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.redis.utils.RedisManager;
import com.jayway.jsonpath.JsonPath;


import org.junit.Before;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows of the activities area's tests (users, goods and activity ids 4000-4999): goods, users as login and the CCS
 * sync leave them (a user row and the cached user), their addresses, and the Redis counters of the activities.
 */
public abstract class ActivityTestBase extends WebTestBase {

	@Before
	public void cleanActivityTables() {
		for (String table : new String[] {"group_activity", "group_result", "group_order", "group_detail",
				"crowd_activity", "crowd_order", "help", "help_order", "seckill_activity", "seckill_order", "wish",
				"wish_order", "join_record"}) {
			db.update("DELETE FROM " + table);
		}
		// the ids of groups and helps name their Redis counters: keep them in the area's range
		db.update("ALTER TABLE group_result AUTO_INCREMENT = 4001");
		db.update("ALTER TABLE help AUTO_INCREMENT = 4001");
		db.update("DELETE FROM coin_scale WHERE id = 1");
		db.update("INSERT INTO coin_scale (id, money, coin) VALUES (1, 1, 1)");
		db.update("DELETE FROM indent_list WHERE indent_id IN (SELECT indent_id FROM indent WHERE buyer_id BETWEEN 4000 AND 4999)");
		db.update("DELETE FROM indent WHERE buyer_id BETWEEN 4000 AND 4999");
		db.update("DELETE FROM address WHERE user_id BETWEEN 4000 AND 4999");
		db.update("DELETE FROM goods WHERE goods_id BETWEEN 4000 AND 4999");
		for (String table : new String[] {"points_record", "coin_record", "cost_record"}) {
			db.update("DELETE FROM " + table + " WHERE user_id BETWEEN 4000 AND 4999");
		}
		db.update("DELETE FROM coin_rule WHERE id = 2");
		db.update("INSERT INTO coin_rule (id, name, coin_num) VALUES (2, '购物', 5)");
		for (String prefix : new String[] {"seckill:", "crowdActivity:", "help:", "groupResult:"}) {
			for (String key : RedisManager.keys("horien:" + prefix + "4*")) {
				RedisManager.remove(key);
			}
		}
	}

	/** A goods on shelf sold in the cities (null: everywhere). */
	protected long goods(long id, String name, String realPrice, String realPoints, int stock, String cities) {
		db.update("INSERT INTO goods (goods_id, goods_name, index_photo, goods_photo, sale_price, real_price, real_points,"
				+ " stock_num, address_all, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 1)", id, name,
				"http://127.0.0.1:9521/weapp/static/help/help_bg.png", "http://img/g" + id + ".png", realPrice, realPrice,
				realPoints, stock, cities);
		return id;
	}

	protected CacheUser user(long userId, double points, int coin, String city) {
		return member(userId, "1391000" + userId, points, coin, city);
	}

	/** A delivery address of the user; its id. */
	protected long address(long userId) {
		db.update("INSERT INTO address (user_id, receive_name, phone, province, city, country, address, is_default)"
				+ " VALUES (?, ?, ?, '山东省', '菏泽市', '牡丹区', '中华路1号', 1)", userId, "收货人" + userId, "1391000" + userId);
		return db.queryForObject("SELECT MAX(address_id) FROM address WHERE user_id = ?", Long.class, userId);
	}

	protected MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
		return request.contentType(MediaType.APPLICATION_JSON).content(body);
	}

	/** POSTs the JSON body as the user. */
	protected ResultActions postJson(long userId, String path, String body) throws Exception {
		return mvc.perform(as(userId, json(post(path), body)));
	}

	/** The data (order number) of a successful join answer. */
	protected String data(ResultActions result) throws Exception {
		String body = result.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonPath.read(body, "$.data").toString();
	}

	/** Pays an order that costs no money (points only) as the user does. */
	protected void pay(long userId, String orderNo) throws Exception {
		mvc.perform(as(userId, post("/v2/pay/coinpay/" + orderNo))).andExpect(status().isOk());
	}

	protected int count(String sql, Object... args) {
		return db.queryForObject(sql, Integer.class, args);
	}
}

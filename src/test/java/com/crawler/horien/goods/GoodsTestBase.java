package com.crawler.horien.goods;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.redis.utils.RedisManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.springframework.cache.ehcache.EhCacheCacheManager;

/**
 * Rows of the goods area's tests (users 3000-3999): goods with their specifications, and users as login and the
 * CCS sync leave them (a user row and the cached user the code reads points, coins and city from).
 */
public abstract class GoodsTestBase extends WebTestBase {

	@Before
	public void cleanGoodsTables() {
		for (String table : new String[] {"goods", "goods_prop_item", "goods_type", "goods_group_relation", "rcmd_goods",
				"hot_search", "express_rule", "evaluate", "consult", "refund_record"}) {
			db.update("DELETE FROM " + table);
		}
		db.update("DELETE FROM shopcart WHERE user_id BETWEEN 3000 AND 3999");
		db.update("DELETE FROM indent_list WHERE indent_id IN (SELECT indent_id FROM indent WHERE buyer_id BETWEEN 3000 AND 3999)");
		db.update("DELETE FROM indent WHERE buyer_id BETWEEN 3000 AND 3999");
	}

	/** A goods on shelf (status 1) with its specifications, each "json;price;points;stock;limit"; the first sets the goods' own */
	protected long goods(long id, String name, String cities, String... items) {
		StringBuilder ids = new StringBuilder();
		long itemId = id * 10;
		for (String item : items) {
			String[] f = item.split(";");
			itemId++;
			db.update("INSERT INTO goods_prop_item (goods_prop_item_id, goods_id, goods_prop_json, price, real_price, point,"
					+ " stock, limit_num) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", itemId, id, f[0], f[1], f[1], f[2], f[3], f[4]);
			ids.append(ids.length() == 0 ? "" : ",").append(itemId);
		}
		String[] first = items[0].split(";");
		db.update("INSERT INTO goods (goods_id, goods_name, index_photo, goods_photo, detail, sale_price, real_price,"
				+ " real_points, stock_num, limit_num, address_all, prop_item_ids, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?,"
				+ " ?, ?, ?, ?, 1)", id, name, "http://img/g" + id + ".png", "http://img/g" + id + "-1.png", "<p>" + name
				+ "</p>", first[1], first[1], first[2], first[3], first[4], cities, ids.toString());
		return id;
	}

	protected CacheUser user(long userId, double points, int coin, String city) {
		return member(userId, "1390000" + userId, points, coin, city);
	}

	/** Expected JSON array values (json-path maps the actual array onto an ArrayList) */
	protected static List<Object> list(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	/** The app discount (sys_param "discount", in tenths) in force now, or none with null */
	protected void appDiscount(String value) {
		db.update("DELETE FROM sys_param WHERE param = 'discount'");
		if (value != null) {
			db.update("INSERT INTO sys_param (param, value, begin_time, end_time) VALUES ('discount', ?,"
					+ " DATE_SUB(NOW(), INTERVAL 1 DAY), DATE_ADD(NOW(), INTERVAL 1 DAY))", value);
		}
		RedisManager.remove("sys:config:discount");
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").evict("sys:config:discount");
	}

	/** A VIP level (its discount in tenths) held by the cached user */
	protected void vip(long userId, int vipId, String name, String discount) {
		db.update("DELETE FROM vip WHERE id = ?", vipId);
		db.update("INSERT INTO vip (id, name, discount) VALUES (?, ?, ?)", vipId, name, discount);
		RedisManager.remove("vip:level:" + vipId);
		CacheUser user = cachedUser(userId);
		user.setVipId(vipId);
		user.setVipDiscount(new java.math.BigDecimal(discount));
		RedisManager.set("user:" + userId, user);
	}
}

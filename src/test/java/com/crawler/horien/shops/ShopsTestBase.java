/*
 * Helpers that write fixture rows for the shops tests through the JdbcTemplate db. clean, user and
 * consumer delete before they write, so tests can run again on the same database; shop only
 * inserts, so its table has to be cleared first.
 */
package com.crawler.horien.shops;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;


/**
 * Rows of the shops area's tests: members (shop clerks, sharers: ids 7000-7099), consumers of the shop mini
 * program (ids 7100-7999) and shops.
 */
public abstract class ShopsTestBase extends WebTestBase {

	/**
	 * Deletes every row of each named table, in the order given.
	 */
	protected void clean(String... tables) {
		for (String table : tables) {
			db.update("DELETE FROM `" + table + "`");
		}
	}

	/** A member with the cached user that login leaves in Redis (coins are paid to it). */
	protected CacheUser user(long userId, String phone, String portrait) {
		// Deleting the id first lets the same member be written again on a rerun.
		db.update("DELETE FROM `user` WHERE user_id = ?", userId);
		db.update("INSERT INTO `user` (user_id, login_name, phone, nick_name, portrait, coin) VALUES (?, ?, ?, ?, ?, 0)",
				userId, phone, phone, "会员" + userId, portrait);
		// The cached copy mirrors the inserted row, with the same name and phone and coin 0, and
		// zeroes the other numeric fields.
		CacheUser user = new CacheUser();
		user.setUserId(userId);
		user.setLoginName(phone);
		user.setPhone(phone);
		user.setNickName("会员" + userId);
		user.setPortrait(portrait);
		user.setCoin(0);
		user.setPoints(0D);
		user.setWinning(0D);
		user.setTotalWinning(0D);
		user.setConvertWinning(0D);
		user.setSyncTime(new java.util.Date());
		cache(user);
		return user;
	}

	/**
	 * The nick name 消费者 plus the id is what the lottery tests expect as a record's nick_name.
	 */
	protected void consumer(long id, String phone, String openid) {
		db.update("DELETE FROM consumer WHERE id = ?", id);
		db.update("INSERT INTO consumer (id, phone, nick_name, avatar, weapp_openid, status, create_time) VALUES"
				+ " (?, ?, ?, ?, ?, 1, NOW())", id, phone, "消费者" + id, "http://img/c" + id + ".png", openid);
	}

	/**
	 * The address is the shop name plus 路1号, so 厦门二店 gets 厦门二店路1号, as the listing test expects.
	 */
	protected void shop(int id, Long userId, Integer agentId, String traderId, String name, String province,
			String city, String district, Double longitude, Double latitude) {
		db.update("INSERT INTO shop (id, user_id, agent_id, ccs_trader_id, name, province, city, district, address,"
				+ " longitude, latitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, userId, agentId, traderId, name,
				province, city, district, name + "路1号", longitude, latitude);
	}

	/**
	 * Returns the single integer the query yields, such as a COUNT(*).
	 */
	protected int count(String sql, Object... args) {
		return db.queryForObject(sql, Integer.class, args);
	}
}

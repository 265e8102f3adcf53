/*
 * Shared fixture for the community tests. Before each test it clears the community tables, the
 * users in the 6000-6999 range and the cache entries tied to them, then recreates three users. Its
 * insert helpers return generated ids so tests can link articles, replies and likes, and
 * subclasses rely on every user starting with 0 coins and on U3 having no portrait.
 */
package com.crawler.horien.community;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Rows of the community area: users 6001-6003 (CCS members of the outside stand-in), and inserts returning ids.
 */
public abstract class CommunityTestBase extends WebTestBase {

	/**
	 * Ids inside the 6000-6999 range that the cleanup deletes.
	 */
	protected static final long U1 = 6001, U2 = 6002, U3 = 6003;

	@Before
	public void cleanCommunity() {
		// These tables are emptied whole, whereas collect and user rows are removed only for the
		// 6000-6999 range.
		for (String table : new String[] {"community_type", "community_article", "community_reply", "community_message",
				"community_rule", "community_article_coin_record", "community_activity", "community_activity_user",
				"community_activity_ballot", "user_event"}) {
			db.update("DELETE FROM " + table);
		}
		db.update("DELETE FROM collect WHERE user_id BETWEEN 6000 AND 6999");
		db.update("DELETE FROM user WHERE user_id BETWEEN 6000 AND 6999");
		for (long id = U1; id <= U3; id++) {
			// Entries keyed by these user ids and by the two key patterns below are removed along
			// with the rows, so nothing from an earlier test's users is read back.
			RedisManager.remove("user:" + id);
		}
		for (String pattern : new String[] {Constant.APP_ID + ":locked:article:view:*@6???",
				Constant.APP_ID + ":visit:community:activity:*@6???"}) {
			for (String key : RedisManager.keys(pattern)) {
				RedisManager.remove(key);
			}
		}
		user(U1, "13800000011", "甲", "http://img/a.png");
		user(U2, "13800000012", "乙", "http://img/b.png");
		user(U3, "13800000013", "丙", null);
	}

	private void user(long id, String phone, String nickName, String portrait) {
		// Login name is "c" plus the id, and every user starts with 0 coins.
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, portrait, coin) VALUES (?, ?, ?, ?, ?, 0)",
				id, "c" + id, phone, nickName, portrait);
	}

	/** Runs the insert and returns the generated id. */
	protected long insert(final String sql, final Object... args) {
		KeyHolder keys = new GeneratedKeyHolder();
		db.update(con -> {
			PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps;
		}, keys);
		return keys.getKey().longValue();
	}

	protected long type(long parentId, String name, int status) {
		return insert("INSERT INTO community_type (parent_id, type_name, status) VALUES (?, ?, ?)", parentId, name, status);
	}

	protected long article(Long userId, long typeId, String title, String content) {
		return insert("INSERT INTO community_article (article_user_id, article_type, article_title, article_content) VALUES (?, ?, ?, ?)",
				userId, typeId, title, content);
	}

	protected long like(long userId, String targetType, long targetId) {
		return insert("INSERT INTO user_event (user_id, type, target_type, target_id, create_time) VALUES (?, 'like', ?, ?, NOW())",
				userId, targetType, targetId);
	}

	protected long reply(long articleId, long userId, String content) {
		// The nick name is "n" plus the user id, not the nick name of the user row.
		return insert("INSERT INTO community_reply (article_id, user_id, user_nick_name, reply_content) VALUES (?, ?, ?, ?)",
				articleId, userId, "n" + userId, content);
	}

	protected static List<Object> list(Object... values) {
		// Expected lists for matching JsonPath array results.
		return Arrays.asList(values);
	}

	protected int coin(long userId) {
		return db.queryForObject("SELECT coin FROM user WHERE user_id = ?", Integer.class, userId);
	}
}

/*
 * Tests the personal side of the community. That covers the home and v2 initial counts, the
 * messages, replies, shares and likes aimed at the user, the user's own articles and replies, and
 * their batch deletes. Several delete calls pass ids that mix the caller's rows with another
 * user's, then read the flags back to show only the caller's rows changed. Deletes of the user's
 * own articles and replies and of share messages set is_del, deletes of likes and replies to the
 * user set target_user_del, and deleting one's own like removes the user_event row.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.common.BannerManager;
import com.crawler.horien.model.Banner;
import com.crawler.redis.utils.RedisManager;

import org.junit.Test;

/**
 * D5: my community — home counts, v2 initial, messages, replies/shares/likes to me, my articles and replies, and
 * their batch deletes (only the user's own rows change).
 */
public class CommunityMineTest extends CommunityTestBase {

	/**
	 * Inserts a message of the given type about an article. The share and like flows store type 2
	 * for shares and type 3 for likes, and the home counts read them that way.
	 */
	private long message(long userId, int type, long articleId) {
		return insert("INSERT INTO community_message (user_id, type, title, content, article_id) VALUES (?, ?, 't', 'c', ?)",
				userId, type, articleId);
	}

	/**
	 * Reads one integer flag of the row with the given id.
	 */
	private int flag(String sql, long id) {
		return db.queryForObject(sql, Integer.class, id);
	}

	@Test
	public void homeAndInitialCountMyArticlesSharesLikesAndViews() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U1, 0, "二", "内容");
		long a3 = article(U2, 0, "三", "内容");
		long gone = article(U1, 0, "删", "内容");
		// Views are 5 and 3 on live articles and 7 on a deleted one. view_count must be 8 and
		// article_count 2, so deleted articles count for neither.
		db.update("UPDATE community_article SET visit_num = 5 WHERE community_article_id = ?", a1);
		db.update("UPDATE community_article SET visit_num = 3 WHERE community_article_id = ?", a2);
		db.update("UPDATE community_article SET visit_num = 7, is_del = 1 WHERE community_article_id = ?", gone);
		// Two type 2 messages and one type 3 message for U1 give share_count 2 and like_count 1.
		// U2's type 3 message must not count.
		message(U1, 2, a1);
		message(U1, 2, a2);
		message(U1, 3, a1);
		message(U2, 3, a3);
		long t = type(0, "穿搭", 0);
		// Only the show_type 4 banner is expected among the initial banners.
		db.update("INSERT INTO banner (image, show_type, status) VALUES ('http://img/c.png', 4, 1), ('http://img/i.png', 1, 1)");
		// Drops the cached community banners so the rows just inserted are the ones read.
		RedisManager.remove(BannerManager.cacheKey(Banner.SHOW_TYPE_COMMUNITY));

		mvc.perform(as(U1, get("/community/home")))
				.andExpect(jsonPath("$.nick_name", is("甲")))
				.andExpect(jsonPath("$.article_count", is(2)))
				.andExpect(jsonPath("$.share_count", is(2)))
				.andExpect(jsonPath("$.like_count", is(1)))
				.andExpect(jsonPath("$.view_count", is(8)));
		// The v2 initial payload repeats the same counts under mine, alongside the one seeded
		// type.
		mvc.perform(as(U1, get("/v2/community/initial")))
				.andExpect(jsonPath("$.mine.article_count", is(2)))
				.andExpect(jsonPath("$.mine.view_count", is(8)))
				.andExpect(jsonPath("$.types[*].community_type_id", is(list((int) t))))
				.andExpect(jsonPath("$.banners[*].image", is(list("http://img/c.png"))));
		// Drops the cache again so these banners don't carry over into other tests.
		RedisManager.remove(BannerManager.cacheKey(Banner.SHOW_TYPE_COMMUNITY));
	}

	@Test
	public void messagesRepliesAndSharesToMe() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U1, 0, "二", "内容");
		long a3 = article(U2, 0, "三", "内容");
		// r1 and r2 answer U1's articles. U1's own reply on U2's a3 is not aimed at U1.
		long r1 = reply(a1, U2, "回一");
		long r2 = reply(a2, U3, "回二");
		reply(a3, U1, "别人的帖子");
		mvc.perform(as(U2, post("/community/article/share/" + a2))).andExpect(status().isOk());
		mvc.perform(as(U1, post("/community/article/share/" + a3))).andExpect(status().isOk());

		// Replies to U1 come newest first, r2 then r1.
		mvc.perform(as(U1, get("/community/replytome")))
				.andExpect(jsonPath("$.items[*].community_reply_id", is(list((int) r2, (int) r1))));
		// Only U2's share of U1's a2 counts; U1's share of U2's a3 is aimed at U2.
		mvc.perform(as(U1, get("/community/sharetome")))
				.andExpect(jsonPath("$.list[*].community_article_id", is(list((int) a2))));
		mvc.perform(as(U1, get("/community/getmessagelist")))
				.andExpect(jsonPath("$.list[*].content", is(list("乙分享了你的帖子"))))
				.andExpect(jsonPath("$.list[0].article_id", is((int) a2)));
		// U3 has no shared articles, so the list is empty rather than absent.
		mvc.perform(as(U3, get("/community/sharetome"))).andExpect(jsonPath("$.list", is(list())));
	}

	@Test
	public void myArticlesAndRepliesWithBatchDeletes() throws Exception {
		long a1 = article(U1, 0, "一", "内容一");
		long a2 = article(U1, 0, "二", "内容二");
		long a3 = article(U2, 0, "三", "内容三");
		long r1 = reply(a3, U1, "我回三");
		long r2 = reply(a2, U1, "我回二");
		long r3 = reply(a3, U2, "他回三");

		// U1's articles come newest first, and U2's a3 is not included.
		mvc.perform(as(U1, get("/community/articles/my")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].community_article_id", is(list((int) a2, (int) a1))));
		// The older reply r1 sits on U2's article a3, so its row carries that title, the author 乙
		// and article_del false.
		mvc.perform(as(U1, get("/community/articles/my/reply")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].reply_id", is(list((int) r2, (int) r1))))
				.andExpect(jsonPath("$.items[1].article_title", is("三")))
				.andExpect(jsonPath("$.items[1].nick_name", is("乙")))
				.andExpect(jsonPath("$.items[1].article_del", is(false)));

		// a3 belongs to U2, so only a1 is flagged deleted. The same rule leaves U2's r3 untouched
		// among the replies.
		mvc.perform(as(U1, delete("/community/articles").param("ids", a1 + "," + a3))).andExpect(status().isOk());
		assertEquals(1, flag("SELECT is_del FROM community_article WHERE community_article_id = ?", a1));
		assertEquals(0, flag("SELECT is_del FROM community_article WHERE community_article_id = ?", a3));
		mvc.perform(as(U1, delete("/community/articles/reply").param("ids", r1 + "," + r3))).andExpect(status().isOk());
		assertEquals(1, flag("SELECT is_del FROM community_reply WHERE community_reply_id = ?", r1));
		assertEquals(0, flag("SELECT is_del FROM community_reply WHERE community_reply_id = ?", r3));
		// The deleted reply drops out, leaving r2.
		mvc.perform(as(U1, get("/community/articles/my/reply")))
				.andExpect(jsonPath("$.items[*].reply_id", is(list((int) r2))));
	}

	@Test
	public void likesToMeAndTheirDeletes() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U2, 0, "二", "内容");
		// e1 and e2 like U1's a1. other and mine like U2's a2, so neither is a like aimed at U1.
		long e1 = like(U2, "article", a1);
		long e2 = like(U3, "article", a1);
		long other = like(U3, "article", a2);
		long mine = like(U1, "article", a2);

		// Likes to U1 come newest first, e2 (丙) then e1 (乙).
		mvc.perform(as(U1, get("/community/articles/liketome")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].id", is(list((int) e2, (int) e1))))
				.andExpect(jsonPath("$.items[*].nick_name", is(list("丙", "乙"))))
				.andExpect(jsonPath("$.items[0].article_title", is("一")));

		// Only e1 is aimed at U1, so it gets target_user_del 1 while other stays 0, and e1 leaves
		// the list.
		mvc.perform(as(U1, delete("/community/articles/likeme").param("ids", e1 + "," + other))).andExpect(status().isOk());
		assertEquals(1, flag("SELECT target_user_del FROM user_event WHERE id = ?", e1));
		assertEquals(0, flag("SELECT target_user_del FROM user_event WHERE id = ?", other));
		mvc.perform(as(U1, get("/community/articles/liketome")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) e2))));

		// This delete takes article ids, not event ids, and removes U1's own like row on a2
		// outright.
		mvc.perform(as(U1, delete("/community/articles/like").param("ids", "" + a2))).andExpect(status().isOk());
		assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM user_event WHERE id = ?", Integer.class, mine).intValue());
	}

	@Test
	public void shareMessagesDeleteOnlyOwn() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long m1 = message(U1, 2, a1);
		long m2 = message(U2, 2, a1);
		// m2 belongs to U2, so only m1 is flagged, and U1's message list is then empty.
		mvc.perform(as(U1, delete("/community/articles/share").param("ids", m1 + "," + m2))).andExpect(status().isOk());
		assertEquals(1, flag("SELECT is_del FROM community_message WHERE id = ?", m1));
		assertEquals(0, flag("SELECT is_del FROM community_message WHERE id = ?", m2));
		mvc.perform(as(U1, get("/community/getmessagelist"))).andExpect(jsonPath("$.list", is(list())));
	}

	@Test
	public void v2RepliesLikesAndSharesToMe() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U2, 0, "二", "内容");
		long r1 = reply(a1, U2, "回一");
		long r2 = reply(a1, U3, "再回一");
		long r3 = reply(a2, U3, "回二");
		like(U2, "article", a1);
		like(U3, "article", a2);
		// A share event inserted straight into user_event, which the v2 shareme page counts.
		long s1 = insert("INSERT INTO user_event (user_id, type, target_type, target_id, create_time) VALUES (?, 'share', 'article', ?, NOW())", U3, a1);

		// Replies to U1 are r1 and r2 on a1, newest first. r3 is on U2's a2.
		mvc.perform(as(U1, get("/v2/community/articles/replyme")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].community_reply_id", is(list((int) r2, (int) r1))))
				.andExpect(jsonPath("$.items[0].article_title", is("一")));
		// The delete hides r1 from U1 through target_user_del. r3 is on another user's article and
		// stays 0.
		mvc.perform(as(U1, delete("/v2/community/articles/replyme").param("ids", r1 + "," + r3))).andExpect(status().isOk());
		assertEquals(1, flag("SELECT target_user_del FROM community_reply WHERE community_reply_id = ?", r1));
		assertEquals(0, flag("SELECT target_user_del FROM community_reply WHERE community_reply_id = ?", r3));
		mvc.perform(as(U1, get("/v2/community/articles/replyme")))
				.andExpect(jsonPath("$.items[*].community_reply_id", is(list((int) r2))));

		// U1 has one like (U2 on a1) and one share (s1), so each page counts 1. Deleting s1
		// empties the share page.
		mvc.perform(as(U1, get("/v2/community/articles/likeme"))).andExpect(jsonPath("$.total_count", is(1)));
		mvc.perform(as(U1, get("/v2/community/articles/shareme"))).andExpect(jsonPath("$.total_count", is(1)));
		mvc.perform(as(U1, delete("/v2/community/articles/shareme").param("ids", "" + s1))).andExpect(status().isOk());
		mvc.perform(as(U1, get("/v2/community/articles/shareme"))).andExpect(jsonPath("$.total_count", is(0)));
	}
}

/*
 * Exercises the community reply endpoints through MockMvc. Posting a reply stores it with the
 * replier's nick name and portrait, writes a message for the article author and pays coins by the
 * community rule, while empty or sensitive content is refused before anything is stored. The
 * listing test builds replies on two articles with the base helpers, soft-deletes one and adds
 * likes, then checks that only live replies of the requested article come back, with like counts
 * and the caller's own like flag.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * D3: replies — post (content check, author message, coin) and the article's reply list with reply likes.
 */
public class CommunityReplyTest extends CommunityTestBase {

	private ResultActions postReply(long userId, String body) throws Exception {
		// Sends body unchanged as JSON; callers build it by concatenation, so article_id travels
		// as a JSON string.
		return mvc.perform(as(userId, post("/community/reply")).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	public void postStoresReplyMessagesAuthorAndPaysCoin() throws Exception {
		// One rule row paying 2 coins per reply; the replier starts at 0 coins from the base
		// setup, so coin(U2) ends at 2.
		db.update("INSERT INTO community_rule (coin, total_coin) VALUES (2, 10)");
		long a1 = article(U1, 0, "一", "内容");
		postReply(U2, "{\"article_id\":\"" + a1 + "\",\"reply_content\":\"好看\"}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.community_reply_id", notNullValue()))
				.andExpect(jsonPath("$.user_nick_name", is("乙")))
				.andExpect(jsonPath("$.coin", is(2)));

		// The base setup empties community_reply before each test, so the only row here is the
		// reply just posted.
		Map<String, Object> row = db.queryForMap("SELECT * FROM community_reply");
		assertEquals(a1, ((Number) row.get("article_id")).longValue());
		assertEquals(U2, ((Number) row.get("user_id")).longValue());
		assertEquals("http://img/b.png", row.get("user_portrait"));
		assertEquals("好看", row.get("reply_content"));
		// Message type 1 goes to the article author U1, not to the replier, and embeds the
		// replier's nick name.
		assertEquals("乙评论了你的帖子", db.queryForObject(
				"SELECT content FROM community_message WHERE user_id = ? AND type = 1 AND article_id = ?", String.class, U1, a1));
		assertEquals(2, coin(U2));
	}

	@Test
	public void postRefusesEmptyAndSensitiveContent() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		postReply(U2, "{\"article_id\":\"" + a1 + "\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("内容不能为空")));
		postReply(U2, "{\"article_id\":\"" + a1 + "\",\"reply_content\":\"这是诈骗\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("评论含有敏感词")));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM community_reply", Integer.class));
	}

	@Test
	public void listShowsArticleRepliesWithLikes() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U1, 0, "二", "内容");
		long r1 = reply(a1, U2, "一楼");
		long r2 = reply(a1, U3, "二楼");
		reply(a2, U3, "别的帖子");
		long gone = reply(a1, U3, "已删");
		db.update("UPDATE community_reply SET is_del = 1 WHERE community_reply_id = ?", gone);
		like(U1, "reply", r1);
		like(U3, "reply", r1);

		// Two of four replies qualify, since the one on a2 and the soft-deleted one are left out,
		// and the later r2 comes first; ids are cast to int to match the Integers JsonPath reads
		// back.
		mvc.perform(as(U1, get("/community/reply").param("article_id", "" + a1)))
				.andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[*].community_reply_id", is(list((int) r2, (int) r1))))
				.andExpect(jsonPath("$.list[*].reply_content", is(list("二楼", "一楼"))))
				.andExpect(jsonPath("$.list[1].like_num", is(2)))
				.andExpect(jsonPath("$.list[1].like", is(true)))
				.andExpect(jsonPath("$.list[0].like", is(false)));
	}
}

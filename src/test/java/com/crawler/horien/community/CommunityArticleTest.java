/*
 * Exercises the community article endpoints end to end. It covers posting, with validation and a
 * coin reward capped per day, the v1 list, detail, update and share paths, and the v2 list and
 * detail paths. Tests seed articles, types, likes and replies through inherited helpers and raw
 * SQL, call the endpoints through MockMvc, then check JSON fields and stored values such as
 * visit_num, share_num, coin balances and messages. A community_rule row inserted by a test sets
 * the coin paid per post and the daily total that reward is measured against.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * D2: articles — post (content check, coin reward with its daily limit), v1 list/detail/put/share, v2 list/detail.
 */
public class CommunityArticleTest extends CommunityTestBase {

	/**
	 * Posts a raw JSON body as the given user.
	 */
	private ResultActions postArticle(long userId, String body) throws Exception {
		return mvc.perform(as(userId, post("/community/article")).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	public void postStoresArticleAndPaysCoin() throws Exception {
		// 5 coin per post with a daily total of 20, so a single post pays the full 5.
		db.update("INSERT INTO community_rule (coin, total_coin) VALUES (5, 20)");
		long t = type(0, "穿搭", 0);
		postArticle(U1, "{\"article_title\":\"新帖\",\"article_content\":\"今天的搭配\",\"article_type\":\"" + t
				+ "\",\"photo_json\":[{\"photo_url\":\"http://img/x.jpg\"}]}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.article_title", is("新帖")))
				.andExpect(jsonPath("$.coin", is(5)));

		Map<String, Object> row = db.queryForMap("SELECT * FROM community_article");
		assertEquals(U1, ((Number) row.get("article_user_id")).longValue());
		// The portrait is not in the request, so the stored value has to come from the poster's
		// stored user data.
		assertEquals("http://img/a.png", row.get("article_user_portrait"));
		assertEquals("今天的搭配", row.get("article_content"));
		assertEquals((int) t, ((Number) row.get("article_type")).intValue());
		// photo_json is stored as the JSON text of the posted array.
		assertEquals("[{\"photo_url\":\"http://img/x.jpg\"}]", row.get("photo_json"));
		assertEquals(5, coin(U1));
		// The reward is also logged as a coin record of type 1.
		assertEquals(Integer.valueOf(1), db.queryForObject(
				"SELECT type FROM community_article_coin_record WHERE user_id = ? AND coin = 5", Integer.class, U1));
	}

	@Test
	public void postRefusesEmptyFieldsAndSensitiveWords() throws Exception {
		// Checks run title, then content, then sensitive words, and no refused post may be stored.
		postArticle(U1, "{\"article_content\":\"内容\",\"article_type\":\"0\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("标题不能为空")));
		postArticle(U1, "{\"article_title\":\"标题\",\"article_type\":\"0\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("内容不能为空")));
		postArticle(U1, "{\"article_title\":\"标题\",\"article_content\":\"一起来赌博吧\",\"article_type\":\"0\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("内容含有敏感词")));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM community_article", Integer.class));
	}

	@Test
	public void coinRewardStopsAtDailyTotal() throws Exception {
		// At 5 per post and 10 per day, posts one and two pay 5 each and reach the total, so the
		// third pays 0 and U1 ends with 10.
		db.update("INSERT INTO community_rule (coin, total_coin) VALUES (5, 10)");
		String body = "{\"article_title\":\"标题\",\"article_content\":\"内容\",\"article_type\":\"0\"}";
		postArticle(U1, body).andExpect(jsonPath("$.coin", is(5)));
		postArticle(U1, body).andExpect(jsonPath("$.coin", is(5)));
		postArticle(U1, body).andExpect(jsonPath("$.coin", is(0)));
		assertEquals(10, coin(U1));
	}

	@Test
	public void v1ListAndDetail() throws Exception {
		long t = type(0, "穿搭", 0);
		long a1 = article(U1, t, "一", "内容一");
		long a2 = article(U2, t, "二", "内容二");
		// An article with a null user id is expected to show article_user_name 官方.
		long official = article(null, 0, "公告", "官方内容");
		// a1 is pinned with is_sticky, so it leads the list. The rest follow in reverse insert
		// order, official before a2.
		db.update("UPDATE community_article SET is_sticky = 1 WHERE community_article_id = ?", a1);
		like(U2, "article", a1);
		like(U3, "article", a1);
		reply(a1, U3, "好看");

		// Seen by U2, who liked a1, so is_like is 1 on a1 and 0 on a2. like_num 2 and reply_num 1
		// come from the likes and the reply seeded above.
		mvc.perform(as(U2, get("/community/article")))
				.andExpect(jsonPath("$.total", is(3)))
				.andExpect(jsonPath("$.list[*].community_article_id", is(list((int) a1, (int) official, (int) a2))))
				.andExpect(jsonPath("$.list[0].is_like", is(1)))
				.andExpect(jsonPath("$.list[0].like_num", is(2)))
				.andExpect(jsonPath("$.list[0].reply_num", is(1)))
				.andExpect(jsonPath("$.list[0].type_name", is("穿搭")))
				.andExpect(jsonPath("$.list[0].article_user_name", is("甲")))
				.andExpect(jsonPath("$.list[1].article_user_name", is("官方")))
				.andExpect(jsonPath("$.list[2].is_like", is(0)));
		// Filtering by type leaves a1 and a2, because the official article has type 0.
		mvc.perform(get("/community/article").param("article_type_id", "" + t))
				.andExpect(jsonPath("$.total", is(2)));

		// Opening a detail counts one visit, both in the response and in the stored visit_num.
		mvc.perform(as(U1, get("/community/article/" + a2)))
				.andExpect(jsonPath("$.article_title", is("二")))
				.andExpect(jsonPath("$.visit_num", is(1)));
		assertEquals(Integer.valueOf(1), db.queryForObject(
				"SELECT visit_num FROM community_article WHERE community_article_id = ?", Integer.class, a2));
	}

	@Test
	public void v1PutChangesGivenFieldsAndShareCounts() throws Exception {
		long a1 = article(U1, 0, "旧标题", "旧内容");
		// Only article_title is sent, and the content must stay as it was.
		mvc.perform(as(U1, put("/community/article")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"community_article_id\":\"" + a1 + "\",\"article_title\":\"新标题\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.value", is(true)));
		Map<String, Object> row = db.queryForMap("SELECT * FROM community_article WHERE community_article_id = ?", a1);
		assertEquals("新标题", row.get("article_title"));
		assertEquals("旧内容", row.get("article_content"));
		// Without community_article_id the update is refused as a missing article.
		mvc.perform(as(U1, put("/community/article")).contentType(MediaType.APPLICATION_JSON).content("{\"article_title\":\"x\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("帖子不存在")));

		// Each share raises share_num and leaves the author a type 2 message naming the sharer,
		// stored in share order.
		mvc.perform(as(U2, post("/community/article/share/" + a1))).andExpect(status().isOk());
		mvc.perform(as(U3, post("/community/article/share/" + a1))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT share_num FROM community_article WHERE community_article_id = ?", Integer.class, a1));
		assertEquals(list("乙分享了你的帖子", "丙分享了你的帖子"), db.queryForList(
				"SELECT content FROM community_message WHERE user_id = ? AND type = 2 ORDER BY id", Object.class, U1));
		// Sharing an unknown id is refused.
		mvc.perform(as(U2, post("/community/article/share/999999")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("帖子不存在")));
	}

	@Test
	public void v2ListPagesSortsAndShortensContent() throws Exception {
		long t = type(0, "穿搭", 0);
		// Builds a 90-character body, so the v2 list must cut it to its first 78 characters plus
		// "...".
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 90; i++) {
			longText.append(i % 10);
		}
		long a1 = article(U1, t, "一", longText.toString());
		long a2 = article(U2, t, "二", "内容二");
		long a3 = article(U2, t, "三", "内容三");
		// This article has another type and falls outside the typeId filter, so total_count is 3.
		article(U2, 0, "别类", "内容");
		// Visit counts of 9 for a2 and 3 for a1, plus one like on a2, give the hot order a2 then
		// a1.
		db.update("UPDATE community_article SET visit_num = 9 WHERE community_article_id = ?", a2);
		db.update("UPDATE community_article SET visit_num = 3 WHERE community_article_id = ?", a1);
		like(U1, "article", a2);

		// Seen by U1, who liked a2, so the first item reports like true and like_num 1.
		mvc.perform(as(U1, get("/v2/community/articles").param("typeId", "" + t).param("sortType", "hot").param("size", "2")))
				.andExpect(jsonPath("$.total_count", is(3)))
				.andExpect(jsonPath("$.items[*].community_article_id", is(list((int) a2, (int) a1))))
				.andExpect(jsonPath("$.items[0].like", is(true)))
				.andExpect(jsonPath("$.items[0].like_num", is(1)))
				.andExpect(jsonPath("$.items[1].article_content", is(longText.substring(0, 78) + "...")));
		// Page 2 of size 2 in the default order holds only a1, the first of the three inserted.
		mvc.perform(get("/v2/community/articles").param("typeId", "" + t).param("page", "2").param("size", "2"))
				.andExpect(jsonPath("$.items[*].community_article_id", is(list((int) a1))));
		// With a.visit_num DESC as orderBy, the items come back a2 (9), a1 (3), then a3, whose
		// count was never raised.
		mvc.perform(get("/v2/community/articles").param("typeId", "" + t).param("orderBy", "a.visit_num DESC"))
				.andExpect(jsonPath("$.items[*].community_article_id", is(list((int) a2, (int) a1, (int) a3))));
	}

	@Test
	public void v2DetailCarriesLikersAndCountsOneVisitPerUser() throws Exception {
		long a1 = article(U1, 0, "一", "内容一");
		like(U2, "article", a1);
		like(U3, "article", a1);

		// like_users lists the likers newest first, 丙 then 乙. like is true because U2 is one of
		// them.
		mvc.perform(as(U2, get("/v2/community/articles/" + a1)))
				.andExpect(jsonPath("$.article_title", is("一")))
				.andExpect(jsonPath("$.like", is(true)))
				.andExpect(jsonPath("$.like_users[*].nick_name", is(list("丙", "乙"))));
		// U2 opens the article twice and U3 once, yet visit_num ends at 2: each user counts as one
		// visit.
		mvc.perform(as(U2, get("/v2/community/articles/" + a1))).andExpect(status().isOk());
		mvc.perform(as(U3, get("/v2/community/articles/" + a1))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT visit_num FROM community_article WHERE community_article_id = ?", Integer.class, a1));
	}
}

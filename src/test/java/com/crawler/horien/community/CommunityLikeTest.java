/*
 * Covers liking and unliking articles, and reading likes back through the v1 liked-articles list
 * and the v2 likes page filtered by article or by user. Likes are checked as user_event rows of
 * type 'like' with target_type 'article'. The tests also check the owner's notice message and the
 * liker's coin reward.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

/**
 * D4: like and unlike an article (repeat and unknown id refused), the user's liked articles and the v2 like pages.
 */
public class CommunityLikeTest extends CommunityTestBase {

	/**
	 * Counts one user's like events on one article: 1 after liking, 0 after unliking.
	 */
	private Integer likes(long userId, long articleId) {
		return db.queryForObject("SELECT COUNT(*) FROM user_event WHERE user_id = ? AND type = 'like'"
				+ " AND target_type = 'article' AND target_id = ?", Integer.class, userId, articleId);
	}

	@Test
	public void likeAndUnlikeArticle() throws Exception {
		// The rule pays 1 coin with a daily total of 10, and the first like is expected to leave
		// U2 with exactly 1.
		db.update("INSERT INTO community_rule (coin, total_coin) VALUES (1, 10)");
		long a1 = article(U1, 0, "一", "内容");
		mvc.perform(as(U2, post("/community/article/like/" + a1))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(1), likes(U2, a1));
		assertEquals("乙点赞了你的帖子", db.queryForObject(
				"SELECT content FROM community_message WHERE user_id = ? AND type = 3", String.class, U1));
		assertEquals(1, coin(U2));

		// A repeat like is refused with 操作失败, and id 0 is refused as a missing article.
		mvc.perform(as(U2, post("/community/article/like/" + a1)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("操作失败")));
		mvc.perform(as(U2, post("/community/article/like/0")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("帖子不存在")));

		mvc.perform(as(U2, delete("/community/article/like/" + a1))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(0), likes(U2, a1));
	}

	@Test
	public void likedArticlesAndLikePages() throws Exception {
		long a1 = article(U1, 0, "一", "内容");
		long a2 = article(U1, 0, "二", "内容");
		long a3 = article(U3, 0, "三", "内容");
		like(U2, "article", a1);
		like(U2, "article", a3);
		like(U3, "article", a1);

		// U2 liked a1 and then a3, and the list comes back a3 first, marked is_like 1.
		mvc.perform(as(U2, get("/community/article/like")))
				.andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[*].community_article_id", is(list((int) a3, (int) a1))))
				.andExpect(jsonPath("$.list[0].is_like", is(1)));

		// Filtered by article, a1 has likes from U2 and U3, returned 丙 before 乙.
		mvc.perform(get("/v2/community/articles/likes").param("articleId", "" + a1))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].nick_name", is(list("丙", "乙"))))
				.andExpect(jsonPath("$.items[*].article_id", is(list((int) a1, (int) a1))));
		// Filtered by user with size 1, total_count still counts both of U2's likes while the page
		// holds a3 only.
		mvc.perform(get("/v2/community/articles/likes").param("userId", "" + U2).param("size", "1"))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].article_id", is(list((int) a3))));
		mvc.perform(get("/v2/community/articles/likes").param("articleId", "" + a2))
				.andExpect(jsonPath("$.total_count", is(0)));
	}
}

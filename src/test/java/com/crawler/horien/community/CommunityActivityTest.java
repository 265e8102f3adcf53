/*
 * Drives the community activity endpoints through MockMvc against the test database, seeding
 * activities and entries with SQL inserts and then checking both the JSON responses and the rows
 * left behind. Each test builds its own activity with activity(), adds entries with works() and
 * reads single counters back with column(). Apart from those helpers, tests share only the users
 * and helpers inherited from CommunityTestBase. The v1 paths under /communityActivity and the v2
 * paths under /v2/community/activities are checked against the same seeded rows, so both are
 * tested on the same rankings and filters.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * D6: community activities — detail and rule, enrolment and its checks, works pages and detail with ranking,
 * votes with their daily limits, removing voted works, and the v2 detail and works pages.
 */
public class CommunityActivityTest extends CommunityTestBase {

	/** An activity with voting open and uploads open, paying the given coin per vote. */
	private long activity(int status, int coin) {
		// Voting opened a day ago and uploads close a day from now, so both enrolment and ballots
		// are allowed until a test moves one of these times. join_number starts at 2, which is why
		// the first enrolment is expected to receive number 3.
		return insert("INSERT INTO community_activity (title, rule, coin, works_type, status, join_number,"
				+ " ballot_start_time, upload_end_time) VALUES ('晒出你的穿搭', '每人每天三票', ?, 0, ?, 2,"
				+ " NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)", coin, status);
	}

	/**
	 * Inserts an entry whose number is userId minus 6000 and whose works field holds two
	 * comma-separated image URLs, which the list and detail responses are expected to split into
	 * pic_list. Tests use status 1 for entries the lists show and status 2 for an entry that must
	 * stay out of lists and rankings.
	 */
	private long works(long activityId, long userId, String name, int ballots, int status) {
		return insert("INSERT INTO community_activity_user (user_id, community_activity_id, number, works_type, works,"
				+ " name, phone, status, ballot_num) VALUES (?, ?, ?, 0, 'http://img/p1.png,http://img/p2.png', ?, '13800000000', ?, ?)",
				userId, activityId, userId - 6000, name, status, ballots);
	}

	/**
	 * Posts a raw JSON body so a test can leave out a single field and hit that field's validation
	 * message.
	 */
	private ResultActions enroll(long userId, String body) throws Exception {
		return mvc.perform(as(userId, post("/communityActivity/enroll")).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	/**
	 * Reads one integer column of the row with the given id. queryForObject throws if no row
	 * matches.
	 */
	private int column(String sql, long id) {
		return db.queryForObject(sql, Integer.class, id);
	}

	@Test
	public void detailRuleAndEnrol() throws Exception {
		long id = activity(1, 3);
		mvc.perform(as(U1, get("/communityActivity/" + id)))
				.andExpect(jsonPath("$.title", is("晒出你的穿搭")))
				.andExpect(jsonPath("$.is_enroll", is(0)))
				.andExpect(jsonPath("$.my_ballot", is(0)));
		// One authenticated detail view is expected to raise look_num to 1.
		assertEquals(1, column("SELECT look_num FROM community_activity WHERE id = ?", id));
		mvc.perform(get("/communityActivity/rule/" + id)).andExpect(jsonPath("$.rule", is("每人每天三票")));

		// The body carries no description, and the stored row is expected to hold an empty string
		// for it, not null.
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"http://img/1.png\",\"name\":\"甲\",\"phone\":\"13800000011\",\"address_id\":7}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.success", is(true)))
				.andExpect(jsonPath("$.message", is("报名成功")));
		Map<String, Object> row = db.queryForMap("SELECT * FROM community_activity_user WHERE user_id = ?", U1);
		// The entry takes number 3, which is the seeded join_number of 2 plus this enrolment, and
		// the join_number check below confirms the bump.
		assertEquals(3, ((Number) row.get("number")).intValue());
		assertEquals("http://img/1.png", row.get("works"));
		assertEquals("", row.get("description"));
		assertEquals(7L, ((Number) row.get("address_id")).longValue());
		assertEquals(3, column("SELECT join_number FROM community_activity WHERE id = ?", id));

		// A second enrolment by the same user is refused even with different works, and the detail
		// then reports is_enroll 1.
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"http://img/2.png\",\"name\":\"甲\",\"phone\":\"1\",\"address_id\":7}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("您已经报名过了哦，请勿重复操作")));
		mvc.perform(as(U1, get("/communityActivity/" + id))).andExpect(jsonPath("$.is_enroll", is(1)));
	}

	@Test
	public void enrolRefusesMissingFieldsAndLateUploads() throws Exception {
		long id = activity(1, 3);
		// Each body drops exactly one field, so the messages fix the order of checks: activity_id,
		// works, name, phone, address_id, and only after those the upload deadline.
		enroll(U1, "{\"works\":\"w\",\"name\":\"甲\",\"phone\":\"1\",\"address_id\":7}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("参数错误")));
		enroll(U1, "{\"activity_id\":" + id + ",\"name\":\"甲\",\"phone\":\"1\",\"address_id\":7}")
				.andExpect(jsonPath("$.message", is("请上传作品")));
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"w\",\"phone\":\"1\",\"address_id\":7}")
				.andExpect(jsonPath("$.message", is("请填写用户姓名")));
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"w\",\"name\":\"甲\",\"address_id\":7}")
				.andExpect(jsonPath("$.message", is("请填写联系方式")));
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"w\",\"name\":\"甲\",\"phone\":\"1\"}")
				.andExpect(jsonPath("$.message", is("请选择收货地址")));
		// Moving the upload end an hour into the past makes an otherwise complete body fail on the
		// deadline.
		db.update("UPDATE community_activity SET upload_end_time = NOW() - INTERVAL 1 HOUR WHERE id = ?", id);
		enroll(U1, "{\"activity_id\":" + id + ",\"works\":\"w\",\"name\":\"甲\",\"phone\":\"1\",\"address_id\":7}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("活动上传作品时间已过期")));
		// None of the refused enrolments may leave a row.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM community_activity_user", Integer.class));
	}

	@Test
	public void worksPagesAndDetailWithRanking() throws Exception {
		long id = activity(1, 3);
		// Two approved entries have 5 and 9 ballots, a status 2 entry has 20, and one entry sits
		// in a second activity, so only w1 and w2 should be listed.
		long w1 = works(id, U1, "甲", 5, 1);
		long w2 = works(id, U2, "乙", 9, 1);
		long refused = works(id, U3, "丙", 20, 2);
		works(activity(1, 3), U3, "丙", 1, 1);
		// U1's vote for w2 is what the type 2 filter and the my_ballot count below rely on.
		db.update("INSERT INTO community_activity_ballot (user_id, community_activity_user_id) VALUES (?, ?)", U1, w2);

		String list = "/communityActivity/list";
		// The two approved entries come back ordered by votes, w2 (9) before w1 (5). The refused
		// entry's 20 votes and the other activity's entry are excluded.
		mvc.perform(as(U1, get(list).param("activityId", "" + id).param("pageNo", "1").param("pageSize", "10")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w2, (int) w1))))
				.andExpect(jsonPath("$.items[1].pic_list", is(list("http://img/p1.png", "http://img/p2.png"))));
		// Page 2 of size 1 skips w2 and returns w1, while total_count still counts both.
		mvc.perform(as(U1, get(list).param("activityId", "" + id).param("pageNo", "2").param("pageSize", "1")))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w1))));
		// type 1 keeps only the caller's own entry (w1 belongs to U1). type 2 keeps only entries
		// the caller voted for (w2).
		mvc.perform(as(U1, get(list).param("activityId", "" + id).param("pageNo", "1").param("pageSize", "10").param("type", "1")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w1))));
		mvc.perform(as(U1, get(list).param("activityId", "" + id).param("pageNo", "1").param("pageSize", "10").param("type", "2")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w2))));
		// keyword matches the entrant name 乙.
		mvc.perform(as(U1, get(list).param("activityId", "" + id).param("pageNo", "1").param("pageSize", "10").param("keyword", "乙")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w2))));

		// ranking comes back as a string: w1 is "2", behind w2's 9 votes.
		mvc.perform(as(U1, get("/communityActivity/detail/" + w1)))
				.andExpect(jsonPath("$.ranking", is("2")))
				.andExpect(jsonPath("$.ballot_num", is(5)))
				.andExpect(jsonPath("$.pic_list[1]", is("http://img/p2.png")));
		// The status 2 entry has the most votes yet gets no rank, so ranking counts approved
		// entries only.
		mvc.perform(as(U1, get("/communityActivity/detail/" + refused))).andExpect(jsonPath("$.ranking", is("暂无排名")));

		String works = "/v2/community/activities/works";
		// The v2 works page answers anonymously for the default list, and size 1 returns the top
		// entry w2.
		mvc.perform(get(works).param("activityId", "" + id).param("page", "1").param("size", "1"))
				.andExpect(jsonPath("$.total_count", is(2)))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w2))));
		// Filtering by type 1 needs a user, so the anonymous call gets 401 while the same call as
		// U1 returns w1.
		mvc.perform(get(works).param("activityId", "" + id).param("page", "1").param("size", "10").param("type", "1"))
				.andExpect(status().isUnauthorized());
		mvc.perform(as(U1, get(works).param("activityId", "" + id).param("page", "1").param("size", "10").param("type", "1")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w1))));
		mvc.perform(get("/v2/community/activities/works/" + w2)).andExpect(jsonPath("$.ranking", is("1")));
		// nick_name, my_ballot and is_enroll all describe U1: one ballot row in this activity, and
		// w1 as U1's own entry.
		mvc.perform(as(U1, get("/v2/community/activities/" + id)))
				.andExpect(jsonPath("$.title", is("晒出你的穿搭")))
				.andExpect(jsonPath("$.nick_name", is("甲")))
				.andExpect(jsonPath("$.user_coin", is(0)))
				.andExpect(jsonPath("$.my_ballot", is(1)))
				.andExpect(jsonPath("$.is_enroll", is(1)));
	}

	@Test
	public void ballotCountsVotesPaysCoinAndKeepsDailyLimits() throws Exception {
		long id = activity(1, 3);
		// Four entries with no votes. w3 is U1's own, so voting for one's own entry is allowed,
		// and w4 is there to hit the daily limit.
		long w1 = works(id, U2, "乙", 0, 1);
		long w2 = works(id, U3, "丙", 0, 1);
		long w3 = works(id, U1, "甲", 0, 1);
		long w4 = works(id, U2, "乙", 0, 1);

		// Each accepted vote pays the activity's 3 coin and lowers remain, here from 3 to 2.
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w1)))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.remain", is(2)))
				.andExpect(jsonPath("$.coin", is(3)));
		// An accepted vote raises both the entry's and the activity's ballot_num.
		assertEquals(1, column("SELECT ballot_num FROM community_activity_user WHERE id = ?", w1));
		assertEquals(1, column("SELECT ballot_num FROM community_activity WHERE id = ?", id));
		assertEquals(3, coin(U1));

		// A second vote for the same entry on the same day is refused without using up a vote,
		// since the next vote leaves remain 1.
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w1)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("同一个作品一天只能投一票哦")));
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w2))).andExpect(jsonPath("$.remain", is(1)));
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w3))).andExpect(jsonPath("$.remain", is(0)));
		// A fourth vote after three accepted ones hits the daily limit. An unknown entry id is
		// refused as missing.
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w4)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("每天最多只能投三票哦")));
		mvc.perform(as(U1, post("/communityActivity/ballot/999999")))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("该作品不存在，请刷新重试")));
		// Only three votes were accepted, so the activity total is 3 and U1 holds 3 × 3 = 9 coin;
		// the refused votes paid nothing.
		assertEquals(3, column("SELECT ballot_num FROM community_activity WHERE id = ?", id));
		assertEquals(9, coin(U1));

		// Ids are comma-separated. After U1's votes on w1 and w2 are removed, the type 2 filter
		// shows only w3.
		mvc.perform(as(U1, delete("/communityActivity/ballot/" + w1 + "," + w2))).andExpect(jsonPath("$.success", is(true)));
		mvc.perform(as(U1, get("/communityActivity/list").param("activityId", "" + id).param("pageNo", "1")
				.param("pageSize", "10").param("type", "2")))
				.andExpect(jsonPath("$.items[*].id", is(list((int) w3))));
	}

	@Test
	public void ballotRefusedBeforeVotingAndForRefusedWorks() throws Exception {
		long id = activity(1, 3);
		// A status 2 entry is refused with 活动已结束了哦 even though voting is open.
		long refused = works(id, U2, "乙", 0, 2);
		mvc.perform(as(U1, post("/communityActivity/ballot/" + refused)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("活动已结束了哦")));
		long w1 = works(id, U3, "丙", 0, 1);
		// Moving ballot_start_time a day ahead makes an approved entry refuse votes with 投票还未开始.
		db.update("UPDATE community_activity SET ballot_start_time = NOW() + INTERVAL 1 DAY WHERE id = ?", id);
		mvc.perform(as(U1, post("/communityActivity/ballot/" + w1)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("投票还未开始")));
		// Neither refused vote may store a ballot row.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM community_activity_ballot", Integer.class));
	}
}

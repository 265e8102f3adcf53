/*
 * Covers the signed-in user's profile endpoints against user 1001, seeded with PHONE, and user
 * 1002, seeded as deleted (del = 1). Reads come from the user row, from CcsUtil for the phone's
 * balances and province, and from a per-user cache in Redis under "user:" plus the id, which
 * UserCacheManager reads back. Updates must write both the row and that cache. Improving the
 * profile grants a VIP tier once, picked from the summed cost_record points; the tier list is
 * cached under "vip:level", so that key is removed around the test.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.redis.utils.RedisManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * A5: the profile of the signed-in user.
 */
public class ProfileTest extends WebTestBase {

	static final String PHONE = "13800000011";  // CCS: winning 1200, converted 200, 北京市
	static final String PHONE2 = "13800000012"; // CCS: winning 500

	@Before
	public void clean() {
		LoginTest.cleanUsers(db, PHONE, PHONE2);
		// The cache entries go before the inserts so that reads start from the rows seeded here
		// and not from an entry left by an earlier run.
		RedisManager.remove("user:1001");
		RedisManager.remove("user:1002");
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, portrait, gender, sign, coin) "
				+ "VALUES (1001, ?, ?, '小一', 'p1.png', 0, 'hello', 30)", PHONE, PHONE);
		// User 1002 exists only as a deleted row; the exists test relies on it being reported
		// absent.
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, del) VALUES (1002, '13800000019', '13800000019', 'gone', 1)");
	}

	@After
	public void forget() {
		RedisManager.remove("user:1001");
		RedisManager.remove("vip:level");
	}

	@Test
	public void profileAndCachedBaseInfo() throws Exception {
		mvc.perform(as(1001, get("/user"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.user_id", is(1001))).andExpect(jsonPath("$.nick_name", is("小一")))
				.andExpect(jsonPath("$.coin", is(30))).andExpect(jsonPath("$.optimize", is(false)));
		mvc.perform(as(1001, get("/v2/user/self"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.login_name", is(PHONE))).andExpect(jsonPath("$.sign", is("hello")));

		// the cached view takes the balances and region from CCS and keeps the database's coins
		CcsUser ccs = CcsUtil.get(PHONE);
		mvc.perform(as(1001, get("/user/baseInfo"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.points", is(ccs.getVaildWinning()))).andExpect(jsonPath("$.total_winning", is(ccs.getWinning())))
				.andExpect(jsonPath("$.convert_winning", is(ccs.getConvertWinning()))).andExpect(jsonPath("$.province", is(ccs.getProviceName())))
				.andExpect(jsonPath("$.coin", is(30)));
		// The baseInfo call leaves a cache entry for 1001, which the update test below also relies
		// on.
		assertNotNull(UserCacheManager.get(1001L));
		mvc.perform(get("/user/baseInfo")).andExpect(status().isUnauthorized());
	}

	@Test
	public void existsIgnoresDeletedUsers() throws Exception {
		mvc.perform(get("/user/exists/" + PHONE)).andExpect(jsonPath("$.value", is(true)));
		// 13800000019 belongs to the deleted user 1002, so the answer is false, just as for
		// 13900000000, which matches no row.
		mvc.perform(get("/user/exists/13800000019")).andExpect(jsonPath("$.value", is(false)));
		mvc.perform(get("/user/exists/13900000000")).andExpect(jsonPath("$.value", is(false)));
	}

	@Test
	public void registerCcsMember() throws Exception {
		// The nick_name sent is expected to be copied into real_name, and points come from CcsUtil
		// for PHONE2.
		String answer = mvc.perform(post("/user/register").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + PHONE2 + "\",\"password\":\"pw\",\"nick_name\":\"小二\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.nick_name", is("小二")))
				.andExpect(jsonPath("$.real_name", is("小二"))).andExpect(jsonPath("$.points", is(CcsUtil.get(PHONE2).getVaildWinning())))
				.andReturn().getResponse().getContentAsString();
		Number userId = com.jayway.jsonpath.JsonPath.read(answer, "$.user_id");
		assertEquals(PHONE2, db.queryForObject("SELECT login_name FROM user WHERE user_id = ?", String.class, userId.longValue()));
		// Drops any cache entry under the new user id so that it does not outlast the test.
		RedisManager.remove("user:" + userId);

		// Registering PHONE again fails with a 400 saying the account already exists; a body
		// without a password fails with a 400 saying the password may not be empty.
		mvc.perform(post("/user/register").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"" + PHONE + "\",\"password\":\"pw\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("该帐号已存在")));
		mvc.perform(post("/user/register").contentType(MediaType.APPLICATION_JSON).content("{\"login_name\":\"x\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("用户密码不能为空")));
	}

	@Test
	public void updateWritesRowAndCache() throws Exception {
		// Calling baseInfo first puts 1001 in the cache, so the update below must refresh that
		// entry and not only the row.
		mvc.perform(as(1001, get("/user/baseInfo"))).andExpect(status().isOk());
		// The login_name sent lands in nick_name, while the row's login_name stays PHONE, and
		// sign, absent from the body, keeps "hello".
		mvc.perform(as(1001, put("/user")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"login_name\":\"新名字\",\"portrait\":\"p2.png\",\"gender\":1}"))
				.andExpect(status().isOk());
		Map<String, Object> row = db.queryForMap("SELECT * FROM user WHERE user_id = 1001");
		assertEquals("新名字", row.get("nick_name"));
		assertEquals(PHONE, row.get("login_name"));
		assertEquals("p2.png", row.get("portrait"));
		assertEquals(1, ((Number) row.get("gender")).intValue());
		assertEquals("hello", row.get("sign"));
		CacheUser cached = UserCacheManager.get(1001L);
		assertEquals("新名字", cached.getNickName());
		assertEquals("p2.png", cached.getPortrait());
		mvc.perform(put("/user").contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isUnauthorized());
	}

	@Test
	public void improveGrantsTierOnce() throws Exception {
		db.update("DELETE FROM vip");
		// Tier 0 has threshold 0, tier 1 has threshold 100 and tier 2 has threshold 1000.
		db.update("INSERT INTO vip (id, name, threshold, discount, lottery_ticket, days) VALUES "
				+ "(0, '普通', 0, 10, 0, 0), (1, '银卡', 100, 9.5, 2, 365), (2, '金卡', 1000, 9, 5, 365)");
		db.update("DELETE FROM cost_record WHERE user_id = 1001");
		db.update("DELETE FROM vip_record WHERE user_id = 1001");
		// The records sum to 80 + 70 = 150, which reaches tier 1's threshold of 100 but not tier
		// 2's 1000. The call below is therefore expected to grant tier 1, with discount 9.5, 2
		// lottery tickets, an expiry date, and a vip_record holding 150 points.
		db.update("INSERT INTO cost_record (user_id, pay_points, create_time) VALUES (1001, 80, NOW()), (1001, 70, NOW())");
		RedisManager.remove("vip:level");

		mvc.perform(as(1001, put("/v2/user/improve")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"birthday\":\"1990-05-06\",\"real_name\":\"张一\",\"gender\":2,\"sign\":\"签名\"}"))
				.andExpect(status().isOk());
		Map<String, Object> row = db.queryForMap("SELECT * FROM user WHERE user_id = 1001");
		assertEquals("张一", row.get("real_name"));
		assertEquals(2, ((Number) row.get("gender")).intValue());
		assertEquals(1, ((Number) row.get("vip_id")).intValue());
		assertEquals(9.5, ((Number) row.get("vip_discount")).doubleValue(), 0);
		assertEquals(2, ((Number) row.get("lottery_ticket")).intValue());
		assertNotNull(row.get("vip_expire_at"));
		assertEquals(150, db.queryForObject("SELECT points FROM vip_record WHERE user_id = 1001 AND vip_id = 1", Integer.class).intValue());
		assertEquals(1, UserCacheManager.get(1001L).getVipId().intValue());
		// With the profile completed, optimize now reads true.
		mvc.perform(as(1001, get("/user"))).andExpect(jsonPath("$.optimize", is(true)));

		// the profile is complete now: a second improvement changes the profile only
		db.update("UPDATE user SET vip_id = 0 WHERE user_id = 1001");
		// vip_id was reset to 0 just before this call, so a repeated grant would show: vip_id must
		// stay 0 and vip_record must still hold one row. sign, absent from this body, becomes
		// null, so the improvement overwrites fields instead of merging them.
		mvc.perform(as(1001, put("/v2/user/improve")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"birthday\":\"1990-05-06\",\"real_name\":\"张一一\",\"gender\":2}"))
				.andExpect(status().isOk());
		row = db.queryForMap("SELECT * FROM user WHERE user_id = 1001");
		assertEquals("张一一", row.get("real_name"));
		assertNull(row.get("sign"));
		assertEquals(0, ((Number) row.get("vip_id")).intValue());
		assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM vip_record WHERE user_id = 1001", Integer.class).intValue());

		// Without a birthday the call is a 400 saying the birthday may not be empty.
		mvc.perform(as(1001, put("/v2/user/improve")).contentType(MediaType.APPLICATION_JSON).content("{\"gender\":1}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("生日不能为空")));
	}
}

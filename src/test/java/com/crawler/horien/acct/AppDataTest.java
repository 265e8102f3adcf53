/*
 * Checks the start-up, home, banner, advert, floating-icon and channel endpoints against rows
 * written straight into banner, suspension, navbar, channel_rule, sys_param and sys_config, plus
 * Redis values where a test needs them. forget() runs before each test through clean() and again
 * after it, removing the Redis keys in KEYS, refreshing BannerManager and emptying the local
 * cache, so one test's data does not reach the next. clean() then empties the tables and recreates
 * user 1001 for signed-in calls.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.ActivityNavManager;
import com.crawler.horien.common.BannerManager;
import com.crawler.horien.common.Constant;
import com.crawler.horien.service.AppService;
import com.crawler.redis.utils.RedisManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.ehcache.EhCacheCacheManager;

/**
 * A11 start-up data and texts, A18 banners, advert and floating icon, A19 channels.
 */
public class AppDataTest extends WebTestBase {

	/**
	 * Redis keys the tests set or whose content follows from the tables; user:1001 is the cached
	 * copy of the signed-in user.
	 */
	private static final String[] KEYS = {"sys:config:ACTIVITY_NAV", "sys:config:discount", Constant.APP_ID + ":system:navbar",
			Constant.APP_ID + ":channel:rule:prizewheel", Constant.APP_ID + ":channel:rule:redpacket_exchange",
			Constant.APP_ID + ":system:appversion", "user:1001"};

	@Before
	public void clean() {
		forget();
		// Removes users with that phone and in the 1000-1999 range, so inserting user 1001 next
		// cannot clash.
		LoginTest.cleanUsers(db, "13800000011");
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name) VALUES (1001, '13800000011', '13800000011', 'a')");
		db.update("DELETE FROM banner");
		db.update("DELETE FROM suspension");
		db.update("DELETE FROM navbar");
		db.update("DELETE FROM channel_rule");
		// Only the discount and ACTIVITY_NAV rows are removed, not the whole sys_param and
		// sys_config tables.
		db.update("DELETE FROM sys_param WHERE param = 'discount'");
		db.update("DELETE FROM sys_config WHERE id = 'ACTIVITY_NAV'");
	}

	@After
	public void forget() {
		for (String key : KEYS) {
			RedisManager.remove(key);
		}
		BannerManager.refresh();
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").clear();
	}

	/**
	 * Inserts one banner whose image is b<showType>-<sort>.png, so b3-1.png is the show-type-3
	 * banner with sort 1; link banners pass null event and target, event banners a null link.
	 */
	private void banner(int showType, int status, int sort, String eventType, Long targetId, String link) {
		db.update("INSERT INTO banner (image, event_type, target_id, link, show_type, status, sort) VALUES (?, ?, ?, ?, ?, ?, ?)",
				"b" + showType + "-" + sort + ".png", eventType, targetId, link, showType, status, sort);
	}

	@Test
	public void appInitialAndTexts() throws Exception {
		// Two visible type-3 banners in reverse sort order and a hidden one with sort 0; the
		// welcome banner must be b3-1, so the lowest sort wins and status 0 rows are skipped.
		banner(3, 1, 2, null, null, "http://w/2");
		banner(3, 1, 1, null, null, "http://w/1");
		banner(3, 0, 0, null, null, "http://w/hidden");
		db.update("INSERT INTO sys_config (id, value) VALUES ('ACTIVITY_NAV', ?)",
				"[{\"name\":\"秒杀\",\"icon\":\"s.png\",\"router\":\"/activities/seckill/seckill\"},{\"name\":\"拼团\",\"icon\":\"g.png\",\"router\":\"/activities/group/group\"}]");
		// The navs are kept as a JSON array in sys_config, and the manager is refreshed after the
		// insert so both entries are served.
		ActivityNavManager.refresh();
		RedisManager.set(Constant.APP_ID + ":system:appversion", "2.1.0");

		// Discount-Type 1 gives support_discount true, while the /v1 call below sends no such
		// header and gets false; version echoes the value set in Redis.
		mvc.perform(get("/app/initial").header("Discount-Type", "1")).andExpect(status().isOk())
				.andExpect(jsonPath("$.support_discount", is(true)))
				.andExpect(jsonPath("$.welcome.image", is("b3-1.png"))).andExpect(jsonPath("$.welcome.link", is("http://w/1")))
				.andExpect(jsonPath("$.activity_navs.length()", is(2))).andExpect(jsonPath("$.activity_navs[1].name", is("拼团")))
				.andExpect(jsonPath("$.version", is("2.1.0")));
		mvc.perform(get("/v1/app/initial")).andExpect(jsonPath("$.support_discount", is(false)));
		// no agreement texts are kept: the answer is empty
		mvc.perform(get("/app/aboutus")).andExpect(status().isOk()).andExpect(content().string(""));
		mvc.perform(get("/app/agreement")).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	public void homeSysparamContentAndInitial() throws Exception {
		// A discount whose window runs from one day ago to one day ahead is current, so
		// /home/sysparam returns its value.
		db.update("INSERT INTO sys_param (param, value, begin_time, end_time) VALUES ('discount', '8.5', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)");
		banner(1, 1, 1, "goods", 5L, null);
		banner(1, 1, 2, null, null, "http://x/2");
		banner(1, 0, 3, null, null, "http://x/hidden");
		banner(6, 1, 1, null, null, "http://n/1");
		banner(6, 0, 2, null, null, "http://n/2");
		banner(2, 1, 1, null, null, "http://ad/1");
		// The community entry is inserted first but has sort 2, so navs[0] being the draw entry
		// shows the navs are ordered by sort.
		db.update("INSERT INTO navbar (name, icon, router, sort) VALUES ('社区', 'c.png', '/community/index/index', 2), ('抽奖', 'p.png', '/activities/prizewheel/prizewheel', 1)");

		mvc.perform(get("/home/sysparam")).andExpect(status().isOk()).andExpect(jsonPath("$.value", is("8.5")));

		// the index data the minute task keeps in Redis
		wac.getBean(AppService.class).getIndexData();
		// bannerList holds the two visible type-1 banners by sort; the goods event banner with
		// target 5 gets a goods-detail link built from H5_URL in place of its null link.
		mvc.perform(as(1001, get("/home/content"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.code", is(1)))
				.andExpect(jsonPath("$.bannerList.length()", is(2)))
				.andExpect(jsonPath("$.bannerList[0].link", is(Constant.H5_URL + "goodsDetailP?goodsid=5")))
				.andExpect(jsonPath("$.bannerList[1].link", is("http://x/2")))
				.andExpect(jsonPath("$.bannerLogoList.length()", is(2)));
		mvc.perform(get("/home/content")).andExpect(status().isUnauthorized());

		mvc.perform(as(1001, get("/home/initial"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.bannerList.length()", is(2))).andExpect(jsonPath("$.adBanner.link", is("http://ad/1")))
				.andExpect(jsonPath("$.navs.length()", is(2))).andExpect(jsonPath("$.navs[0].name", is("抽奖")));
		mvc.perform(get("/home/initial")).andExpect(status().isUnauthorized());

		// an app newer than the last release does not see the community entry
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").clear();
		RedisManager.set(Constant.APP_ID + ":system:appversion", "2.1.0");
		mvc.perform(as(1001, get("/home/initial")).header("App-Version", "2.2.0")).andExpect(status().isOk())
				.andExpect(jsonPath("$.navs.length()", is(1))).andExpect(jsonPath("$.navs[0].router", is("/activities/prizewheel/prizewheel")));
		// The cache is cleared again so the previous answer is not reused; 2.10.0 against 2.9.0
		// must also count as newer, so versions compare part by part as numbers, since as text
		// 2.10.0 would sort first.
		wac.getBean(EhCacheCacheManager.class).getCache("api-ehcache").clear();
		RedisManager.set(Constant.APP_ID + ":system:appversion", "2.9.0");
		mvc.perform(as(1001, get("/home/initial")).header("App-Version", "2.10.0")).andExpect(jsonPath("$.navs.length()", is(1)));
	}

	@Test
	public void bannersAdvertAndSuspension() throws Exception {
		// Without showType the list returns only the two type-1 banners, sort 1 first; the
		// goods_category banner becomes a goods-list link carrying second_id 7.
		banner(1, 1, 2, "goods_category", 7L, null);
		banner(1, 1, 1, null, null, "http://x/1");
		banner(4, 1, 1, "community_activity", 3L, null);
		banner(4, 0, 2, null, null, "http://c/hidden");
		mvc.perform(get("/banner/list")).andExpect(status().isOk())
				.andExpect(jsonPath("$.items.length()", is(2))).andExpect(jsonPath("$.items[0].link", is("http://x/1")))
				.andExpect(jsonPath("$.items[1].link", is(Constant.H5_URL + "goodsListP?fromWhere=sorts&second_id=7")));
		// showType 4 returns only its visible banner, whose community_activity event becomes a
		// join link with the activity id.
		mvc.perform(get("/banner/list").param("showType", "4"))
				.andExpect(jsonPath("$.items.length()", is(1)))
				.andExpect(jsonPath("$.items[0].link", is(Constant.H5_URL + "joinCommunityP?community_activity_id=3")));

		// With no type-7 banner, the advert answer has an empty check and time 5.
		mvc.perform(get("/banner/getadvertisement")).andExpect(jsonPath("$.check", is("")))
				.andExpect(jsonPath("$.time", is(5)));
		db.update("INSERT INTO banner (image, link, show_type, status, sort, update_time) VALUES "
				+ "('ad1.png', 'http://ad/1', 7, 1, 1, '2024-01-02 03:04:05'), ('ad2.png', 'http://ad/2', 7, 1, 2, NOW())");
		// The sort-1 advert is served, and check must be its update_time in epoch milliseconds,
		// taken from the database's own UNIX_TIMESTAMP conversion.
		long check = db.queryForObject("SELECT UNIX_TIMESTAMP(update_time) * 1000 FROM banner WHERE image = 'ad1.png'", Long.class);
		mvc.perform(get("/banner/getadvertisement")).andExpect(status().isOk())
				.andExpect(jsonPath("$.advertisement.image", is("ad1.png"))).andExpect(jsonPath("$.check", is(String.valueOf(check))));

		// No row means no suspension field; with two active rows and one inactive, the second
		// active row, s2, is served.
		mvc.perform(get("/suspension/get")).andExpect(status().isOk()).andExpect(jsonPath("$.suspension").doesNotExist());
		db.update("INSERT INTO suspension (image, link, status) VALUES ('s1.png', 'http://s/1', 1), ('s2.png', 'http://s/2', 1), ('s3.png', 'http://s/3', 0)");
		mvc.perform(get("/suspension/get")).andExpect(jsonPath("$.suspension.image", is("s2.png")))
				.andExpect(jsonPath("$.suspension.link", is("http://s/2")));
	}

	@Test
	public void channelsJoinRuleAndNavbar() throws Exception {
		db.update("INSERT INTO navbar (name, router, sort) VALUES ('积分抽奖', '/activities/prizewheel/prizewheel', 1), "
				+ "('现金红包', '/activities/redpacket/redpacket', 2)");
		// Each channel answer combines a navbar entry's name and path with the channel_rule
		// content as rule.
		db.update("INSERT INTO channel_rule (id, type, content) VALUES ('prizewheel', 2, '每天三次'), ('redpacket_exchange', 9, '满10元可提')");
		mvc.perform(get("/v2/channels").param("channel", "prizewheel")).andExpect(status().isOk())
				.andExpect(jsonPath("$.id", is("prizewheel"))).andExpect(jsonPath("$.name", is("积分抽奖")))
				.andExpect(jsonPath("$.path", is("/activities/prizewheel/prizewheel"))).andExpect(jsonPath("$.rule", is("每天三次")));
		// The camel-case parameter redpacketExchange is answered as id redpacket_exchange.
		mvc.perform(get("/v2/channels").param("channel", "redpacketExchange")).andExpect(status().isOk())
				.andExpect(jsonPath("$.id", is("redpacket_exchange"))).andExpect(jsonPath("$.name", is("现金红包")))
				.andExpect(jsonPath("$.rule", is("满10元可提")));
		mvc.perform(get("/v2/channels").param("channel", "nothing")).andExpect(status().isBadRequest());
	}
}

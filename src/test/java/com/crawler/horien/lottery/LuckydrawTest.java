/*
 * Runs the points prize wheel end to end through its endpoints. setUp empties the wheel tables and
 * clears the rows and userPrize lists of users 5400-5499. It then creates two users with 100
 * points and a default address for USER. Each test creates an activity and its prizes, loads them
 * into Redis with insertRedis, and draws with USER's address id. sync() pushes a queued draw into
 * the database. A user's second draw on the same activity needs more than a second's gap, which is
 * why several tests sleep 1100 ms.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.redis.utils.RedisManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import redis.clients.jedis.Jedis;

/**
 * C5 prize wheel: an activity is put into Redis by /luckydraw/insertRedis (a pool of its prizes, each as many
 * times as its total count); draws take prizes from the pool; a background sync writes the order, the indent
 * and the points record. Activity ids 5401-5419, one per test, so the program's local caches stay apart.
 */
public class LuckydrawTest extends LotteryTestBase {

	private static final long USER = 5401;
	private static final long OTHER = 5402;
	/**
	 * Both users and all activities share this city, so activity lookups by region find them.
	 */
	private static final String CITY = "抽奖市";

	/**
	 * USER's default address id. draw() sends it for OTHER as well, and those draws still succeed
	 * in these tests.
	 */
	private long address;

	@Before
	public void setUp() {
		// Wheel tables are emptied whole. indent.buyer_id is matched with quoted bounds, as the
		// tests write it from String.valueOf of the user id.
		db.update("DELETE FROM luckdraw_activity");
		db.update("DELETE FROM prize");
		db.update("DELETE FROM luckdraw_order");
		db.update("DELETE FROM lucky_detail");
		db.update("DELETE FROM indent WHERE buyer_id BETWEEN '5400' AND '5499'");
		db.update("DELETE FROM points_record WHERE user_id BETWEEN 5400 AND 5499");
		db.update("DELETE FROM address WHERE user_id BETWEEN 5400 AND 5499");
		user(USER, "13900005401", 100, "抽奖省", CITY);
		user(OTHER, "13900005402", 100, "抽奖省", CITY);
		db.update("INSERT INTO address (user_id, receive_name, phone, province, city, country, address, is_default)"
				+ " VALUES (?, '王五', '13900005401', '抽奖省', ?, '中区', '幸福路3号', 1)", USER, CITY);
		address = db.queryForObject("SELECT MAX(address_id) FROM address", Long.class);
		// Stale userPrize entries would be counted by recentlyDrawAndRecords and could be picked
		// up by sync().
		for (long u : new long[] { USER, OTHER }) {
			RedisManager.remove("userPrize:" + u);
		}
	}

	/** An activity (state 0 as created, times in minutes from now) of the region, with its Redis entries cleared. */
	private void activity(int id, String city, int beginMin, int endMin, int cost) {
		// Begin and end are minutes from now, and cost is the points one draw takes.
		db.update("INSERT INTO luckdraw_activity (luckdraw_activity_id, province, city, cost_score, begin_time, end_time,"
				+ " state) VALUES (?, '抽奖省', ?, ?, DATE_ADD(NOW(), INTERVAL ? MINUTE), DATE_ADD(NOW(), INTERVAL ? MINUTE), 0)",
				id, city, cost, beginMin, endMin);
		// Removes every per-activity Redis key, so insertRedis rebuilds the pool from this test's
		// prizes only.
		for (String prefix : new String[] { CachePrefix.LUCKY_ACTIVITY, CachePrefix.PRIZE_POOL, CachePrefix.PRIZE_LIST,
				CachePrefix.LUCKY_USER_BF, "horien:luckyUserFailBF:", CachePrefix.LUCKY_ACTIVITY_LOCK }) {
			RedisManager.remove(prefix + id);
		}
		for (long u : new long[] { USER, OTHER }) {
			// Drops each user's per-activity lock, so the first draw in a test is not refused as
			// too frequent.
			RedisManager.remove("horien:lottery:lock:" + u + "@" + id);
		}
	}

	/**
	 * Probability is fixed at 0.5 and remain_count starts equal to total_count. The returned id is
	 * the table's newest prize id.
	 */
	private long prize(int activityId, String name, int isLuck, int total) {
		db.update("INSERT INTO prize (luckdraw_activity_id, prize_name, image, is_luck, probability, total_count,"
				+ " remain_count) VALUES (?, ?, ?, ?, '0.5', ?, ?)", activityId, name, name + ".png", isLuck, total, total);
		return db.queryForObject("SELECT MAX(prize_id) FROM prize", Long.class);
	}

	/**
	 * Always called as USER. The answer's code must be 1.
	 */
	private void insertRedis(int id) throws Exception {
		mvc.perform(as(USER, get("/luckydraw/insertRedis").param("id", "" + id)))
				.andExpect(jsonPath("$.code").value(1));
	}

	private ResultActions draw(long userId, int id) throws Exception {
		return mvc.perform(as(userId, get("/luckydraw/" + id).param("addressId", "" + address)));
	}

	/** Runs the background sync of the user's last draw (or waits for the sync thread when it has taken it). */
	private String sync(long userId) throws Exception {
		// Treats the first element of the user's userPrize list as the latest draw. Tests call
		// sync() after a single draw by that user.
		Map<?, ?> last = JSON.parseObject(RedisManager.findList("userPrize:" + userId).get(0), Map.class);
		String orderNum = (String) last.get("orderNum");
		String entry = null;
		// Finds the queued entry whose text contains the order number. If several match, the last
		// one is kept.
		for (String item : RedisManager.findList(CachePrefix.LUCKY_USER_BF + last.get("luckdrawActivityId"))) {
			if (item.contains(orderNum)) {
				entry = item;
			}
		}
		try (Jedis jedis = RedisManager.getJedis()) {
			// Only when this call removes the entry from the luckyUser queue does the test run
			// syncToDatabase itself. Otherwise the background thread already took it, and the loop
			// below waits for its result.
			if (jedis.lrem("luckyUser", 1, entry) == 1) {
				wac.getBean(LuckydrawActivityService.class).syncToDatabase(JSON.parseObject(entry, LuckyDto.class), jedis);
			}
		}
		// Polls up to 150 times at 100 ms each, about 15 seconds, until the indent row for the
		// order appears.
		for (int i = 0; i < 150 && db.queryForObject("SELECT COUNT(*) FROM indent WHERE indent_num = ?",
				Integer.class, orderNum) == 0; i++) {
			Thread.sleep(100);
		}
		return orderNum;
	}

	@Test
	public void recentlyDrawAndRecords() throws Exception {
		activity(5401, CITY, -60, 60, 10);
		// Two wins plus one blank give a pool of 3 entries, one per unit of total count.
		prize(5401, "耳机", 1, 2);
		prize(5401, "谢谢参与", 0, 1);
		insertRedis(5401);
		assertEquals(3, RedisManager.findList(CachePrefix.PRIZE_POOL + 5401).size());
		// The activity started an hour ago, so it reports state 1 with 0 seconds left. The wallet
		// still shows the full 100 points.
		mvc.perform(as(USER, get("/v2/luckydraw/recently")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.luckdraw_activity_id").value(5401))
				.andExpect(jsonPath("$.state").value(1))
				.andExpect(jsonPath("$.remain_second").value(0))
				.andExpect(jsonPath("$.prize_list[*].prize_name", is(Arrays.asList("耳机", "谢谢参与"))))
				.andExpect(jsonPath("$.address.receive_name").value("王五"))
				.andExpect(jsonPath("$.wallet.points").value(100));

		// Each draw takes the cost of 10: 100 becomes 90.
		draw(USER, 5401).andExpect(status().isOk())
				.andExpect(jsonPath("$.state").value(1))
				.andExpect(jsonPath("$.userPoints").value(90));
		draw(OTHER, 5401).andExpect(jsonPath("$.userPoints").value(90));
		// Waits past the one-second pace limit before USER draws again.
		Thread.sleep(1100);
		// A second paid draw brings USER to 80, and the cached user shows the same value.
		draw(USER, 5401).andExpect(jsonPath("$.userPoints").value(80));
		assertEquals(80D, cachedUser(USER).getPoints(), 0.001);
		List<String> won = RedisManager.findList("userPrize:" + USER);
		List<String> other = RedisManager.findList("userPrize:" + OTHER);
		int lucky = 0;
		// All three pool entries are drawn, so across both users exactly the two wins come out,
		// whatever order the pool gave.
		for (String item : won) {
			lucky += JSON.parseObject(item, Map.class).get("lucky").equals(1) ? 1 : 0;
		}
		lucky += JSON.parseObject(other.get(0), Map.class).get("lucky").equals(1) ? 1 : 0;
		assertEquals("the pool held 2 wins and 1 blank", 2, lucky);

		// The middle of the three draws is OTHER's in either time order. Its phone comes back with
		// four digits masked.
		mvc.perform(as(USER, get("/v2/luckydraw/records").param("luckdrawActivityId", "5401")))
				.andExpect(jsonPath("$.items.length()").value(3))
				.andExpect(jsonPath("$.items[1].nick_name").value("用户" + OTHER))
				.andExpect(jsonPath("$.items[1].phone").value("139****5402"));
		// With userId=1 the list holds only the caller's two draws.
		mvc.perform(as(USER, get("/v2/luckydraw/records").param("luckdrawActivityId", "5401").param("userId", "1")))
				.andExpect(jsonPath("$.items.length()").value(2))
				.andExpect(jsonPath("$.items[0].luckdraw_activity_id").value(5401));
		// The admin user list returns the phone unmasked.
		mvc.perform(as(USER, get("/luckydraw/userList").param("luckdrawActivityId", "5401")))
				.andExpect(jsonPath("$.items.length()").value(3))
				.andExpect(jsonPath("$.items[0].phone").value("13900005401"));
	}

	@Test
	public void anEmptyPoolEndsTheActivity() throws Exception {
		activity(5402, CITY, -60, 60, 10);
		// A single prize with a count of 1 makes a pool of one entry.
		prize(5402, "耳机", 1, 1);
		insertRedis(5402);
		draw(USER, 5402).andExpect(jsonPath("$.lucky").value(1)).andExpect(jsonPath("$.prizeName").value("耳机"));
		// A draw on the empty pool still answers OK, but with state 0, no win and points left at
		// 100, so nothing was charged.
		draw(OTHER, 5402).andExpect(status().isOk())
				.andExpect(jsonPath("$.state").value(0))
				.andExpect(jsonPath("$.lucky").value(0))
				.andExpect(jsonPath("$.userPoints").value(100.0));
		// Emptying the pool set the activity row to state 2.
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT state FROM luckdraw_activity WHERE luckdraw_activity_id = 5402", Integer.class));
		Thread.sleep(1100);
		// Once the pace wait has passed, further draws are refused as ended. OTHER's cached points
		// stay at 100.
		draw(OTHER, 5402).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("活动已结束"));
		assertEquals(100D, cachedUser(OTHER).getPoints(), 0.001);
	}

	@Test
	public void syncWritesOrderIndentPointsAndStock() throws Exception {
		// Cost 15 with a single prize, so the one draw must win it.
		activity(5403, CITY, -60, 60, 15);
		long prize = prize(5403, "耳机", 1, 1);
		insertRedis(5403);
		draw(USER, 5403).andExpect(jsonPath("$.prizeId").value((int) prize));
		String orderNum = sync(USER);
		// Order numbers of the wheel start with "jfcj".
		assertTrue(orderNum.startsWith("jfcj"));
		Map<String, Object> order = db.queryForMap("SELECT * FROM luckdraw_order WHERE order_number = ?", orderNum);
		assertEquals(USER, ((Number) order.get("user_id")).longValue());
		assertEquals(prize, ((Number) order.get("prize_id")).longValue());
		assertEquals(1, ((Number) order.get("result")).intValue());
		// The order is written with result 1 for a win and state 0.
		assertEquals(0, ((Number) order.get("state")).intValue());
		Map<String, Object> indent = db.queryForMap("SELECT * FROM indent WHERE indent_num = ?", orderNum);
		assertEquals(1, ((Number) indent.get("status")).intValue());
		// The indent is created with status 1 and charges the activity's cost of 15.
		assertEquals(15, ((Number) indent.get("pay_points")).intValue());
		assertEquals("王五", indent.get("receive_name"));
		// The indent address joins province, city, district and street of USER's address.
		assertEquals("抽奖省抽奖市中区幸福路3号", indent.get("address"));
		assertEquals("耳机", db.queryForObject("SELECT goods_name FROM indent_list WHERE indent_id = ?", String.class,
				indent.get("indent_id")));
		assertEquals(Integer.valueOf(15), db.queryForObject(
				"SELECT points_change FROM points_record WHERE order_num = ? AND reason = '积分抽奖'", Integer.class, orderNum));
		// Stock in the prize table drops only through the sync: 1 becomes 0.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT remain_count FROM prize WHERE prize_id = ?",
				Integer.class, prize));

		// After getRedis, lucky_detail holds the synced order with state 1.
		mvc.perform(as(USER, get("/luckydraw/getRedis").param("id", "5403"))).andExpect(jsonPath("$.code").value(1));
		assertEquals(Arrays.asList(orderNum), db.queryForList(
				"SELECT order_num FROM lucky_detail WHERE luckdraw_activity_id = 5403 AND state = 1", String.class));
	}

	@Test
	public void drawChecksAddressActivityTimePointsAndPace() throws Exception {
		// Cost 60 against 100 points allows one draw and leaves 40, too little for a second one.
		activity(5404, CITY, -60, 60, 60);
		prize(5404, "耳机", 1, 5);
		insertRedis(5404);
		// Starts in 30 minutes, so it is not yet open.
		activity(5405, CITY, 30, 60, 10);
		prize(5405, "耳机", 1, 5);
		insertRedis(5405);
		// Exists in the table but is never loaded with insertRedis, and a draw on it is answered
		// as a missing activity.
		activity(5406, CITY, -60, 60, 10);
		// No addressId parameter: refused before any activity check.
		mvc.perform(as(USER, get("/luckydraw/5404"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("未选择收货地址"));
		draw(USER, 5406).andExpect(jsonPath("$.message").value("活动不存在"));
		draw(USER, 5405).andExpect(jsonPath("$.message").value("活动未开始"));
		draw(USER, 5404).andExpect(status().isOk());
		// An immediate second draw is refused by the per-user pace lock.
		draw(USER, 5404).andExpect(jsonPath("$.message").value("操作过于频繁"));
		Thread.sleep(1100);
		draw(USER, 5404).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("积分不足"));
		// Only the one successful draw was charged: 100 - 60 = 40.
		assertEquals(40D, cachedUser(USER).getPoints(), 0.001);
	}

	@Test
	public void currentActivityOfTheUsersRegion() throws Exception {
		activity(5407, CITY, -60, 60, 10);
		prize(5407, "耳机", 1, 2);
		// Recreating OTHER in another province and city moves it out of the activity's region.
		user(OTHER, "13900005402", 100, "别省", "别市");
		// The empty body lets the endpoint pick the running activity of the caller's region. This
		// works even though the activity was never loaded into Redis.
		mvc.perform(as(USER, post("/luckydraw").contentType(MediaType.APPLICATION_JSON).content("{}")))
				.andExpect(jsonPath("$.luckdraw_activity_id").value(5407))
				.andExpect(jsonPath("$.state").value(1))
				.andExpect(jsonPath("$.cost_score").value(10))
				.andExpect(jsonPath("$.prize_list[0].prize_name").value("耳机"));
		// With no activity in its region OTHER gets state 3 and no activity id.
		mvc.perform(as(OTHER, post("/luckydraw").contentType(MediaType.APPLICATION_JSON).content("{}")))
				.andExpect(jsonPath("$.state").value(3))
				.andExpect(jsonPath("$.luckdraw_activity_id").doesNotExist());
	}

	@Test
	public void orderDetailAndReceive() throws Exception {
		activity(5408, CITY, -60, 60, 30);
		// Both orders are in state 1, but only USER's has an indent, with status 2.
		db.update("INSERT INTO luckdraw_order (order_number, luckdraw_activity_id, user_id, prize_id, result, state) VALUES"
				+ " ('jfcj-5401-a', 5408, ?, 1, 1, 1), ('jfcj-5401-b', 5408, ?, 1, 1, 1)", USER, OTHER);
		db.update("INSERT INTO indent (indent_num, act_type, status, buyer_id) VALUES ('jfcj-5401-a', 6, 2, ?)",
				String.valueOf(USER));
		int mine = db.queryForObject("SELECT luckdraw_order_id FROM luckdraw_order WHERE user_id = ?", Integer.class, USER);
		int others = db.queryForObject("SELECT luckdraw_order_id FROM luckdraw_order WHERE user_id = ?", Integer.class,
				OTHER);
		// pay_points is returned as the string "30", equal to the activity's cost_score.
		mvc.perform(as(USER, get("/luckydraw/order/" + mine)))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.data.order_num").value("jfcj-5401-a"))
				.andExpect(jsonPath("$.data.state").value(1))
				.andExpect(jsonPath("$.data.pay_points").value("30"));
		mvc.perform(as(USER, get("/luckydraw/order/" + others)))
				.andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("没有该订单"));

		// Confirming receipt moves the order to state 2 and its indent to status 3.
		mvc.perform(as(USER, get("/luckydraw/receive/jfcj-5401-a"))).andExpect(status().isOk());
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT state FROM luckdraw_order WHERE order_number = 'jfcj-5401-a'", Integer.class));
		assertEquals(Integer.valueOf(3), db.queryForObject(
				"SELECT status FROM indent WHERE indent_num = 'jfcj-5401-a'", Integer.class));
		// A second confirmation on the same order is refused.
		mvc.perform(as(USER, get("/luckydraw/receive/jfcj-5401-a"))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("操作失败或已经确认收货"));
		mvc.perform(as(USER, get("/luckydraw/receive/jfcj-5401-b")))
				.andExpect(jsonPath("$.message").value("不能对他人订单进行收货"));
		mvc.perform(as(USER, get("/luckydraw/receive/nope"))).andExpect(jsonPath("$.message").value("订单不存在"));
	}
}

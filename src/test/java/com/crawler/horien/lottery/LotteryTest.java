/*
 * Drives the lottery HTTP endpoints through MockMvc against the shared database and Redis. setUp
 * empties the lottery tables and clears the address and coupon rows of users 5300-5399. It then
 * creates one lottery that is open now and two users, each with 3 of 5 tickets left and 10 coins.
 * The helpers write lotteries, prizes and records straight into the tables, and run() posts a draw
 * as a chosen user. Each test checks both the JSON answer and the rows the endpoint leaves behind.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.redis.utils.RedisManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * C11 lotteries: the home (from the lottery cache an admin tool keeps in Redis DB 6, plus the user's tickets,
 * records and address), draws by the prizes' odds and stock, and the records.
 */
public class LotteryTest extends LotteryTestBase {

	/**
	 * User ids fall in the 5300-5399 range that setUp clears, so leftover rows from earlier runs
	 * are removed.
	 */
	private static final long USER = 5301;
	private static final long OTHER = 5302;
	/**
	 * Id of the lottery created in setUp. prize() and record() always attach their rows to it.
	 */
	private static final String LOTTERY = "lt5301";

	@Before
	public void setUp() {
		// The lottery tables are emptied whole. Address and coupon rows are removed only for this
		// class's user range, so other test classes keep theirs.
		db.update("DELETE FROM lottery");
		db.update("DELETE FROM lottery_prize");
		db.update("DELETE FROM lottery_record");
		db.update("DELETE FROM address WHERE user_id BETWEEN 5300 AND 5399");
		db.update("DELETE FROM coupon_entity WHERE user_id BETWEEN 5300 AND 5399");
		// The window runs from one day ago to one day ahead, so draws made during the test fall
		// inside it.
		lottery(LOTTERY, "-1 DAY", "1 DAY");
		user(USER, "13900005301", 0, "北京市", "市辖区");
		user(OTHER, "13900005302", 0, "北京市", "市辖区");
		// Coin 10 is below the cost of 20 that lottery() stores. The coin-shortage case in
		// drawIsRefusedOutsideItsTimeOrWithoutTicketsOrCoins relies on this gap.
		db.update("UPDATE `user` SET lottery_ticket = 3, total_lottery_ticket = 5, coin = 10 WHERE user_id IN (?, ?)",
				USER, OTHER);
	}

	/**
	 * begin and end are MySQL interval expressions such as "-1 DAY", spliced into DATE_ADD. A
	 * negative interval therefore lands in the past.
	 */
	private void lottery(String id, String begin, String end) {
		db.update("INSERT INTO lottery (id, name, coin, begin_time, end_time) VALUES (?, '幸运抽奖', 20,"
				+ " DATE_ADD(NOW(), INTERVAL " + begin + "), DATE_ADD(NOW(), INTERVAL " + end + "))", id);
	}

	/**
	 * is_virtual is true only for the coupon type, and is_win is false only for the thanks type. A
	 * stock of -1 acts as unlimited, as the draw test shows. The returned id is the table's
	 * MAX(id), which equals the new row's id as long as nothing else inserts in between.
	 */
	private int prize(String name, String type, Integer unionId, int stock, String probability) {
		db.update("INSERT INTO lottery_prize (lottery_id, name, icon, type, union_id, is_virtual, is_win, stock, probability)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", LOTTERY, name, name + ".png", type, unionId,
				"coupon".equals(type), !"thanks".equals(type), stock, new java.math.BigDecimal(probability));
		return db.queryForObject("SELECT MAX(id) FROM lottery_prize", Integer.class);
	}

	/**
	 * The body is sent as JSON to /v2/lotteries/{id}/run, wrapped by as() so the request carries
	 * the given user.
	 */
	private ResultActions run(long userId, String lotteryId, String body) throws Exception {
		return mvc.perform(as(userId, post("/v2/lotteries/" + lotteryId + "/run").contentType(MediaType.APPLICATION_JSON)
				.content(body)));
	}

	/**
	 * Each record is a win with a fresh UUID order number. Its auto-increment id grows with each
	 * call, which the paging test uses as creation order.
	 */
	private void record(long userId, String prizeName) {
		db.update("INSERT INTO lottery_record (order_no, lottery_id, user_id, prize_name, is_win, lottery_time)"
				+ " VALUES (UUID(), ?, ?, ?, 1, NOW())", LOTTERY, userId, prizeName);
	}

	@Test
	public void homeFromCacheWithTicketsRecordsAndAddress() throws Exception {
		// The cached lottery JSON sets skin and prizes but carries no name. The expected name can
		// therefore only come from the lottery row.
		RedisManager.set(6, "lottery:" + LOTTERY, "{\"id\":\"" + LOTTERY + "\",\"skin\":2,\"background\":\"bg.png\","
				+ "\"rule\":\"每次消耗一次抽奖机会\",\"prizes\":[{\"id\":1,\"name\":\"耳机\",\"icon\":\"e.png\"},"
				+ "{\"id\":2,\"name\":\"谢谢参与\",\"icon\":\"t.png\"}]}");
		// One record per user lets the test tell the shared records list (both users, newest
		// first) apart from my_records (only the caller's).
		record(USER, "耳机");
		record(OTHER, "水杯");
		db.update("INSERT INTO address (user_id, receive_name, phone, province, city, country, address, is_default)"
				+ " VALUES (?, '张三', '13900005301', '北京市', '市辖区', '朝阳区', '建国路1号', 1)", USER);
		mvc.perform(as(USER, get("/v2/lotteries/" + LOTTERY)))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.id").value(LOTTERY))
				.andExpect(jsonPath("$.name").value("幸运抽奖"))
				.andExpect(jsonPath("$.skin").value(2))
				.andExpect(jsonPath("$.prizes[*].name", is(Arrays.asList("耳机", "谢谢参与"))))
				.andExpect(jsonPath("$.remain_ticket").value(3))
				.andExpect(jsonPath("$.total_ticket").value(5))
				.andExpect(jsonPath("$.records[*].prize_name", is(Arrays.asList("水杯", "耳机"))))
				.andExpect(jsonPath("$.my_records[*].prize_name", is(Arrays.asList("耳机"))))
				.andExpect(jsonPath("$.address.receive_name").value("张三"));
		// Overwrites the cache key with null once all expectations pass. If an expectation fails
		// earlier, this line is not reached.
		RedisManager.set(6, "lottery:" + LOTTERY, null);
	}

	@Test
	public void drawSpendsATicketAndTakesStock() throws Exception {
		// The goods prize has stock 1 and probability 100, and the thanks prize has probability 0.
		// So the first draw must hit the goods prize.
		int prize = prize("耳机", "goods", null, 1, "100");
		int thanks = prize("谢谢参与", "thanks", null, -1, "0");
		// With chip_type 0 the draw spends a ticket. The address fields in the body end up on the
		// record row.
		run(USER, LOTTERY, "{\"chip_type\":0,\"user_name\":\"张三\",\"phone\":\"13900005301\",\"province\":\"北京市\","
				+ "\"city\":\"市辖区\",\"district\":\"朝阳区\",\"address\":\"北京市市辖区朝阳区建国路1号\"}")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.prize_id").value(prize))
				.andExpect(jsonPath("$.prize_name").value("耳机"))
				.andExpect(jsonPath("$.lottery_name").value("幸运抽奖"))
				.andExpect(jsonPath("$.status").value(0));
		// Only one record exists for USER at this point, so queryForMap finds exactly one row.
		Map<String, Object> record = db.queryForMap("SELECT * FROM lottery_record WHERE user_id = ?", USER);
		assertEquals("建国路1号", record.get("address"));
		// The street part is stored in address and the full text in delivery_address. The nick
		// name is copied from the user row that user() wrote.
		assertEquals("北京市市辖区朝阳区建国路1号", record.get("delivery_address"));
		assertEquals("用户" + USER, record.get("nick_name"));
		assertEquals(((String) record.get("order_no")).substring(0, 2), "XY");
		// UNION ALL returns stock and then hit as one list. The single unit of stock moved from 1
		// to 0 and hit from 0 to 1.
		assertEquals(Arrays.asList(0, 1), db.queryForList("SELECT stock FROM lottery_prize WHERE id = ? UNION ALL"
				+ " SELECT hit FROM lottery_prize WHERE id = ?", Integer.class, prize, prize));
		// One ticket spent: 3 becomes 2.
		assertEquals(Integer.valueOf(2), db.queryForObject(
				"SELECT lottery_ticket FROM `user` WHERE user_id = ?", Integer.class, USER));
		// the prize is out of stock: a draw on it falls back to a prize of unlimited stock
		run(USER, LOTTERY, "{\"chip_type\":0}").andExpect(jsonPath("$.prize_id").value(thanks));
		// The unlimited prize keeps stock -1 while its hit count still rises to 1.
		assertEquals(Arrays.asList(-1, 1), db.queryForList("SELECT stock FROM lottery_prize WHERE id = ? UNION ALL"
				+ " SELECT hit FROM lottery_prize WHERE id = ?", Integer.class, thanks, thanks));
	}

	@Test
	public void couponPrizeIsGrantedAtOnce() throws Exception {
		// Removes a coupon left by a previous run, so the lookup by name below returns a single
		// id.
		db.update("DELETE FROM coupon WHERE name = '抽奖券5301'");
		db.update("INSERT INTO coupon (name, full_price, sub_price, expiry_date) VALUES ('抽奖券5301', 100, 10, 7)");
		int couponId = db.queryForObject("SELECT coupon_id FROM coupon WHERE name = '抽奖券5301'", Integer.class);
		// The prize points at the coupon through unionId, with unlimited stock and probability
		// 100. Status 1 in the answer goes with the coupon_entity row written for the user; the
		// goods draw answers 0.
		prize("满100减10", "coupon", couponId, -1, "100");
		run(USER, LOTTERY, "{\"chip_type\":0}").andExpect(jsonPath("$.status").value(1));
		assertEquals(Integer.valueOf(couponId), db.queryForObject(
				"SELECT coupon_id FROM coupon_entity WHERE user_id = ?", Integer.class, USER));
	}

	@Test
	public void drawWithAnAddressId() throws Exception {
		prize("耳机", "goods", null, -1, "100");
		// The address belongs to OTHER and is not a default one.
		db.update("INSERT INTO address (user_id, receive_name, phone, province, city, country, address, is_default)"
				+ " VALUES (?, '李四', '13900005302', '上海市', '市辖区', '浦东新区', '世纪大道2号', 0)", OTHER);
		long addressId = db.queryForObject("SELECT MAX(address_id) FROM address", Long.class);
		// This variant takes the lottery and address ids as request parameters. USER naming
		// OTHER's address is refused.
		mvc.perform(as(USER, post("/v2/lotteries/run").param("id", LOTTERY).param("addressId", "" + addressId)))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("收货地址有误"));
		// With its own address OTHER succeeds. delivery_address joins province, city, district and
		// street in that order.
		mvc.perform(as(OTHER, post("/v2/lotteries/run").param("id", LOTTERY).param("addressId", "" + addressId)))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.user_name").value("李四"))
				.andExpect(jsonPath("$.district").value("浦东新区"))
				.andExpect(jsonPath("$.address").value("世纪大道2号"))
				.andExpect(jsonPath("$.delivery_address").value("上海市市辖区浦东新区世纪大道2号"));
	}

	@Test
	public void drawIsRefusedOutsideItsTimeOrWithoutTicketsOrCoins() throws Exception {
		// A prize with unlimited stock exists, so each refusal below comes from a lottery, coin or
		// ticket check and not from an empty prize list.
		prize("耳机", "goods", null, -1, "100");
		// One lottery starts in a day and the other ended a day ago.
		lottery("lt5301-soon", "1 DAY", "2 DAY");
		lottery("lt5301-over", "-2 DAY", "-1 DAY");
		run(USER, "lt5301-none", "{\"chip_type\":0}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("抽奖不存在或已删除"));
		run(USER, "lt5301-soon", "{\"chip_type\":0}").andExpect(jsonPath("$.message").value("对不起活动暂未开始"));
		run(USER, "lt5301-over", "{\"chip_type\":0}").andExpect(jsonPath("$.message").value("对不起活动已结束"));
		// chip_type 2 pays with coins: 10 owned against 20 needed.
		run(USER, LOTTERY, "{\"chip_type\":2}").andExpect(jsonPath("$.message").value("金币不足，请获取更多金币再参与"));
		db.update("UPDATE `user` SET lottery_ticket = 0 WHERE user_id = ?", USER);
		run(USER, LOTTERY, "{\"chip_type\":0}").andExpect(jsonPath("$.message").value("无可用抽奖次数"));
		// A lottery with status 0 gets the same answer as a missing id, even for OTHER, who still
		// has tickets.
		db.update("UPDATE lottery SET status = 0 WHERE id = ?", LOTTERY);
		run(OTHER, LOTTERY, "{\"chip_type\":0}").andExpect(jsonPath("$.message").value("抽奖不存在或已删除"));
		// None of the refused draws left a record.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM lottery_record", Integer.class));
	}

	@Test
	public void recordsNewestFirstPagedByLastId() throws Exception {
		// Even i goes to USER and odd i to OTHER, so USER owns records 0, 2, 4, … and ids rise
		// with i.
		for (int i = 0; i < 22; i++) {
			record(i % 2 == 0 ? USER : OTHER, "奖品" + i);
		}
		// MIN(id) + 2 is the id of record 2, assuming ids are consecutive. last_id is exclusive,
		// so the page holds records 1 and 0, newest first.
		long last = db.queryForObject("SELECT MIN(id) FROM lottery_record", Long.class) + 2;
		// Without last_id the page holds 20 of the 22 records, starting with the newest, record
		// 21.
		mvc.perform(as(USER, get("/v2/lotteries/" + LOTTERY + "/records")))
				.andExpect(jsonPath("$.items.length()").value(20))
				.andExpect(jsonPath("$.items[0].prize_name").value("奖品21"));
		mvc.perform(as(USER, get("/v2/lotteries/" + LOTTERY + "/records").param("last_id", "" + last)))
				.andExpect(jsonPath("$.items[*].prize_name", is(Arrays.asList("奖品1", "奖品0"))));
		// last + 2 is record 4's id. Among USER's records below it only records 2 and 0 remain.
		mvc.perform(as(USER, get("/v2/lotteries/" + LOTTERY + "/myrecords").param("last_id", "" + (last + 2))))
				.andExpect(jsonPath("$.items[*].prize_name", is(Arrays.asList("奖品2", "奖品0"))));
	}
}

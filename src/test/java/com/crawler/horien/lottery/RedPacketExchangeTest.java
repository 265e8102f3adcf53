/*
 * Tests exchanging points for cash red packets on /v2/redpacket/exchange: the home statistics,
 * exchange by a fixed option or by a free credit amount, input and daily-limit checks, the CCS
 * deduction and the order list. setUp rewrites the options, the exchange config and the rule, and
 * drops their Redis copies and each user's exchange lock, so every test starts from the same rows.
 * Past orders are seeded straight into the table with order() to build up statistics, daily counts
 * and paging. USER's phone belongs to a CCS member with points; STRANGER's does not, so its
 * deduction fails.
 */
package com.crawler.horien.lottery;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.redis.utils.RedisManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * C10 red packet exchange: home, exchange by option or by credit, the user's orders. The CCS deduction goes to
 * the outside stand-in, whose member 13800000011 has points; 13900005202 is no CCS member.
 */
public class RedPacketExchangeTest extends LotteryTestBase {

	private static final long USER = 5201;
	private static final long STRANGER = 5202;
	/**
	 * USER is given this phone so the CCS deduction has a member to charge.
	 */
	private static final String MEMBER_PHONE = "13800000011";

	/**
	 * Option ids are generated, so setUp reads them back by their unique credit.
	 */
	private int small;
	private int big;

	@Before
	public void setUp() {
		db.update("DELETE FROM red_packet_exchange");
		db.update("DELETE FROM red_packet_exchange_order");
		// Only points records of users 5200 to 5299 are removed, leaving other tests' rows alone.
		db.update("DELETE FROM points_record WHERE user_id BETWEEN 5200 AND 5299");
		db.update("INSERT INTO red_packet_exchange (name, amount, credit, sort) VALUES ('1元红包', 1.00, 5, 1),"
				+ " ('100元红包', 100.00, 90000, 2)");
		small = db.queryForObject("SELECT id FROM red_packet_exchange WHERE credit = 5", Integer.class);
		big = db.queryForObject("SELECT id FROM red_packet_exchange WHERE credit = 90000", Integer.class);
		db.update("DELETE FROM sys_config WHERE id = 'REDPACKET_EXCHANGE'");
		// Rate 0.02 amount per credit, at most 3 exchanges and 200 credit a day, and at least 5
		// credit per exchange, as exchangeChecksItsInput and the daily test show.
		db.update("INSERT INTO sys_config (id, value) VALUES ('REDPACKET_EXCHANGE',"
				+ " '{\"rate\":0.02,\"per_day_times\":3,\"min\":5,\"max\":200}')");
		// Drops the cached copy so an older cached config cannot stand in for the row just
		// written; the rule key below is dropped for the same reason.
		RedisManager.remove("sys:config:REDPACKET_EXCHANGE");
		db.update("DELETE FROM channel_rule WHERE id = 'redpacket_exchange'");
		db.update("INSERT INTO channel_rule (id, content) VALUES ('redpacket_exchange', '每日最多兑换3次')");
		RedisManager.remove("horien:channel:rule:redpacket_exchange");
		user(USER, MEMBER_PHONE, 60, "北京市", "市辖区");
		user(STRANGER, "13900005202", 60, "北京市", "市辖区");
		RedisManager.unlock("REDPACKET:EXCHANGE:" + USER + ":LOCK");
		RedisManager.unlock("REDPACKET:EXCHANGE:" + STRANGER + ":LOCK");
		redPacketInNavbar();
	}

	/** The red packet entry is on the navigation bar (cached in Redis as NavbarService keeps it). */
	private void redPacketInNavbar() {
		RedisManager.set("horien:system:navbar",
				"[{\"name\":\"现金红包\",\"router\":\"/activities/redpacket/redpacket\"}]");
	}

	/**
	 * create_time is given as text, so orders can sit on past days that the daily limits do not
	 * count; order_no is a fresh UUID per row.
	 */
	private void order(long userId, int credit, String amount, int status, String createTime) {
		db.update("INSERT INTO red_packet_exchange_order (order_no, subject, amount, credit, user_id, status, create_time)"
				+ " VALUES (UUID(), '现金红包', ?, ?, ?, ?, ?)", new BigDecimal(amount), credit, userId, status, createTime);
	}

	private ResultActions exchange(long userId, String body) throws Exception {
		// Puts the navbar entry back before every exchange request.
		redPacketInNavbar();
		return mvc.perform(as(userId, post("/v2/redpacket/exchange").contentType(MediaType.APPLICATION_JSON)
				.content(body)));
	}

	@Test
	public void homeShowsOptionsStatsAndRule() throws Exception {
		// USER's orders of both statuses count: 50 + 25 = 75 credit and 1.00 + 0.50 = 1.50 amount,
		// while STRANGER's order is left out; seeded orders deduct nothing, so remain_credit is
		// still the 60 points.
		order(USER, 50, "1.00", 0, "2024-01-01 10:00:00");
		order(USER, 25, "0.50", 1, "2024-01-02 10:00:00");
		order(STRANGER, 80, "1.60", 0, "2024-01-02 10:00:00");
		mvc.perform(as(USER, get("/v2/redpacket/exchange/home")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.exchanged_credit").value(75))
				.andExpect(jsonPath("$.exchanged_amount").value(1.50))
				.andExpect(jsonPath("$.exchange_rate").value(0.02))
				.andExpect(jsonPath("$.remain_credit").value(60))
				.andExpect(jsonPath("$.options[*].name", is(Arrays.asList("1元红包", "100元红包"))))
				.andExpect(jsonPath("$.rule").value("每日最多兑换3次"));
	}

	@Test
	public void exchangeAnOption() throws Exception {
		// Option small costs 5 credit for 1.00. The order copies its id, name, credit and amount,
		// plus the member phone, with status 0. A points record of 5 carries the order number, and
		// the cached user drops from 60 to 55 points.
		exchange(USER, "{\"option_id\":" + small + "}").andExpect(status().isOk());
		Map<String, Object> order = db.queryForMap("SELECT * FROM red_packet_exchange_order WHERE user_id = ?", USER);
		assertEquals(small, ((Number) order.get("red_packet_id")).intValue());
		assertEquals("1元红包", order.get("subject"));
		assertEquals(5, ((Number) order.get("credit")).intValue());
		assertEquals(0, new BigDecimal("1.00").compareTo((BigDecimal) order.get("amount")));
		assertEquals(MEMBER_PHONE, order.get("phone"));
		assertEquals(0, ((Number) order.get("status")).intValue());
		assertEquals(Integer.valueOf(5), db.queryForObject(
				"SELECT points_change FROM points_record WHERE order_num = ? AND remark = '红包兑换'", Integer.class,
				order.get("order_no")));
		assertEquals(55D, cachedUser(USER).getPoints(), 0.001);
	}

	@Test
	public void exchangeCreditAtTheRate() throws Exception {
		// 7 credit at rate 0.02 gives 0.14; with no option the order has red_packet_id 0 and the
		// default subject, and 60 - 7 = 53 points remain.
		exchange(USER, "{\"credit\":7}").andExpect(status().isOk());
		Map<String, Object> order = db.queryForMap("SELECT * FROM red_packet_exchange_order WHERE user_id = ?", USER);
		assertEquals(0, ((Number) order.get("red_packet_id")).intValue());
		assertEquals("现金红包", order.get("subject"));
		assertEquals(0, new BigDecimal("0.14").compareTo((BigDecimal) order.get("amount")));
		assertEquals(53D, cachedUser(USER).getPoints(), 0.001);
	}

	@Test
	public void exchangeChecksItsInput() throws Exception {
		// The cases in turn are neither field, credit 0, option 0, an unknown option, 4 under the
		// minimum 5, 201 over the daily 200, and an option of 90000 credit against 60 points; none
		// of them writes an order.
		exchange(USER, "{}").andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("兑换参数错误"));
		exchange(USER, "{\"credit\":0}").andExpect(jsonPath("$.message").value("请输入需要兑换的积分"));
		exchange(USER, "{\"option_id\":0}").andExpect(jsonPath("$.message").value("请输入选择需要兑换的红包"));
		exchange(USER, "{\"option_id\":99999}").andExpect(jsonPath("$.message").value("该选项不存在或已删除"));
		exchange(USER, "{\"credit\":4}").andExpect(jsonPath("$.message").value("最低5积分起可兑换"));
		exchange(USER, "{\"credit\":201}").andExpect(jsonPath("$.message").value("积分兑换日上限200"));
		exchange(USER, "{\"option_id\":" + big + "}").andExpect(jsonPath("$.message").value("积分不足，无法兑换"));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM red_packet_exchange_order", Integer.class));
	}

	@Test
	public void dailyTimesAndLimitCountTodaysOrdersOnly() throws Exception {
		// These old-day orders, 70 credit in 3 orders, count toward neither the daily times nor
		// the daily credit.
		order(USER, 50, "1.00", 0, "2024-01-01 10:00:00");
		order(USER, 10, "0.20", 0, "2024-01-01 11:00:00");
		order(USER, 10, "0.20", 0, "2024-01-01 12:00:00");
		db.update("INSERT INTO red_packet_exchange_order (order_no, subject, amount, credit, user_id, status, create_time)"
				+ " VALUES ('t1', '现金红包', 3.9, 195, ?, 0, NOW())", USER);
		// Today already holds 195 credit, and 195 + 6 = 201 passes the daily 200.
		exchange(USER, "{\"credit\":6}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("积分兑换日上限200"));
		db.update("INSERT INTO red_packet_exchange_order (order_no, subject, amount, credit, user_id, status, create_time)"
				+ " VALUES ('t2', '现金红包', 0.1, 5, ?, 0, NOW()), ('t3', '现金红包', 0.1, 1, ?, 0, NOW())", USER, USER);
		// Today now has 3 orders, the per-day limit, and 201 credit; the times message comes back,
		// so the count is checked before the credit.
		exchange(USER, "{\"credit\":6}").andExpect(jsonPath("$.message").value("今日次数已用完，请改日再来"));
	}

	@Test
	public void failedCcsDeductionLeavesNoOrder() throws Exception {
		// STRANGER is no CCS member, so the deduction fails and nothing is left behind: no order,
		// no points record, and the points are still 60.
		exchange(STRANGER, "{\"credit\":10}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("CCS积分扣除失败"));
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM red_packet_exchange_order", Integer.class));
		assertEquals(Integer.valueOf(0), db.queryForObject(
				"SELECT COUNT(*) FROM points_record WHERE user_id = ?", Integer.class, STRANGER));
		assertEquals(60D, cachedUser(STRANGER).getPoints(), 0.001);
	}

	@Test
	public void ordersNewestFirstByStatusAndLastId() throws Exception {
		order(USER, 10, "0.20", 0, "2024-01-01 10:00:00");
		order(USER, 20, "0.40", 1, "2024-01-02 10:00:00");
		order(USER, 30, "0.60", 0, "2024-01-03 10:00:00");
		order(STRANGER, 40, "0.80", 0, "2024-01-03 10:00:00");
		// All of USER's orders, newest first; STRANGER's order is left out.
		mvc.perform(as(USER, get("/v2/redpacket/exchange/order")))
				.andExpect(jsonPath("$.items[*].credit", is(Arrays.asList(30, 20, 10))));
		mvc.perform(as(USER, get("/v2/redpacket/exchange/order").param("status", "0")))
				.andExpect(jsonPath("$.items[*].credit", is(Arrays.asList(30, 10))));
		long second = db.queryForObject("SELECT id FROM red_packet_exchange_order WHERE credit = 20", Long.class);
		// last_id gives the orders after that one in the list, here only credit 10, and size 1
		// sets the page size.
		mvc.perform(as(USER, get("/v2/redpacket/exchange/order").param("last_id", "" + second).param("size", "1")))
				.andExpect(jsonPath("$.items[*].credit", is(Arrays.asList(10))));
	}
}

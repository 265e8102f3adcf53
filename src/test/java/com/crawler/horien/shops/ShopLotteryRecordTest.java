/*
 * Checks what a consumer can do with shop lottery records after a draw: claim a goods prize to a
 * saved address, claim or query a red package, and list winning records. The set-up adds five
 * records at shop 7011 with different prize types and statuses, plus one default contact for each
 * of the two consumers. Each test calls the record endpoints through MockMvc as CONSUMER and then
 * reads the tables back. In these tests a claimed prize moves from status -1 to 0, and a coupon
 * record already sits at 1.
 */
package com.crawler.horien.shops;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.consume.ConsumerWeappConfig;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * E7 prizes of shop lotteries: records 7081-7085 as draws leave them. Red packages go through the WeChat Pay
 * stand-in, which never sends one.
 */
public class ShopLotteryRecordTest extends ShopLotteryTestBase {

	@Before
	public void setUpRecords() {
		clean("shop_consumer_contact", "wx_redpackage");
		// The rows cover each case the tests hit: 7081 an unclaimed red package, 7082 an unclaimed
		// goods prize of lottery 7066, 7083 a losing draw, 7084 a red package of OTHER, and 7085 a
		// coupon at status 1.
		record(7081, 7061, CONSUMER, "5元红包", "redpackage", true, true, -1);
		record(7082, 7066, CONSUMER, "保温杯", "goods", false, true, -1);
		record(7083, 7061, CONSUMER, "谢谢参与", "none", true, false, -1);
		record(7084, 7061, OTHER, "5元红包", "redpackage", true, true, 0);
		record(7085, 7065, CONSUMER, "满100减20", "coupon", true, true, 1);
		// Contact 7091 belongs to CONSUMER and 7092 to OTHER, so 7092 lets the goods test check
		// that the contact must be the caller's own.
		db.update("INSERT INTO shop_consumer_contact (id, consumer_id, username, phone, province, city, district, address,"
				+ " is_default) VALUES (7091, ?, '张三', '13900007101', '北京市', '北京市', '朝阳区', '建国路1号', 1),"
				+ " (7092, ?, '李四', '13900007102', '上海市', '上海市', '浦东新区', '世纪大道2号', 1)", CONSUMER, OTHER);
	}

	/**
	 * Every row is at shop 7011 with CODE as its anti-fake code, so the myrecords filters on shop
	 * and code can match it; order_no is "SL" plus the id.
	 */
	private void record(long id, int lotteryId, long consumerId, String prize, String type, boolean virtual, boolean win,
			int status) {
		db.update("INSERT INTO shop_lottery_record (id, order_no, lottery_id, shop_id, consumer_id, nick_name, antifake,"
				+ " prize_name, prize_type, is_virtual, is_win, status, lottery_time) VALUES (?, ?, ?, 7011, ?, ?, ?, ?, ?, ?, ?,"
				+ " ?, NOW())", id, "SL" + id, lotteryId, consumerId, "消费者" + consumerId, CODE, prize, type, virtual, win,
				status);
	}

	@Test
	public void goodsAreSentToTheChosenAddressOnce() throws Exception {
		mvc.perform(as(CONSUMER, put("/v2/shop/lottery/records/receiveGoods").param("id", "7082").param("contact_id", "7091")))
				.andExpect(status().isOk());
		// Claiming moves the record from -1 to 0 and copies the contact onto it; the address joins
		// province, city, district and street with no separator, so 北京市 + 北京市 + 朝阳区 + 建国路1号 gives
		// the value checked below.
		Map<String, Object> row = db.queryForMap("SELECT * FROM shop_lottery_record WHERE id = 7082");
		assertEquals(0, row.get("status"));
		assertEquals("张三", row.get("user_name"));
		assertEquals("北京市北京市朝阳区建国路1号", row.get("delivery_address"));
		// The phone is not asserted on the row, but the detail view returns the phone of contact
		// 7091.
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records/7082")))
				.andExpect(jsonPath("$.phone").value("13900007101"))
				.andExpect(jsonPath("$.status").value(0));

		expectError(put("/v2/shop/lottery/records/receiveGoods").param("id", "7082").param("contact_id", "7091"),
				"当前奖品不能重复领取");
		// This record is already claimed, yet the address error comes back, so the contact is
		// checked before the record's status.
		expectError(put("/v2/shop/lottery/records/receiveGoods").param("id", "7082").param("contact_id", "7092"),
				"请选择正确的收货地址");
		// Record 7084 exists but belongs to OTHER, and it is reported as missing.
		expectError(put("/v2/shop/lottery/records/receiveGoods").param("id", "7084").param("contact_id", "7091"),
				"操作的记录不存在或已删除");
		// someone else's record is not shown
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records/7084"))).andExpect(content().string(""));
	}

	@Test
	public void redPackageIsRecordedButTheStandInSendsNothing() throws Exception {
		// The reply reports FAIL with NOT_SENT, yet a wx_redpackage row is written and the record
		// moves to status 0 with a send time.
		mvc.perform(as(CONSUMER, put("/v2/shop/lottery/records/receiveRedpackage").header("Host", "127.0.0.1:8080").param("id", "7081")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.result_code").value("FAIL"))
				.andExpect(jsonPath("$.err_code").value("NOT_SENT"));
		Map<String, Object> packet = db.queryForMap("SELECT * FROM wx_redpackage");
		assertEquals("shop_lottery", packet.get("target_type"));
		assertEquals("7081", packet.get("target_id"));
		// compareTo ignores scale, so a stored 5.00 still counts as 5.
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) packet.get("amount")));
		assertEquals("o-consumer-7101", packet.get("openid"));
		assertEquals(ConsumerWeappConfig.WEAPP_APP_ID, packet.get("app_id"));
		assertEquals(0, packet.get("status"));
		Map<String, Object> row = db.queryForMap("SELECT * FROM shop_lottery_record WHERE id = 7081");
		assertEquals(0, row.get("status"));
		assertNotNull(row.get("send_time"));

		// asking again sends the same package; the query finds it not received
		mvc.perform(as(CONSUMER, put("/v2/shop/lottery/records/receiveRedpackage").header("Host", "127.0.0.1:8080").param("id", "7081")))
				.andExpect(jsonPath("$.mch_billno").value(packet.get("id")));
		// The second call reused the existing row, returning its id as mch_billno, so the retry
		// added no second package.
		assertEquals(1, count("SELECT COUNT(*) FROM wx_redpackage"));
		mvc.perform(as(CONSUMER, put("/v2/shop/lottery/records/queryRedpackage").header("Host", "127.0.0.1:8080").param("id", "7081")))
				.andExpect(jsonPath("$.status").value(0));
		// The query's status follows the record row: once the row is set to 1 here, the next query
		// returns 1.
		db.update("UPDATE shop_lottery_record SET status = 1 WHERE id = 7081");
		mvc.perform(as(CONSUMER, put("/v2/shop/lottery/records/queryRedpackage").header("Host", "127.0.0.1:8080").param("id", "7081")))
				.andExpect(jsonPath("$.status").value(1));

		expectError(put("/v2/shop/lottery/records/receiveRedpackage").header("Host", "127.0.0.1:8080").param("id", "7082"), "当前奖品不是红包");
		expectError(put("/v2/shop/lottery/records/queryRedpackage").header("Host", "127.0.0.1:8080").param("id", "7999"), "操作的记录不存在或已删除");
	}

	@Test
	public void winningRecordsOfEveryoneAndOfTheConsumer() throws Exception {
		// Only winning rows of all consumers are listed, highest id first, so the losing 7083 is
		// left out and OTHER's 7084 is kept.
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records")))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7085, 7084, 7082, 7081))));
		// last_id pages backwards: within lottery 7061 and below 7084, 7083 is a loss, which
		// leaves only 7081.
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records").param("lottery_id", "7061").param("last_id", "7084")))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7081))));
		// myrecords keeps only the caller's winning rows, so OTHER's 7084 and the losing 7083 drop
		// out.
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records/myrecords")))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7085, 7082, 7081))));
		mvc.perform(as(CONSUMER, get("/v2/shop/lottery/records/myrecords").param("lottery_id", "7061")
				.param("shop_id", "7011").param("antifake", CODE)))
				.andExpect(jsonPath("$.items[*].id", equalTo(Arrays.asList(7081))));
	}

	/**
	 * Sends the request as CONSUMER and expects a 400 whose message field holds the given text.
	 */
	private void expectError(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request,
			String message) throws Exception {
		mvc.perform(as(CONSUMER, request)).andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(message));
	}
}

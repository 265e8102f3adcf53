/*
 * Pays the three unpaid orders of buyer 3201 through the pay endpoints and the payment notice
 * endpoints, then reads the result back through indentRow and the user's cached points and coins.
 * An order with money goes to a WeChat or Alipay payment and stays unpaid until a notice arrives.
 * WeChat notices are built by wxNotice and signed with MD5 over the sorted fields plus the
 * merchant key; Alipay notices are signed with the RSA pair made once in alipayKeys. Orders with
 * only points or only coins are paid at once and earn the 5-coin shopping reward. setUp rebuilds
 * the buyer, the coin rules and the orders, and clears the buyer's records, before each test.
 */
package com.crawler.horien.goods;

import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alipay.api.internal.util.AlipaySignature;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

/**
 * B7 pay (points/coins, or an order placed with the WeChat Pay and Alipay stand-ins), B8 payment notices: an order
 * becomes paid only through a notice whose signature checks out with the configured key.
 */
public class PayTest extends GoodsTestBase {

	/**
	 * Inside the 3000-3999 range the base class clears before each test.
	 */
	private static final long USER = 3201;

	/** the merchant keys of waf.properties (wx.app.api_key, wx.weapp.api_key, wx.wechat.api_key) */
	private static final String APP_KEY = "app-local-pay-key", WEAPP_KEY = "weapp-local-pay-key",
			WECHAT_KEY = "wechat-local-pay-key";

	/**
	 * Kept for alipayOrderIsPaidByNoticeWithAlipaysSignature, which signs its notices with it as
	 * Alipay would.
	 */
	private static String alipayPrivateKey;

	@BeforeClass
	public static void alipayKeys() throws Exception {
		// A fresh 2048-bit RSA pair is made once per class. The private half signs test notices
		// and the public half is set as alipay.public_key; the notice test expects a notice signed
		// with the private half to be accepted.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		alipayPrivateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		// The same app_id goes into the Alipay notice below.
		System.setProperty("alipay.app_id", "2021000000000001");
		System.setProperty("alipay.private_key", alipayPrivateKey);
		System.setProperty("alipay.public_key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
	}

	@Before
	public void setUp() {
		// 1000 points and 50 coins: paying the points order leaves 700 points, paying the coins
		// order leaves 50 - 30 + 5 = 25 coins.
		user(USER, 1000, 50, "菏泽市");
		// Rule 2 grants 5 coins per purchase and rule 3 grants 2 coins per evaluation.
		db.update("DELETE FROM coin_rule WHERE id IN (2, 3)");
		db.update("INSERT INTO coin_rule (id, name, coin_num) VALUES (2, '购物', 5), (3, '评价', 2)");
		// The buyer's earlier records are removed, so the GROUP_CONCAT checks below see only this
		// test's rows.
		db.update("DELETE FROM coin_record WHERE user_id = ?", USER);
		db.update("DELETE FROM cost_record WHERE user_id = ?", USER);
		db.update("DELETE FROM points_record WHERE user_id = ?", USER);
		// Orders 32011-32013: money 79 with 200 points, points only (300), and coins only (30).
		indent(1, "hle3201money", 79, 200, 0);
		indent(2, "hle3201point", 0, 300, 0);
		indent(3, "hle3201coins", 0, 0, 30);
	}

	/**
	 * Each order is unpaid (status 0), of act type 5, with no postage, and has one line of two
	 * umbrellas carrying the same money and points; its id is 32010 + id.
	 */
	private void indent(long id, String num, int money, int points, int coin) {
		db.update("INSERT INTO indent (indent_id, indent_num, act_type, status, buyer_id, buyer_name, detail, total_money,"
				+ " total_points, pay_money, pay_points, pay_coin, express_money) VALUES (?, ?, 5, 0, ?, '用户3201', '商品购买：雨伞',"
				+ " ?, ?, ?, ?, ?, 0)", 32010 + id, num, USER, money, points, money, points, coin);
		db.update("INSERT INTO indent_list (indent_id, goods_id, goods_name, goods_num, money, points) VALUES (?, 2, '雨伞', 2, ?, ?)",
				32010 + id, money, points);
	}

	/**
	 * Reads status|pay_type|trade_no|line status, with a missing pay type or trade number as empty
	 * text, so an untouched order reads "0|||0".
	 */
	private String indentRow(String num) {
		return db.queryForObject("SELECT CONCAT_WS('|', i.status, IFNULL(i.pay_type, ''), IFNULL(i.trade_no, ''), l.status) FROM indent i"
				+ " JOIN indent_list l ON l.indent_id = i.indent_id WHERE i.indent_num = ?", String.class, num);
	}

	/**
	 * Posts the order number and the pay type as JSON, as USER.
	 */
	private ResultActions pay(String orderNo, String payType) throws Exception {
		return mvc.perform(as(USER, post("/v2/pay").contentType(MediaType.APPLICATION_JSON)
				.content("{\"order_no\":\"" + orderNo + "\",\"pay_type\":\"" + payType + "\"}")));
	}

	/** A WeChat Pay notice for the order, signed (MD5) with key */
	private static String wxNotice(String orderNo, String transactionId, String key) throws Exception {
		// A TreeMap keeps the fields in key order, which both the signed text and the XML follow.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", "wx-app-local");
		params.put("mch_id", "app-local-mch");
		params.put("nonce_str", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
		params.put("result_code", "SUCCESS");
		params.put("return_code", "SUCCESS");
		params.put("openid", "oid-3201");
		params.put("out_trade_no", orderNo);
		params.put("transaction_id", transactionId);
		// 7900 fen is the 79.00 of the money order.
		params.put("total_fee", "7900");
		StringBuilder text = new StringBuilder();
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
			xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		// The merchant key comes last, after the trailing &, e.g.
		// ...&transaction_id=4200000001&key=<key>; the hex digest is upper-cased below.
		text.append("key=").append(key);
		String sign = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
		return xml.append("<sign>").append(sign.toUpperCase()).append("</sign></xml>").toString();
	}

	@Test
	public void pointsOnlyOrderIsPaidWithPoints() throws Exception {
		// An order with no money is paid with points even when wxpay is asked for. It gets pay
		// type 2 and trade number 无现金支付, points go to 1000 - 300 = 700 and coins to 50 + 5. The
		// points record keeps the balance before paying, 1000.
		pay("hle3201point", "wxpay")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.pay_type").value("point"));
		assertEquals("1|2|无现金支付|1", indentRow("hle3201point"));
		assertEquals(Double.valueOf(700), cachedUser(USER).getPoints());
		assertEquals(55, cachedUser(USER).getCoin());   // 5 coins for shopping
		assertEquals("0.00|300.00|0.00", db.queryForObject("SELECT CONCAT_WS('|', pay_money, pay_points, pay_coins) FROM"
				+ " cost_record WHERE indent_num = 'hle3201point'", String.class));
		assertEquals("300.00|1000.00|购物消费", db.queryForObject("SELECT CONCAT_WS('|', points_change, now_points, remark) FROM"
				+ " points_record WHERE order_num = 'hle3201point'", String.class));
		assertEquals("5", db.queryForObject("SELECT GROUP_CONCAT(coin) FROM coin_record WHERE user_id = ?", String.class, USER));
		// Paying again is refused.
		pay("hle3201point", "wxpay").andExpect(jsonPath("$.message").value("该订单已完成"));
	}

	@Test
	public void coinOrderIsPaidWithCoins() throws Exception {
		// The coin order gets pay type 5, and the coin record holds the 30 spent and then the 5
		// earned.
		mvc.perform(as(USER, post("/v2/pay/coinpay/hle3201coins")))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.msg").value("成功"));
		assertEquals("1|5|无现金支付|1", indentRow("hle3201coins"));
		assertEquals(25, cachedUser(USER).getCoin());   // 50 - 30 + 5
		assertEquals("-30,5", db.queryForObject("SELECT GROUP_CONCAT(coin ORDER BY coin_record_id) FROM coin_record"
				+ " WHERE user_id = ?", String.class, USER));
		// The WeChat coinpay path pays the points order with pay type 2 and trade number JS无现金支付.
		mvc.perform(as(USER, get("/weixin/coinpay/hle3201point")))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("1|2|JS无现金支付|1", indentRow("hle3201point"));
	}

	@Test
	public void payRefusals() throws Exception {
		// Each route refuses cancelled orders, money orders and missing orders.
		db.update("UPDATE indent SET status = 5 WHERE indent_num = 'hle3201coins'");
		mvc.perform(as(USER, post("/v2/pay/coinpay/hle3201money")))
				.andExpect(status().is4xxClientError()).andExpect(jsonPath("$.message").value("请选择使用微信/支付宝支付"));
		mvc.perform(as(USER, post("/v2/pay/coinpay/hle3201coins"))).andExpect(jsonPath("$.message").value("该订单已取消"));
		mvc.perform(as(USER, post("/v2/pay/coinpay/hle3201nope"))).andExpect(jsonPath("$.message").value("该订单不存在"));
		pay("hle3201nope", "wxpay").andExpect(jsonPath("$.message").value("该订单不存在"));
		mvc.perform(as(USER, get("/weixin/coinpay/hle3201money"))).andExpect(jsonPath("$.message").value("请选择使用微信支付"));
		// Resetting the buyer to 100 points leaves too few for the 300-point order on both routes,
		// and the order stays untouched.
		user(USER, 100, 0, "菏泽市");
		pay("hle3201point", "wxpay").andExpect(jsonPath("$.message").value("当前积分不足够支付"));
		mvc.perform(as(USER, post("/weixin/jsPay/hle3201point"))).andExpect(jsonPath("$.message").value("当前积分不足够支付"));
		assertEquals("0|||0", indentRow("hle3201point"));
	}

	@Test
	public void wxpayOrderIsPaidBySignedNotice() throws Exception {
		// The app payment returns the client's pay parameters and records pay type 1, leaving the
		// order unpaid with no trade number.
		pay("hle3201money", "wxpay")
				.andExpect(jsonPath("$.appid").value("wx-app-local"))
				.andExpect(jsonPath("$.partnerid").value("app-local-mch"))
				.andExpect(jsonPath("$.prepayid", startsWith("wx")))
				.andExpect(jsonPath("$.package").value("Sign=WXPay"));
		assertEquals("0|1||0", indentRow("hle3201money"));

		// A notice signed with a wrong key gets an empty body and changes nothing.
		mvc.perform(post("/pay/wxpay/notify_url").content(wxNotice("hle3201money", "4200000001", "not-the-key")))
				.andExpect(status().isOk()).andExpect(content().string(""));
		assertEquals("0|1||0", indentRow("hle3201money"));

		// The correctly signed notice pays the order with WeChat's transaction id and takes the
		// 200 points: 1000 - 200 = 800.
		mvc.perform(post("/pay/wxpay/notify_url").content(wxNotice("hle3201money", "4200000001", APP_KEY)))
				.andExpect(content().string(startsWith("<xml><return_code><![CDATA[SUCCESS]]>")));
		assertEquals("1|1|4200000001|1", indentRow("hle3201money"));
		assertEquals(Double.valueOf(800), cachedUser(USER).getPoints());
		assertEquals("79.00|200.00", db.queryForObject("SELECT CONCAT_WS('|', pay_money, pay_points) FROM cost_record"
				+ " WHERE indent_num = 'hle3201money'", String.class));

		// a repeated notice changes nothing
		mvc.perform(post("/pay/wxpay/notify_url").content(wxNotice("hle3201money", "4200000002", APP_KEY)));
		// The second notice keeps the first trade number, and coins stay at 55, so the 5-coin
		// reward was given once.
		assertEquals("1|1|4200000001|1", indentRow("hle3201money"));
		assertEquals(55, cachedUser(USER).getCoin());
	}

	@Test
	public void miniProgramAndOfficialAccountNoticesCheckTheirOwnKeys() throws Exception {
		// Each channel checks its own key: the mini program records pay type 4 and refuses a
		// notice signed with the app key.
		pay("hle3201money", "weapp")
				.andExpect(jsonPath("$.appId").value("wx-weapp-local"))
				.andExpect(jsonPath("$.package", startsWith("prepay_id=wx")))
				.andExpect(jsonPath("$.signType").value("MD5"));
		mvc.perform(post("/pay/weapp/notify_url").content(wxNotice("hle3201money", "4200000003", APP_KEY)));
		assertEquals("0|4||0", indentRow("hle3201money"));
		mvc.perform(post("/pay/weapp/notify_url").content(wxNotice("hle3201money", "4200000003", WEAPP_KEY)));
		assertEquals("1|4|4200000003|1", indentRow("hle3201money"));

		// Turning the points order into a 12.5 money order sends jsPay to an official-account
		// payment (pay type 3) instead of paying with points. Its notice endpoint refuses the mini
		// program's key.
		db.update("UPDATE indent SET pay_points = 0 WHERE indent_num = 'hle3201point'");
		db.update("UPDATE indent SET pay_money = 12.5 WHERE indent_num = 'hle3201point'");
		mvc.perform(as(USER, post("/weixin/jsPay/hle3201point")))
				.andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.data.appId").value("wx-wechat-local"))
				.andExpect(jsonPath("$.data.package", startsWith("prepay_id=wx")));
		assertEquals("0|3||0", indentRow("hle3201point"));
		mvc.perform(post("/pay/wechat/notify_url").content(wxNotice("hle3201point", "4200000004", WEAPP_KEY)));
		assertEquals("0|3||0", indentRow("hle3201point"));
		mvc.perform(post("/pay/wechat/notify_url").content(wxNotice("hle3201point", "4200000004", WECHAT_KEY)));
		assertEquals("1|3|4200000004|1", indentRow("hle3201point"));
	}

	@Test
	public void alipayOrderIsPaidByNoticeWithAlipaysSignature() throws Exception {
		// Alipay returns an order string for the client that holds the order number, and pay type
		// 0 is recorded.
		pay("hle3201money", "alipay")
				.andExpect(jsonPath("$.data", startsWith("alipay_sdk=")))
				.andExpect(jsonPath("$.data").value(org.hamcrest.CoreMatchers.containsString("hle3201money")));
		assertEquals("0|0||0", indentRow("hle3201money"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("out_trade_no", "hle3201money");
		params.put("trade_no", "2024050122001400000001");
		params.put("trade_status", "TRADE_SUCCESS");
		params.put("total_amount", "79.00");
		params.put("app_id", "2021000000000001");
		params.put("sign_type", "RSA2");
		// Signed with the private key made in alipayKeys, over the parameter text as the Alipay
		// SDK builds it for checking.
		String sign = AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(params), alipayPrivateKey, "UTF-8", "RSA2");

		// The forged notice keeps that signature but claims 0.01, so the signature no longer
		// matches and the order stays unpaid.
		MockHttpServletRequestBuilder forged = post("/pay/alipay/notify_url").param("sign", sign);
		params.forEach((k, v) -> forged.param(k, "total_amount".equals(k) ? "0.01" : v));
		mvc.perform(forged).andExpect(content().string(""));
		assertEquals("0|0||0", indentRow("hle3201money"));

		// The genuine notice is answered with success and records Alipay's trade number.
		MockHttpServletRequestBuilder notice = post("/pay/alipay/notify_url").param("sign", sign);
		params.forEach((k, v) -> notice.param(k, v));
		mvc.perform(notice).andExpect(content().string("success"));
		assertEquals("1|0|2024050122001400000001|1", indentRow("hle3201money"));
	}
}

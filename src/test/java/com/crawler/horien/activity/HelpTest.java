/*
 * Exercises the friends' help endpoints through MockMvc. A starter whose points fall short of the
 * goods opens a help and pays its order, and friends then give points until the gap is closed.
 * setUp creates the starter, two friends with 500 points each, the starter's address and goods
 * 4021 priced 99.00. start() is the shared first step that all three tests call, and it returns
 * the help id. Assertions read the help, help_order and indent rows the service writes along with
 * the JSON of the detail, list, record and order calls, and the last test decodes the help poster
 * image.
 */
package com.crawler.horien.activity;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * C3 friends' help: start a help for goods the points do not reach, friends give points until it is achieved,
 * records, orders and the help poster.
 */
public class HelpTest extends ActivityTestBase {

	/**
	 * STARTER lacks enough points for the goods. FRIEND and OTHER_FRIEND hold enough to help, and,
	 * as helpChecks shows, too many to start a help themselves.
	 */
	private static final long STARTER = 4021, FRIEND = 4022, OTHER_FRIEND = 4023;
	private long starterAddress;

	@Before
	public void setUp() {
		user(STARTER, 100, 200, "菏泽市");
		user(FRIEND, 500, 0, "菏泽市");
		user(OTHER_FRIEND, 500, 0, "菏泽市");
		starterAddress = address(STARTER);
		goods(4021, "蓝牙音箱", "99.00", "300", 10, null);
	}

	/** STARTER starts a help for goods 4021 paying its money with coins; the help id. */
	private int start() throws Exception {
		// With use_coin 1, the starter's order carries the 99.00 price as pay_coin 99 with
		// pay_money 0.
		String answer = postJson(STARTER, "/help/join", "{\"goods_id\":4021,\"address_id\":\"" + starterAddress
				+ "\",\"reason\":\"差一点积分\",\"use_coin\":\"1\"}").andExpect(status().isOk())
				.andExpect(jsonPath("$.msg", is("参与成功"))).andReturn().getResponse().getContentAsString();
		// helpId is read from the top level of the answer, not from a data wrapper.
		return JsonPath.read(answer, "$.helpId");
	}

	@Test
	public void friendsHelpUntilAchieved() throws Exception {
		int help = start();
		// The help needs 200 points while the start order costs 100, and together they equal the
		// 300 passed to goods() for 4021. The help begins in state 3 and moves to 0 once the start
		// order is paid.
		assertEquals(1, count("SELECT COUNT(*) FROM help WHERE help_id = ? AND help_score = 200 AND state = 3 AND user_id = ?", help, STARTER));
		String startOrder = db.queryForObject("SELECT order_number FROM help_order WHERE help_id = ? AND is_start = 1 AND cost_score = 100", String.class, help);
		assertEquals(1, count("SELECT COUNT(*) FROM indent WHERE indent_num = ? AND act_type = 3 AND pay_money = 0 AND pay_coin = 99", startOrder));
		// After one start, stock_num reads 9.
		assertEquals(9, count("SELECT stock_num FROM goods WHERE goods_id = 4021"));
		pay(STARTER, startOrder);
		assertEquals(0, count("SELECT state FROM help WHERE help_id = ?", help));

		// The open help is listed to other users.
		mvc.perform(as(FRIEND, json(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/help/list"), "{\"page\":1,\"size\":10}")))
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].help_id", is(help)))
				.andExpect(jsonPath("$.list[0].goods_name", is("蓝牙音箱")));

		// FRIEND gives 150 points. The help's current_score becomes 150, FRIEND's points drop to
		// 500 - 150 = 350, and the gift is recorded as a non-start help_order in state 4.
		postJson(FRIEND, "/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"150\"}")
				.andExpect(jsonPath("$.msg", is("参与成功")));
		assertEquals(150, count("SELECT current_score FROM help WHERE help_id = ?", help));
		assertEquals(350d, cachedUser(FRIEND).getPoints(), 0.001);
		assertEquals(1, count("SELECT COUNT(*) FROM help_order WHERE help_id = ? AND user_id = ? AND is_start = 0 AND cost_score = 150 AND state = 4", help, FRIEND));

		// OTHER_FRIEND gives the remaining 50 through the weixin path. 150 + 50 reaches the 200
		// needed, so the help turns to state 1, the starter's order to state 0, and any further
		// help is refused.
		postJson(OTHER_FRIEND, "/weixin/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"50\"}")
				.andExpect(jsonPath("$.code", is(1)));
		assertEquals(1, count("SELECT state FROM help WHERE help_id = ?", help));
		assertEquals(0, count("SELECT state FROM help_order WHERE order_number = ?", startOrder));
		postJson(FRIEND, "/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"1\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("助力已完成")));

		// Helpers are listed newest first: OTHER_FRIEND, then FRIEND with buy_num 150. help_count
		// counts both.
		mvc.perform(as(FRIEND, get("/help/" + help))).andExpect(jsonPath("$.code", is(1)))
				.andExpect(jsonPath("$.data.current_score", is(200))).andExpect(jsonPath("$.data.state", is(1)))
				.andExpect(jsonPath("$.data.real_price", is("99.00"))).andExpect(jsonPath("$.data.help_count", is(2)))
				.andExpect(jsonPath("$.data.join_user_vo_list[0].user_id", is((int) OTHER_FRIEND)))
				.andExpect(jsonPath("$.data.join_user_vo_list[1].buy_num", is(150)));
		// The weixin detail works without a logged-in user.
		mvc.perform(get("/weixin/help/" + help)).andExpect(jsonPath("$.data.join_user_vo_list.length()", is(2)));

		// Under act_state 1 the starter's achieved help is listed by its start order number, and
		// cost_score comes back as a string.
		postJson(STARTER, "/help/record", "{\"page\":1,\"size\":10,\"act_state\":1}")
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].indent_num", is(startOrder)))
				.andExpect(jsonPath("$.list[0].current_score", is(200))).andExpect(jsonPath("$.list[0].cost_score", is("100")));
		// A helper finds the help under act_state 0.
		postJson(FRIEND, "/help/record", "{\"page\":1,\"size\":10,\"act_state\":0}")
				.andExpect(jsonPath("$.list.length()", is(1))).andExpect(jsonPath("$.list[0].help_id", is(help)));
		// The friend's help_order id opens its order detail, which shows the 150 points paid.
		int orderId = count("SELECT help_order_id FROM help_order WHERE help_id = ? AND user_id = ?", help, FRIEND);
		mvc.perform(as(FRIEND, get("/help/order/" + orderId))).andExpect(jsonPath("$.data.pay_points", is("150")))
				.andExpect(jsonPath("$.data.goods_name", is("蓝牙音箱")));
	}

	@Test
	public void helpChecks() throws Exception {
		postJson(STARTER, "/help/join", "{\"goods_id\":4099,\"address_id\":\"" + starterAddress + "\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("商品不存在或已下架，请刷新重试")));
		postJson(STARTER, "/help/join", "{\"goods_id\":4021}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("未选择收货地址")));
		// FRIEND's 500 points already cover the goods, so FRIEND may not start a help.
		postJson(FRIEND, "/help/join", "{\"goods_id\":4021,\"address_id\":\"1\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("积分足够,不能发起助力")));
		// For an unknown help, the detail answers code 0 with a message, while helping it is a
		// 400.
		mvc.perform(as(FRIEND, get("/help/4999"))).andExpect(jsonPath("$.code", is(0))).andExpect(jsonPath("$.msg", is("没有该活动")));
		postJson(FRIEND, "/help/toHelp", "{\"help_id\":\"4999\",\"use_points\":\"10\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("助力不存在")));

		int help = start();
		// A starter with a help in progress can neither start another nor help its own.
		postJson(STARTER, "/help/join", "{\"goods_id\":4021,\"address_id\":\"" + starterAddress + "\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message", is("当前有正在助力的商品")));
		postJson(STARTER, "/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"10\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能参与自己的助力")));
		// 201 exceeds the 200 still needed. 600 exceeds both FRIEND's 500 points and the 200
		// needed, yet the owned-points message wins, so the balance is checked before the
		// remaining need.
		postJson(FRIEND, "/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"201\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("您助力的积分大于所需积分！")));
		postJson(FRIEND, "/help/toHelp", "{\"help_id\":\"" + help + "\",\"use_points\":\"600\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("您助力的积分大于所拥有的积分！")));

		// Cancel takes the help id in the path, and only the starter may cancel.
		mvc.perform(as(FRIEND, delete("/help/order/" + help))).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message", is("不能对他人订单进行取消")));
		// After cancelling, the starter's records are empty and a new help can be started.
		mvc.perform(as(STARTER, delete("/help/order/" + help))).andExpect(status().isOk());
		postJson(STARTER, "/help/record", "{\"page\":1,\"size\":10}").andExpect(jsonPath("$.list.length()", is(0)));
		start();
	}

	@Test
	public void playbillIsAPngOfTheHelp() throws Exception {
		// The poster is a 750 by 750 PNG served without a logged-in user.
		int help = start();
		byte[] png = mvc.perform(get("/help/" + help + "/playbill")).andExpect(status().isOk())
				.andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(750, image.getWidth());
		assertEquals(750, image.getHeight());
		// the background of the outside stand-in shows at the top, the mini program code (black modules) at its place
		assertEquals(0xF3D9B1, image.getRGB(10, 10) & 0xFFFFFF);
		// Scans row 530 from x 530 to 709 and stops at the first pure black pixel. Masking with
		// 0xFFFFFF drops the alpha byte so only RGB is compared.
		boolean dark = false;
		for (int x = 530; x < 710 && !dark; x++) {
			dark = (image.getRGB(x, 530) & 0xFFFFFF) == 0;
		}
		assertEquals(true, dark);
		// An unknown help still answers 200, but with an empty body instead of an image.
		mvc.perform(get("/help/4999/playbill")).andExpect(status().isOk()).andExpect(content().bytes(new byte[0]));
	}
}

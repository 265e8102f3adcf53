package com.crawler.horien.wallet;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;

import org.junit.Before;
import org.junit.Test;

/**
 * A6 user home, wallet and CCS points: /user/home, v2 /user/home, /user/wallet, /user/settle, /user/ccs, /user/coin.
 */
public class WalletTest extends WalletTestBase {

	@Before
	public void setUp() {
		for (String table : new String[] {"coupon_entity", "coupon", "cost_record", "coin_record", "address"}) {
			db.update("DELETE FROM " + table);
		}
		user(U1, PHONE1, "钱一", 1234, 1);
		user(U2, PHONE2, "钱二", 99, 0);
		vips();
		coinScale("1.00", "100");
		coinRules(5, 2);
	}

	@Test
	public void walletShowsCcsPointsAndCoins() throws Exception {
		mvc.perform(as(U1, get("/v2/user/wallet")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.user_id").value(2001))
				.andExpect(jsonPath("$.nick_name").value("钱一"))
				.andExpect(jsonPath("$.points").value(ccsPoints(PHONE1)))
				.andExpect(jsonPath("$.coin").value(1234));
		mvc.perform(as(U2, get("/v2/user/wallet")))
				.andExpect(jsonPath("$.points").value(ccsPoints(PHONE2)))
				.andExpect(jsonPath("$.coin").value(99));
	}

	@Test
	public void settleGivesDefaultAddressAndCoinExchange() throws Exception {
		db.update("INSERT INTO address (user_id, receive_name, phone, address, is_default) VALUES"
				+ " (2001, '甲', '13800000011', '旧地址', 0), (2001, '乙', '13800000011', '默认地址', 1)");
		// 1234 coins at 0.01 yuan are 12.34 yuan: 12 whole yuan, which take 1200 coins
		mvc.perform(as(U1, get("/v2/user/settle")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.wallet.coin").value(1234))
				.andExpect(jsonPath("$.address.receive_name").value("乙"))
				.andExpect(jsonPath("$.coin_scale").value(0.01))
				.andExpect(jsonPath("$.excharge_money").value(12))
				.andExpect(jsonPath("$.max_exchange_coin").value(1200));
		mvc.perform(as(U2, get("/v2/user/settle")))
				.andExpect(jsonPath("$.address").doesNotExist())
				.andExpect(jsonPath("$.excharge_money").value(0))
				.andExpect(jsonPath("$.max_exchange_coin").value(0));
	}

	@Test
	public void coinIsRoundedDownToHundreds() throws Exception {
		mvc.perform(as(U1, get("/user/coin")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.userPoints").value((double) ccsPoints(PHONE1)))
				.andExpect(jsonPath("$.userCoin").value(1200))
				.andExpect(jsonPath("$.coinScale").value(0.01))
				.andExpect(jsonPath("$.coinMoney").value(12.0));
		mvc.perform(as(U2, get("/user/coin")))
				.andExpect(jsonPath("$.userCoin").value(0))
				.andExpect(jsonPath("$.coinMoney").value(0));
	}

	@Test
	public void ccsShowsTheMemberWinnings() throws Exception {
		CcsUser ccs = CcsUtil.get(PHONE1);
		mvc.perform(as(U1, get("/user/ccs")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.ccsWinning").value(ccs.getWinning()))
				.andExpect(jsonPath("$.ccsConver").value(ccs.getConvertWinning()))
				.andExpect(jsonPath("$.ccsNowWinning").value(ccs.getVaildWinning()))
				.andExpect(jsonPath("$.userPoints").value(ccs.getVaildWinning()));
	}

	@Test
	public void homeCountsUnusedCouponsAndShowsBalances() throws Exception {
		db.update("INSERT INTO coupon (coupon_id, name, full_price, sub_price, expiry_date) VALUES (1, '满100减10', 100, 10, 30)");
		db.update("INSERT INTO coupon_entity (coupon_id, user_id, status, end_time) VALUES"
				+ " (1, 2001, 0, NOW() + INTERVAL 1 DAY), (1, 2001, 0, NOW() + INTERVAL 2 DAY), (1, 2001, 1, NOW()), (1, 2002, 0, NOW())");
		mvc.perform(as(U1, get("/user/home")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.nickName").value("钱一"))
				.andExpect(jsonPath("$.userPoints").value((double) ccsPoints(PHONE1)))
				.andExpect(jsonPath("$.userCoin").value(1234))
				.andExpect(jsonPath("$.couponNum").value(2))
				.andExpect(jsonPath("$.collectNum").value(0));
	}

	@Test
	public void homeV2ShowsLevelUpgradeAndCheckIn() throws Exception {
		// this year's consumption: 300 + 100 points; last year's does not count
		db.update("INSERT INTO cost_record (user_id, pay_points, create_time) VALUES"
				+ " (2001, 300, NOW()), (2001, 100, NOW()), (2001, 5000, MAKEDATE(YEAR(NOW()) - 1, 100)), (2002, 700, NOW())");
		db.update("INSERT INTO coin_record (user_id, coin, coin_rule_id, remark, create_time) VALUES (2001, 5, 1, '每日签到', NOW())");
		mvc.perform(as(U1, get("/v2/user/home")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.user_id").value(2001))
				.andExpect(jsonPath("$.vip_id").value(1))
				.andExpect(jsonPath("$.vip_name").value("银卡会员"))
				.andExpect(jsonPath("$.vip_icon").value("v1c.png"))
				.andExpect(jsonPath("$.vip_ico").value("v1a.png"))
				.andExpect(jsonPath("$.vip_threshold").value(2000))
				.andExpect(jsonPath("$.consume_points").value(400))
				.andExpect(jsonPath("$.upgrade_balance").value(1600))
				.andExpect(jsonPath("$.points").value(ccsPoints(PHONE1)))
				.andExpect(jsonPath("$.coin").value(1234))
				.andExpect(jsonPath("$.checkin.status").value(1))
				.andExpect(jsonPath("$.checkin.receive_coin").value(5));
		// level 0 with 700 consumed points: 银卡 is already reached, so nothing is left to pay
		mvc.perform(as(U2, get("/v2/user/home")))
				.andExpect(jsonPath("$.vip_id").value(0))
				.andExpect(jsonPath("$.vip_threshold").value(500))
				.andExpect(jsonPath("$.consume_points").value(700))
				.andExpect(jsonPath("$.upgrade_balance").value(0))
				.andExpect(jsonPath("$.checkin.status").value(0));
	}

	@Test
	public void deletedUserIsRefused() throws Exception {
		db.update("UPDATE user SET del = 1 WHERE user_id = 2002");
		mvc.perform(as(U2, get("/v2/user/wallet")))
				.andExpect(status().isForbidden())
				.andExpect(jsonPath("$.message").value("该用户不存在或已删除"));
	}
}

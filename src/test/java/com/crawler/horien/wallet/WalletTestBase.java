package com.crawler.horien.wallet;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.redis.utils.RedisManager;

/**
 * Users 2001-2003 are the CCS members 13800000011/12/13 of the outside stand-in (their points come from it).
 */
public abstract class WalletTestBase extends WebTestBase {

	protected static final long U1 = 2001;
	protected static final long U2 = 2002;
	protected static final String PHONE1 = "13800000011";
	protected static final String PHONE2 = "13800000012";

	/** A fresh user row (login name = phone) with no cached copy. */
	protected void user(long userId, String phone, String nickName, int coin, int vipId) {
		db.update("DELETE FROM user WHERE user_id = ?", userId);
		db.update("INSERT INTO user (user_id, login_name, phone, nick_name, coin, vip_id) VALUES (?, ?, ?, ?, ?, ?)",
				userId, phone, phone, nickName, coin, vipId);
		RedisManager.remove("user:" + userId);
		RedisManager.remove("coupon:list:" + userId);
	}

	/** The points the user's CCS member has left (winning - converted), as the stand-in reports them now. */
	protected int ccsPoints(String phone) {
		CcsUser ccsUser = CcsUtil.get(phone);
		return ccsUser.getVaildWinning().intValue();
	}

	/** Levels 0 普通, 1 银卡 (from 500 consumed points), 2 金卡 (from 2000). */
	protected void vips() {
		db.update("DELETE FROM vip");
		db.update("INSERT INTO vip (id, name, icon, threshold, discount, lottery_ticket, days) VALUES"
				+ " (0, '普通会员', 'v0a.png,v0b.png,v0c.png', 0, 10.00, 0, 0),"
				+ " (1, '银卡会员', 'v1a.png,v1b.png,v1c.png', 500, 9.50, 1, 365),"
				+ " (2, '金卡会员', 'v2a.png,v2b.png,v2c.png', 2000, 9.00, 3, 365)");
		RedisManager.remove("vip:level");
	}

	/** One coin is worth money/coin yuan. */
	protected void coinScale(String money, String coin) {
		db.update("DELETE FROM coin_scale");
		db.update("INSERT INTO coin_scale (id, money, coin) VALUES (1, ?, ?)", money, coin);
		RedisManager.remove("horien:sys:config:coinscale");
	}

	/** Check-in rule 1 and share rule 4. */
	protected void coinRules(int checkIn, int share) {
		db.update("DELETE FROM coin_rule");
		db.update("INSERT INTO coin_rule (id, name, coin_num) VALUES (1, '每日签到', ?), (2, '购物', 10), (3, '评价', 3), (4, '每日分享', ?)",
				checkIn, share);
	}
}

package com.crawler.horien.lottery;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;


/**
 * Users of the lottery area's tests (ids 5000-5999): a user row and the cached user the code reads its
 * points, region and agreement from (what login and the CCS sync leave in Redis).
 */
public abstract class LotteryTestBase extends WebTestBase {

	protected CacheUser user(long userId, String phone, double points, String province, String city) {
		db.update("DELETE FROM `user` WHERE user_id = ?", userId);
		db.update("INSERT INTO `user` (user_id, login_name, phone, nick_name, portrait, province, city, points, winning,"
				+ " total_winning, is_sign_agreement) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
				userId, phone, phone, "用户" + userId, "http://img/" + userId + ".png", province, city, points, points,
				points);
		CacheUser user = new CacheUser();
		user.setUserId(userId);
		user.setLoginName(phone);
		user.setPhone(phone);
		user.setNickName("用户" + userId);
		user.setPortrait("http://img/" + userId + ".png");
		user.setProvince(province);
		user.setCity(city);
		user.setPoints(points);
		user.setWinning(points);
		user.setTotalWinning(points);
		user.setConvertWinning(0D);
		user.setIsSignAgreement(true);
		user.setSyncTime(new java.util.Date());
		cache(user);
		return user;
	}

}

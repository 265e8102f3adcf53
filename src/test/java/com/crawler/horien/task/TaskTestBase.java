package com.crawler.horien.task;

import com.crawler.horien.WebTestBase;
import com.crawler.horien.common.cache.CacheUser;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;

/**
 * Rows of the tasks' tests (users 8000-8999, CCS members 13800000011/12/13 of the outside stand-in). The program's
 * scheduler runs beside the tests; a test calls the task bean as the scheduler does, or waits for the scheduler.
 */
public abstract class TaskTestBase extends WebTestBase {

	@Before
	public void cleanUsers() {
		db.update("DELETE FROM `user` WHERE user_id BETWEEN 8000 AND 8999");
		db.update("DELETE FROM points_record WHERE user_id BETWEEN 8000 AND 8999");
	}

	protected <T> T bean(Class<T> type) {
		return wac.getBean(type);
	}

	/** A user row and the cached user the code reads points and coins from */
	protected CacheUser user(long userId, String phone, double points, int coin) {
		db.update("DELETE FROM `user` WHERE user_id = ?", userId);
		db.update("INSERT INTO `user` (user_id, login_name, phone, nick_name, points, coin, vip_id, is_sign_agreement)"
				+ " VALUES (?, ?, ?, ?, 0, 0, 0, 0)", userId, phone, phone, "用户" + userId);
		CacheUser user = new CacheUser();
		user.setUserId(userId);
		user.setLoginName(phone);
		user.setPhone(phone);
		user.setNickName("用户" + userId);
		user.setPoints(points);
		user.setWinning(points);
		user.setTotalWinning(points);
		user.setConvertWinning(0D);
		user.setCoin(coin);
		user.setVipId(0);
		user.setIsSignAgreement(false);
		user.setSyncTime(new Date());
		cache(user);
		return user;
	}

	/** Waits until the condition holds (the work of threads the task starts), at most the given seconds */
	protected boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(200);
		}
		return Boolean.TRUE.equals(condition.call());
	}

	protected Integer integer(String sql, Object... args) {
		return db.queryForObject(sql, Integer.class, args);
	}
}

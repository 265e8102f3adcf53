/*
 * Declares coin check-in and daily-share calls; the map-returning everyDaySignIn is deprecated
 * beside the CheckIn-returning pair.
 */
package com.crawler.horien.service;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.vo.user.CheckIn;

import java.util.Map;

public interface CoinService {

	/**
	 * 查询今日是否签到
	 * @return
	 */
	Map<String,Object> checkSignIn();

	/**
	 * 每日签到
	 */
	@Deprecated
	Map<String,Object> everyDaySignIn();

	/**
	 * 每日分享
	 */
	Map<String,Object> everyDayShare();

	/**
	 * Takes the cache user explicitly, while checkIn takes none.
	 */
	CheckIn findCheckIn(CacheUser user);

	CheckIn checkIn();
}
